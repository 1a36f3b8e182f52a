/*
 * Holds the driver's state: position, a direction vector, speed, distance travelled and a life
 * counter. getDriver creates the one instance lazily and calls reset once, so every later call
 * shares that state until reset is called again. move2 advances position along vector by speed
 * times the time step and adds that step to length. getLookAt derives a target point from position
 * and vector.
 */
package com.melnonix.coaster;

public class Driver {
	protected static Driver instance = null;
	protected float[] position = new float[3];
	protected float[] vector = new float[3];
	protected float lookAtDistance = 10.0f;
	protected float speed = 0.0f;
	protected float length = 0.0f;
	protected float height = 0.5f;
	protected int life;
	protected int lifeMax;

	// /////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////
	// constructor
	// /////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////
	public static Driver getDriver() {
		if (instance == null) {
			instance = new Driver();
			instance.reset();
		}
		return instance;
	}

	// /////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////
	// init
	// /////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////
	public void reset() {
		setPosition(new float[] { 0.0f, 10.0f, 10.0f });
		// With position (0,10,10), vector (0,-1,-1) and lookAtDistance 10, getLookAt starts at the
		// origin, because 10 + 10·(-1) = 0 on both y and z.
		setVector(new float[] { 0.0f, -1.0f, -1.0f });
		setSpeed(5.0f);
		lookAtDistance = 10.0f;
		length = 0.0f;
		height = 0.5f;

		life = 20;
		lifeMax = 20;
	}

	// /////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////
	// life
	// /////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////
	public int getLife() {
		return life;
	}

	public int getLifeMax() {
		return lifeMax;
	}

	/**
	 * Clamps life to 0..lifeMax, e.g. life 5 plus -8 gives 0, and life 18 plus 5 gives 20.
	 */
	public void addLife(int l) {
		life += l;
		if (life < 0) {
			life = 0;
		}
		if (life > lifeMax) {
			life = lifeMax;
		}
	}

	// /////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////
	// action
	// /////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////
	public void setPosition(float[] p) {
		for (int i = 0; i < 3; i++) {
			position[i] = p[i];
		}
	}

	public void addPosition(int index, float speed) {
		position[index] += speed;
	}

	public float[] getPosition() {
		// Returns a copy, whereas getVector2 returns the live array, so writing into getVector2's
		// result changes the driver's direction.
		return position.clone();
	}

	public float getPosition(int i) {
		return position[i];
	}

	public void setVector(float[] v) {
		for (int i = 0; i < 3; i++) {
			vector[i] = v[i];
		}
	}

	public void setVector(int index, float value) {
		vector[index] = value;
	}

	public void addVector(int i, float a) {
		vector[i] += a;
	}

	public float[] getVector2() {
		return vector;
	}

	public float[] getUnitVector() {
		float a = (float) Math.sqrt(vector[0] * vector[0] + vector[1]
				* vector[1] + vector[2] * vector[2]);
		// Magnitudes below 0.01 return a zero vector instead of dividing by a near-zero length.
		if (a < 0.01) {
			return new float[] { 0, 0, 0 };
		}
		return new float[] { vector[0] / a, vector[1] / a, vector[2] / a };
	}

	public float[] getLookAt() {
		float[] a = position.clone();
		for (int i = 0; i < 3; i++) {
			a[i] += lookAtDistance * vector[i];
		}
		return a;
	}

	public float getLookAt(int i) {
		return position[i] + lookAtDistance * vector[i];
	}

	public float getHeight() {
		return height;
	}

	public void setSpeed(float v) {
		speed = v;
	}

	public void addSpeed(float v) {
		speed += v;
	}

	public float getSpeed() {
		return speed;
	}

	/**
	 * vector is not normalised, so the actual move is speed·ds·|vector| while length grows by
	 * speed·ds. For example, speed 5, ds 0.1 and vector (0,-1,-1) add 0.5 to length but move about
	 * 0.71.
	 */
	public void move2(float ds) {
		float speed1 = speed * ds;
		for (int i = 0; i < 3; i++) {
			position[i] += vector[i] * speed1;
		}
		length += speed1;
	}
	
	public float getLength() {
		return length;
	}

	public void setLength(float l) {
		length = l;
	}

	public void addLength(float l) {
		length += l;
	}
}
