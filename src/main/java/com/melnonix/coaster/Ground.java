/*
 * Builds a flat 2000 by 2000 floor at y = 0 from an 8 by 8 grid of 250-unit XZPlanePrimitive tiles
 * held in one DrawableObject, and draws them all in one call.
 */
package com.melnonix.coaster;

import javax.microedition.khronos.opengles.GL10;

public class Ground {
	private float xSize = 2000.0f;
	private float zSize = 2000.0f;
	DrawableObject mObject = new DrawableObject();
	
	public Ground(int texture) {
		int mesh = 8;
		int mesh_div_x = mesh;
		int mesh_div_z = mesh;
		float x_size = xSize / mesh_div_x;
		float z_size = zSize / mesh_div_z;
		
		for (int z = 0; z < mesh_div_z; z++) {
			for (int x = 0; x < mesh_div_x; x++) {
				// Offsets step by 250 from 0 to 1750, e.g. x = 3 gives tmpX = 750.
				float tmpX = xSize / mesh_div_x * x;
				float tmpZ = zSize / mesh_div_z * z;
				XZPlanePrimitive xzp = new XZPlanePrimitive(
						x_size, z_size, tmpX, 0.0f, tmpZ);
				mObject.addVisibleObject(xzp);
			}
		}
	}

	public void draw(GL10 gl) {
		mObject.draw(gl);
	}
}
