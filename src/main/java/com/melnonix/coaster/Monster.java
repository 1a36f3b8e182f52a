/*
 * A flat w by h quad facing +z at depth d/2, drawn offset by location. Its color array can switch
 * between a base color and a highlight on its first or third RGBA entry.
 */
package com.melnonix.coaster;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Monster extends Model {
	public float[] location = {0f,0f,0f};
	protected float[] defaultColors = {0.5f,0.5f,1.0f,1.0f, 
			0.5f,0.5f,1.0f,1.0f, 0.5f,0.5f,1.0f,1.0f, 
			0.5f,0.5f,1.0f,1.0f, 0.5f,0.5f,1.0f,1.0f, 
			0.5f,0.5f,1.0f,1.0f, 0.5f,0.5f,1.0f,1.0f, 
			0.5f,0.5f,1.0f,1.0f};

	public Monster( float w, float h, float d) {
		final float w2 = w/2.0f;
		final float h2 = h/2.0f;
		final float d2 = d/2.0f;

		points = new float[] { 
				-w2, -h2,  d2,
				w2, -h2,  d2,
				w2,  h2,  d2,
				-w2,  h2,  d2
		};

		// The strip order bottom-left, top-left, bottom-right, top-right gives two triangles that
		// cover the quad.
		indices = new byte[] { 0, 3, 1, 2 };

		colors = null; 
		texture = 1;
	}

	public float[] getHighlightColor(float level) {
		return new float[] {0.5f+level/2, 0.5f+level/2, 1.0f, 1.0f};
	}

	@Override
	public ByteBuffer setVertex(GL10 gl) { 
		// Works on a copy, so location is added fresh on each call and never builds up in points.
		float[] nowPoints = points.clone();
		for(int i=0; i<points.length/3; ++i) {
			nowPoints[i*3+0] =points[i*3+0] + location[0];
			nowPoints[i*3+1] =points[i*3+1] + location[1];
			nowPoints[i*3+2] =points[i*3+2] + location[2];
		}
		FloatBuffer fb = createFloatBuffer(nowPoints);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fb);

		ByteBuffer indexBuffer = createByteBuffer(indices);
		return indexBuffer;
	}

	/**
	 * Mode 0 restores every entry from defaultColors, while modes 1 and 2 swap the highlight
	 * between floats 0-3 and 8-11; other modes do nothing. colors must be set first, because the
	 * constructor leaves it null.
	 */
	public void setHighlight(int mode, float level) {
		float[] highlightColor = getHighlightColor(level);
		switch(mode) {
		case 0:
			for(int i=0; i< colors.length; ++i) {
				colors[i]=defaultColors[i];
			}
			break;
		case 1:
			for(int i=0; i<4; ++i) {
				colors[i] = highlightColor[i];
				colors[i+8] = defaultColors[i];
			}
			break;
		case 2:
			for(int i=0; i<4; ++i) {
				colors[i+8] = highlightColor[i];
				colors[i] = defaultColors[i];
			}
			break;
		}
	}
}
