/*
 * Builds a cube of edge size centred on the origin: eight corners at ±size/2 and 36 indices, two
 * triangles per face.
 */
package com.melnonix.coaster;

public class Cube extends Model {
	public Cube(float size) {
		// points
		float x = size / 2;
		points = new float[] { x, x, x, x, x, -x, -x, x, x, -x, x, -x, x, -x,
				x, x, -x, -x, -x, -x, x, -x, -x, -x };

		// indices
		indices = new byte[] { 0, 1, 2, 2, 1, 3, 2, 3, 6, 6, 3, 7, 6, 7, 4, 4,
				7, 5, 4, 5, 0, 0, 5, 1, 1, 5, 3, 3, 5, 7, 0, 2, 4, 4, 2, 6 };
	}
}
