package com.melnonix.coaster;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something drawn at mX, mY, mZ; hidden ones are skipped. The id lets a parent find a child.
 */
public abstract class VisibleObject {
	protected float mX, mY, mZ;
	protected boolean mVisible = true;
	protected int mID;

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public int getID() {
		return mID;
	}

	public void setID(int id) {
		mID = id;
	}

	public abstract void draw(GL10 gl);
}
