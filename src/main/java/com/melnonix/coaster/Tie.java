package com.melnonix.coaster;

/**
 * A rail tie: the same box as Block, drawn as triangles.
 */
public class Tie extends Block {
	public Tie(float width, float height, float depth) {
		super(width, height, depth);
	}
}
