/*
 * Each process call grows the model's scale by 0.025 up to 1.6, bumps textureIndex on calls 40 and
 * 80, and deletes the object on call 102.
 */
package com.melnonix.coaster;

public class ExplosionObject extends GLObject {
	public int processCounter = 0;
	public int textureIndex = 0;

	@Override
	public void process() {
		model.scale += 0.025;
		if (model.scale > 1.6f) {
			model.scale = 1.6f;
		}
		if (processCounter % 40 == 39) textureIndex++;
		if (processCounter > 100) {
			delete();
		}
		++processCounter;
	}

}
