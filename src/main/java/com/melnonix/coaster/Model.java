/*
 * Holds a mesh as public vertex, index and color arrays and turns them into direct native-order
 * buffers for OpenGL ES 1.x client arrays. setVertex binds the vertex pointer and returns the
 * index buffer for the caller to draw with, and static helpers do 3-vector geometry.
 */
package com.melnonix.coaster;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Model { 
	public ByteBuffer setVertex(GL10 gl) { 

		// When normal_points is set it is rescaled into points on every call, so points must be at
		// least as long; with scale 2 a value of 0.5 becomes 1.0.
		if(normal_points!=null) {
			for(int i=0;i<normal_points.length;++i) {
				points[i]=normal_points[i]*scale;
			}
		}

		FloatBuffer fb = createFloatBuffer(points);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fb);

		ByteBuffer indexBuffer = createByteBuffer(indices);
		return indexBuffer;
	}

	public FloatBuffer setColors(GL10 gl) {
		FloatBuffer colorBuffer = createFloatBuffer(colors);

		return colorBuffer;
	}

	public float[] points;
	public byte[] indices;
	public float[] normal_points;
	public float[] colors = null;
	public int texture = -1;
	public float scale = 1.0f;
	
	public static FloatBuffer createFloatBuffer(float[] values) { 
		ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4); 
		bb.order(ByteOrder.nativeOrder()); 

		FloatBuffer fb = bb.asFloatBuffer(); 
		fb.put(values); ((Buffer) fb).position(0); 
		return fb; 
	} 

	public static ByteBuffer createByteBuffer(byte[] values) {
		ByteBuffer bb = ByteBuffer.allocateDirect(values.length);
		bb.order(ByteOrder.nativeOrder());
		bb.put(values); ((Buffer) bb).position(0);
		return bb;
	}

	public static float getDistance(float[] p1, float[] p2) {
		return (float)Math.sqrt((p2[0]-p1[0])*(p2[0]-p1[0])
				+(p2[1]-p1[1])*(p2[1]-p1[1])
				+(p2[2]-p1[2])*(p2[2]-p1[2]));
	}

	public static float getNorm(float[] p) {
		return (float)Math.sqrt(p[0]*p[0]+p[1]*p[1]+p[2]*p[2]);
	}

	/**
	 * Boxes are given by center and full size, and touching counts as crossing: centers 0 and 1.5
	 * with sizes 2 and 1 meet at 1, so the result is true.
	 */
	public static boolean rectsCross(float[] point1, float[] size1, float[] point2, float[] size2) {
		for(int i=0;i<3;++i) {
			if(point1[i]+size1[i]/2 < point2[i]-size2[i]/2
					|| point2[i]+size2[i]/2 < point1[i]-size1[i]/2) {
				return false;
			}
		}
		return true;
	}

	public float[] getAverage3D(float[] v1, float[] v2) {
		float[] va = new float[3];
		for(int i=0; i<3; ++i) {
			va[i]=(v1[i]+v2[i])/2;
		}
		return va;
	}

	/**
	 * Rotates about the Y axis by th radians and keeps y, so (1,0,0) with th = π/2 becomes
	 * (0,0,-1).
	 */
	public static float[] getRotatedYVector(float[] v, float th) {
		float[] t = new float[3];
		t[1] = v[1];
		t[2] = (float)(v[2]*Math.cos(th) - v[0]*Math.sin(th));
		t[0] = (float)(v[2]*Math.sin(th) + v[0]*Math.cos(th));
		return t;
	}
}
