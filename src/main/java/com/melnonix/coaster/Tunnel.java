package com.melnonix.coaster;

/**
 * A tube of the given radius round the model's z axis, length long and centred, for a triangle
 * strip: each step round the tube takes one point at each end.
 */
public class Tunnel extends Model {
	public Tunnel(float radius, float length) {
		super();
		int div = 16;
		float z = length / 2;
		points = new float[3 * 2 * (div + 1)];
		indices = new byte[2 * (div + 1)];
		for (int i = 0; i <= div; ++i) {
			float x = radius * (float) Math.cos(i / (double) div * 2 * Math.PI);
			float y = radius * (float) Math.sin(i / (double) div * 2 * Math.PI);
			points[i * 6 + 0] = x;
			points[i * 6 + 1] = y;
			points[i * 6 + 2] = -z;
			points[i * 6 + 3] = x;
			points[i * 6 + 4] = y;
			points[i * 6 + 5] = z;
			indices[i * 2] = (byte) (i * 2);
			indices[i * 2 + 1] = (byte) (i * 2 + 1);
		}
	}
}
