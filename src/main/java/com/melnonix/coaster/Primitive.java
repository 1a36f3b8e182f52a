/*
 * Base for objects drawn as one or more four-vertex triangle strips at mX, mY, mZ. Subclasses fill
 * vertexBufferList. draw either textures each strip with fixed corner coordinates and
 * premultiplied-alpha blending, or fills it with a flat opaque color.
 */
package com.melnonix.coaster;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

abstract class Primitive extends VisibleObject {
	//描画に必要な頂点情報を保持するバッファ
	protected Buffer[] vertexBufferList;
	//色
	protected float mColorR;
	protected float mColorG;
	protected float mColorB;
	//テクスチャ
	protected int mTexture = -1;
	//深度バッファへの書き込みの可否
	protected boolean mDepthFlag = true;
	
	//色の設定
	public void setColor(float r, float g, float b) {
		mColorR = r;
		mColorG = g;
		mColorB = b;
	}
	
	//テクスチャの設定
	public void setTexture(int texture) {
		mTexture = texture;
	}
	
	//深度バッファへの書き込みの可否を設定
	public void setDepthFlag(boolean flag) {
		mDepthFlag = flag;
	}
	
	@Override
	public void draw(GL10 gl) {
		if(!mVisible) return;
		gl.glPushMatrix();
		gl.glTranslatef(mX, mY, mZ);
		if(mTexture >= 0) {
			// Vertex i of each strip gets texture corner i from this list.
			float[] texture ={
					0f, 0f,
					0f, 1f,
					1f, 0f,
					1f, 1f
			};
			FloatBuffer pBuffer = Model.createFloatBuffer(texture);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			if(!mDepthFlag) {
				gl.glDepthMask(false);	
			}
			gl.glEnable(GL10.GL_BLEND);
			// Premultiplied-alpha blending: the texture's colors are taken as already multiplied
			// by their alpha.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pBuffer);
		} else {
			gl.glColor4f(mColorR, mColorG, mColorB, 1.0f);	
		}
		// Each buffer is drawn as exactly four vertices. The vertex array client state is not
		// enabled here, so it must already be on.
		for(int i=0; i<vertexBufferList.length; ++i) {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBufferList[i]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
		// Restores blend, texturing, the texture-coordinate array and the depth mask so later
		// untextured draws are unaffected.
		if(mTexture >= 0) {
			gl.glDisable(GL10.GL_BLEND);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDepthMask(true);			
		}
		gl.glPopMatrix();
	}
}
