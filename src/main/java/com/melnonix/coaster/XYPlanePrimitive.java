package com.melnonix.coaster;

import java.nio.Buffer;

//垂直な板 (運転手)
public class XYPlanePrimitive extends Primitive {
	public XYPlanePrimitive(float width, float height, float x, float y, float z) {
		super();
		mX = x;	mY = y; mZ = z;
		// Corners in Primitive's texture-coordinate order, the image's top row at the top.
		float[] vertex = {
			-width/2, height/2, 0,
			-width/2, -height/2, 0,
			width/2, height/2, 0,
			width/2, -height/2, 0	};
		vertexBufferList = new Buffer[] { Model.createFloatBuffer(vertex) };
		//白く設定
		setColor(1.0f, 1.0f, 1.0f);
	}
}
