/*
 * Groups VisibleObjects so they draw as one unit. draw shifts the matrix by this object's mX, mY,
 * mZ, draws each child in insertion order, then pops the shift.
 */
package com.melnonix.coaster;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class DrawableObject extends VisibleObject {
	private ArrayList<VisibleObject> mVisibleList =
		new ArrayList<VisibleObject>();
	
	public DrawableObject() {
	}
	
	public DrawableObject(VisibleObject vo) {
		addVisibleObject(vo);
	}
	
	/**
	 * Linear search that returns the first child with that ID, or null when none matches.
	 */
	public VisibleObject getVisibleObject(int instance_id) {
		for (VisibleObject vo : mVisibleList) {
			if (vo.getID() == instance_id) {
				return vo;
			}
		}
		return null;
	}
	
	public void addVisibleObject(VisibleObject vo) {
		mVisibleList.add(vo);
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glPushMatrix();
	
		gl.glTranslatef(mX, mY, mZ);
		for (VisibleObject vo : mVisibleList) {
			vo.draw(gl);
		}
	
		gl.glPopMatrix();
	}
}
