package com.melnonix.coaster;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A spark beside the player's cart: an offset that moves by (dx, dy, dz) each process and lives
 * for life processes.
 */
public class SparkPoint extends GLObject {
	// one point at the origin, shared by every spark: glPut places it
	private static final FloatBuffer POINT = Model.createFloatBuffer(new float[3]);
	private static final ByteBuffer POINT_INDEX = Model.createByteBuffer(new byte[1]);
	protected float[] offset;
	protected float[] delta;
	protected int life;

	public SparkPoint(float x, float y, float z, float dx, float dy, float dz, int life) {
		offset = new float[] { x, y, z };
		delta = new float[] { dx, dy, dz };
		this.life = life;
		glTriangleMode = GL10.GL_POINTS;
	}

	@Override
	public void process() {
		for (int i = 0; i < 3; i++) {
			offset[i] += delta[i];
		}
		life--;
	}

	@Override
	public boolean isVisible() {
		return life > 0;
	}

	@Override
	public void draw(GL10 gl) {
		float[] p = Scene.getScene().getCart().getPosition();
		for (int i = 0; i < 3; i++) {
			p[i] += offset[i];
		}
		setPosition(p);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, POINT);
		glPut(gl, POINT_INDEX);
	}
}
