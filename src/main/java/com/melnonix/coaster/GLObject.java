/*
 * Base for objects placed in the 3D scene. It keeps a position with its previous value, a unit
 * heading plus a raw rotation axis, per-axis angles, a gravity vector, a one-dimensional track
 * position with its speed, and a size for box overlap tests. Each position setter except the start
 * setters saves the old value first, so lastPosition holds the position before the latest move.
 * draw and both glPut overloads load an absolute model-view matrix of translate, then heading
 * rotation, then X, Y and Z angles, before drawing. Objects are only flagged deleted, and a
 * crashed object flags itself after 21 process calls.
 */
package com.melnonix.coaster;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLObject {
	protected GLObject atachObject;
	protected VisibleObject visibleObj;
	protected float[] position = new float[3];
	protected float[] lastPosition = new float[3];
	protected float[] rotation = new float[3];
	protected float[] vector = new float[3];
	protected float[] rotationVector = new float[3];
	protected float[] gravity = new float[3];

	protected float position1D = 0f;
	protected float speed1D = 0f;
	protected float lastPosition1D = 0f;

	protected float vectorRotation;
	protected Model model = null;
	protected int glTriangleMode = GL10.GL_TRIANGLES;
	protected boolean visible = true;

	protected boolean crashed;
	protected int crashedTick;

	protected boolean deleted;
	protected float[] size = new float[3];

	/**
	 * crash() sets crashedTick to 0, so the 21st call here takes it to 21 and deletes the object;
	 * an object that has not crashed does nothing here.
	 */
	public void process() {
		if (crashed) {
			if (++crashedTick > 20) {
				delete();
			}
		}
	}

	public GLObject getAtachObject() {
		return atachObject;
	}

	public void setAtachObject(GLObject a) {
		atachObject = a;
	}

	public void delete() {
		deleted = true;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean f) {
		visible = f;
	}

	public void crash() {
		crashed = true;
		crashedTick = 0;
	}

	public boolean isCrashed() {
		return crashed;
	}

	// ///////////////////////////////////////////////
	// ///////////////////////////////////////////////
	// position
	// ///////////////////////////////////////////////
	// ///////////////////////////////////////////////
	public void setPosition(float[] p) {
		for (int i = 0; i < 3; i++) {
			lastPosition[i] = position[i];
			position[i] = p[i];
		}
	}

	public void setVisibleObject(VisibleObject Vo) {
		this.visibleObj = Vo;
	}

	/**
	 * Sets position and lastPosition alike, so the first later move does not see a jump from the
	 * old place.
	 */
	public void setStartPosition(float[] p) {
		for (int i = 0; i < 3; i++) {
			position[i] = p[i];
			lastPosition[i] = p[i];
		}
	}

	public void setPosition(int i, float p) {
		lastPosition[i] = position[i];
		position[i] = p;
	}

	public void addPosition(int i, float p) {
		lastPosition[i] = position[i];
		position[i] += p;
	}

	public float[] getPosition() {
		return position.clone();
	}

	public float[] getLastPosition() {
		return lastPosition.clone();
	}

	// ///////////////////////////////////////////////
	// ///////////////////////////////////////////////
	// rotation
	// ///////////////////////////////////////////////
	// ///////////////////////////////////////////////
	public void setRotation(float[] v) {
		for (int i = 0; i < 3; i++) {
			rotation[i] = v[i];
		}
	}

	public void addRotation(int i, float a) {
		rotation[i] += a;
		// Java's float remainder keeps the sign, so 350 + 20 gives 10 but -350 - 20 gives -10.
		rotation[i] %= 360;
	}

	// ///////////////////////////////////////////////
	// ///////////////////////////////////////////////
	// draw
	// ///////////////////////////////////////////////
	// ///////////////////////////////////////////////
	public void draw(GL10 gl) {
		if (visibleObj == null) {
			return;
		}

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// Loading the identity discards any matrix set before this call, so the translation below
		// is absolute in model-view space.
		gl.glLoadIdentity();

		gl.glTranslatef(
			position[0],
			position[1],
			position[2]);

		// The heading rotation is applied only when setVector last got a vector of length 0.0001
		// or more; otherwise vector is all zeros.
		if (Math.abs(vector[0]) + Math.abs(vector[1]) + Math.abs(vector[2]) > 0) {
			gl.glRotatef(vectorRotation, rotationVector[0], rotationVector[1],
					rotationVector[2]);
		}

		for (int i = 0; i < 3; i++) {
			float a = 0, b = 0, c = 0;
			switch (i) {
			case 0: a = 1; break;
			case 1: b = 1; break;
			case 2: c = 1; break;
			}
			// Angles are applied X, then Y, then Z, and near-zero ones are skipped; changing this
			// order changes the final orientation.
			if (Math.abs(rotation[i]) > 0.00001f){
				gl.glRotatef(
					rotation[i],
					a, b, c);
			}
		}
		visibleObj.draw(gl);
	}

	public void glPut(GL10 gl, ByteBuffer indexBuffer) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glTranslatef(
			position[0],
			position[1],
			position[2]);

		if (Math.abs(vector[0]) + Math.abs(vector[1]) + Math.abs(vector[2]) > 0) {
			gl.glRotatef(vectorRotation, rotationVector[0], rotationVector[1],
					rotationVector[2]);
		}

		for (int i = 0; i < 3; i++) {
			float a = 0, b = 0, c = 0;
			switch (i) {
			case 0: a = 1; break;
			case 1: b = 1; break;
			case 2: c = 1; break;
			}
			if (Math.abs(rotation[i]) > 0.00001f){
				gl.glRotatef(
					rotation[i],
					a, b, c);
			}
		}
		// The count comes from the buffer's capacity, not its position or limit, and indices are
		// unsigned bytes, so a model can address at most 256 vertices.
		gl.glDrawElements(glTriangleMode, indexBuffer.capacity(),
				GL10.GL_UNSIGNED_BYTE, indexBuffer);
	}

	public void glPut(GL10 gl, ByteBuffer indexBuffer, FloatBuffer colorBuffer) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glTranslatef(
			position[0],
			position[1],
			position[2]);

		if (Math.abs(vector[0]) + Math.abs(vector[1]) + Math.abs(vector[2]) > 0) {
			gl.glRotatef(vectorRotation, rotationVector[0], rotationVector[1],
					rotationVector[2]);
		}

		for (int i = 0; i < 3; i++) {
			float a = 0, b = 0, c = 0;
			switch (i) {
			case 0: a = 1; break;
			case 1: b = 1; break;
			case 2: c = 1; break;
			}
			if (Math.abs(rotation[i]) > 0.00001f){
				gl.glRotatef(
					rotation[i],
					a, b, c);
			}
		}
		// Colors are read as four floats per vertex, tightly packed.
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glDrawElements(glTriangleMode, indexBuffer.capacity(),
				GL10.GL_UNSIGNED_BYTE, indexBuffer);
	}

	// ///////////////////////////////////////////////
	// ///////////////////////////////////////////////
	// vector
	// ///////////////////////////////////////////////
	// ///////////////////////////////////////////////
	public void setVector(float[] v) {
		// For example, (3,0,4) has length 5, so vector becomes (0.6,0,0.8).
		float a = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);

		if (a < 0.0001f) { // zero
			for (int i = 0; i < 3; i++)
				vector[i] = 0;
		} else {
			for (int i = 0; i < 3; i++)
				vector[i] = v[i] / a;
		}

		// rotationVector keeps the raw input, e.g. (3,0,4), not the unit vector; it is the axis of
		// the heading rotation in draw and glPut.
		this.rotationVector = v.clone();
	}

	public float[] getVector() {
		return vector.clone();
	}

	public void setVectorRotation(float rot) {
		vectorRotation = rot;
	}

	public float getVectorRotation() {
		return vectorRotation;
	}

	// ///////////////////////////////////////////////
	// ///////////////////////////////////////////////
	// gravity
	// ///////////////////////////////////////////////
	// ///////////////////////////////////////////////
	public void setGravity(float[] v) {
		for (int i = 0; i < 3; i++)
			gravity[i] = v[i];
	}

	public void setGravity(int i, float g) {
		gravity[i] = g;
	}

	public float getGravity(int i) {
		return gravity[i];
	}

	public void addGravity(int i, float g) {
		gravity[i] += g;
	}

	/**
	 * Moves the component toward zero by g without crossing it. For example, -0.3 with g 0.5 gives
	 * min(0, 0.2) = 0, and 1.0 with g 0.25 gives 0.75.
	 */
	public void reduceGravity(int i, float g) {
		if (gravity[i] < 0) { // minus
			gravity[i] = Math.min(0, gravity[i] + g);
		} else {
			gravity[i] = Math.max(0, gravity[i] - g);
		}
	}

	public void reduceGravity(float g) {
		for (int i = 0; i < 3; i++) {
			reduceGravity(i, g);
		}
	}

	// ///////////////////////////////////////////////
	// ///////////////////////////////////////////////
	// method
	// ///////////////////////////////////////////////
	// ///////////////////////////////////////////////
	public void toFront(float speed) {
		// Steps speed units along the unit heading; with a zero heading the position stays put,
		// but lastPosition is still overwritten.
		for (int i = 0; i < 3; i++) {
			lastPosition[i] = position[i];
			position[i] += vector[i] * speed;
		}
	}

	// 1D
	public void setPosition1D(float p) {
		lastPosition1D = position1D;
		position1D = p;
	}
	
	public void setStartPosition1D(float p) {
		position1D = p;
		lastPosition1D = p;
	}

	public void addPosition1D(float a) {
		lastPosition1D = position1D;
		position1D += a;
	}

	public void addPosition1DBySpeed() {
		lastPosition1D = position1D;
		position1D += speed1D;
	}

	public void setSpeed1D(float a) {
		speed1D = a;
	}

	public float getPosition1D() {
		return position1D;
	}

	public float getLastPosition1D() {
		return lastPosition1D;
	}
	
	public void setModel(Model m) {
		model = m;
	}

	public Model getModel() {
		return model;
	}
	
	public void setGlTriangleMode(int mode) {
		glTriangleMode = mode;
	}

	public void setRotationVector(float[] rotationV) {
		for (int i=0;i<3;i++) rotationVector[i] = rotationV[i];
	}
	
	public float[] getRotationVector() {
		return rotationVector.clone();
	}

	public void setSize(float[] s) {
		for (int i=0;i<3;i++) size[i] = s[i];
		
	}
	public float[] getSize() {
		return size.clone();
	}

	/**
	 * Axis-aligned box test with boxes centred on position and size as full widths. A gap on any
	 * axis means no overlap, and touching faces count as crossing. For example, x positions 0 and
	 * 1.5 with sizes 2 and 1 meet at 1, so they cross if y and z overlap too.
	 */
	public boolean cross(GLObject o) {
		for (int i=0;i<3;i++) {
			if (position[i]-size[i]/2 > o.position[i]+o.size[i]/2) return false;
			if (position[i]+size[i]/2 < o.position[i]-o.size[i]/2) return false;
		}
		return true;
	}
}
