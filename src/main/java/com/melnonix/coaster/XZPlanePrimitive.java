/*
 * A horizontal rectangle, xSize along x and zSize along z, lying flat at y = 0 in its own space,
 * placed at (x, y, z) and coloured white.
 */
package com.melnonix.coaster;

import java.nio.Buffer;

//水平な板 (地面のタイル)
public class XZPlanePrimitive extends Primitive {
	public XZPlanePrimitive(float xSize, float zSize, float x, float y, float z) {
		super();
		mX = x;	mY = y; mZ = z;
		// Corners in Primitive's texture-coordinate order.
		float[] vertex = {
			-xSize/2, 0, -zSize/2,
			-xSize/2, 0, zSize/2,
			xSize/2, 0, -zSize/2,
			xSize/2, 0, zSize/2	};
		// A single vertex buffer holding the four corners.
		vertexBufferList = new Buffer[] { Model.createFloatBuffer(vertex) };
		//白く設定
		setColor(1.0f, 1.0f, 1.0f);
	}
}
