/*
 * Describes a textured square of side size in the z = 0 plane as two triangles, starting at scale
 * 0.75.
 */
package com.melnonix.coaster;

public class Explosion extends Model {

	public Explosion(float size) {
		// points
		float x = size / 2;
		points = new float[12];

		//normal
		normal_points = new float[] { -x, -x, 0, -x, x, 0, x, x, 0, x, -x, 0 };
		
		// indices
		indices = new byte[] {0,1,2,2,0,3};
		
		// color
		colors = null;
		texture = 1;
		scale = 0.75f;
	}

}
