package com.melnonix.coaster;

/**
 * The coin a crashed race cart drops: an upright square of two triangles whose corners follow
 * the coin textures' coordinates (bottom left, bottom right, top right, top left).
 */
public class RunCoin extends Model {
	public RunCoin() {
		super();
		float x = 0.15f;
		points = new float[] { -x, -x, 0, x, -x, 0, x, x, 0, -x, x, 0 };
		indices = new byte[] { 0, 1, 2, 2, 3, 0 };
	}
}
