/*
 * Builds an axis-aligned box as six separate four-vertex faces, each made from half the edge
 * lengths around the origin and stored as a float buffer. The box's centre is kept apart in mX, mY
 * and mZ, and the box starts white.
 */
package com.melnonix.coaster;

import java.nio.Buffer;

public class BoxPrimitive extends Primitive{
	//直方体の辺の長さ
	private float mWidth, mHeight, mDepth;

	//コンストラクタ
	public BoxPrimitive(
				//大きさ
				float width, float height, float depth,
				//位置
				float x, float y, float z)
	{
		super();

		mWidth=width; mHeight=height; mDepth=depth;
		// The position is not added into the vertices, so they stay relative to the box centre.
		mX = x;	mY = y; mZ = z;

		//各方向の面の頂点情報(4頂点)
		float[] vertexXp = {
			mWidth/2, mHeight/2, -mDepth/2,
			mWidth/2, -mHeight/2, -mDepth/2,
			mWidth/2, mHeight/2, mDepth/2,
			mWidth/2, -mHeight/2, mDepth/2	};
		// These are the corners of the +X face with x negated.
		float[] vertexXm = {
			-mWidth/2, mHeight/2, -mDepth/2,
			-mWidth/2, -mHeight/2, -mDepth/2,
			-mWidth/2, mHeight/2, mDepth/2,
			-mWidth/2, -mHeight/2, mDepth/2	};
		float[] vertexYm = {
			-mWidth/2, -mHeight/2, -mDepth/2,
			-mWidth/2, -mHeight/2, mDepth/2,
			mWidth/2, -mHeight/2, -mDepth/2,
			mWidth/2, -mHeight/2, mDepth/2	};
		float[] vertexYp = {
			-mWidth/2, mHeight/2, -mDepth/2,
			-mWidth/2, mHeight/2, mDepth/2,
			mWidth/2, mHeight/2, -mDepth/2,
			mWidth/2, mHeight/2, mDepth/2	};
		float[] vertexZp = {
			-mWidth/2, -mHeight/2, mDepth/2,
			-mWidth/2, mHeight/2, mDepth/2,
			mWidth/2, -mHeight/2, mDepth/2,
			mWidth/2, mHeight/2, mDepth/2	};
		float[] vertexZm = {
			-mWidth/2, mHeight/2, -mDepth/2,
			-mWidth/2, -mHeight/2, -mDepth/2,
			mWidth/2, mHeight/2, -mDepth/2,
			mWidth/2, -mHeight/2, -mDepth/2	};

		//上記の頂点情報を配列に格納するためバッファ化
		vertexBufferList = new Buffer[6];
		// Slots are fixed by axis (0 +X, 1 -X, 2 +Y, 3 -Y, 4 +Z, 5 -Z), which is not the order the
		// arrays are declared in.
		vertexBufferList[0] = Model.createFloatBuffer(vertexXp);
		vertexBufferList[1] = Model.createFloatBuffer(vertexXm);
		vertexBufferList[2] = Model.createFloatBuffer(vertexYp);
		vertexBufferList[3] = Model.createFloatBuffer(vertexYm);
		vertexBufferList[4] = Model.createFloatBuffer(vertexZp);
		vertexBufferList[5] = Model.createFloatBuffer(vertexZm);

		//白く設定
		setColor(1.0f, 1.0f, 1.0f);
	}
}
