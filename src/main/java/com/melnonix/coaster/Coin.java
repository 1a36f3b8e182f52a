package com.melnonix.coaster;

/**
 * The coin a crashed monster drops: an upright square in plain colour, for a triangle strip.
 */
public class Coin extends Model {
	public Coin() {
		super();
		float x = 0.15f;
		points = new float[] { -x, -x, 0, -x, x, 0, x, -x, 0, x, x, 0 };
		indices = new byte[] { 0, 1, 2, 3 };
	}
}
