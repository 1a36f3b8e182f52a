/*
 * Each process call moves the monster's y by dy, turning down above 1.0 and up below -0.5.
 */
package com.melnonix.coaster;

public class MonsterObject extends GLObject {
	public float dy = 0.05f;
	@Override
	public void process() {
		super.process();
		final Monster mmodel = (Monster)model;
		mmodel.location[1] += dy;
		if(mmodel.location[1] > 1.0f) {
			dy = -0.05f;
		}
		if(mmodel.location[1] < -0.5f) {
			dy =  0.05f;
		}
	}
}
