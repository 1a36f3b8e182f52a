package com.melnonix.coaster;

import java.util.ArrayList;

/**
 * A rival cart that rides the goal track (the first path array) on its own at speed1D units per
 * second, at its line gap and 0.2 above the rail like the other carts.
 */
public class RaceCartObject extends CartObject {
	protected ArrayList<Path[]> pathsList;
	protected long prevMS = 0;

	public RaceCartObject(int type, int frontTexture, int rightTexture, int leftTexture, int downTexture, int driverTexture) {
		super(type, frontTexture, rightTexture, leftTexture, downTexture, driverTexture);
	}

	public void set(ArrayList<Path[]> pathsList, CartObject cart) {
		this.pathsList = pathsList;
	}

	/**
	 * Moves by the time since the last call, so calling it more than once a frame is harmless.
	 */
	@Override
	public void process() {
		super.process();
		long now = System.currentTimeMillis();
		if (prevMS > 0) {
			addPosition1D(speed1D * (now - prevMS) / 1000.0f);
		}
		prevMS = now;
		Path path = Path.getPath(pathsList.get(0), position1D);
		if (path == null) {
			return;
		}
		float[] p = path.getPointWithLineGap(position1D - path.getStartLength(), lineGap);
		p[1] += 0.2f;
		setPosition(p);
		setRotation(new float[] { 0.0f, path.getAngleY(position1D - path.getStartLength()), 0.0f });
		setVector(path.getVector());
		setVectorRotation(path.getVectorRotation());
	}
}
