/*
 * Hosts the game's GL surface and serves as its own renderer. The constructor registers the
 * renderer and loads five sound effects into a static SoundPool, whose ids playSE later plays from
 * anywhere. onDestroy releases the pool and nulls it, after which playSE does nothing. On surface
 * creation every texture is uploaded and its GL name handed to the Scene singleton. Each frame
 * then clears the screen, steps the scene once, draws the background flat and draws the world
 * through a perspective camera at the Driver singleton. Touches set the cart's vertical gravity
 * component to lift it or let it go.
 */
package com.melnonix.coaster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view and its own renderer: loads the textures into Scene, steps and draws the
 * scene each frame, plays the sound effects and turns touches into shots and cart lifts.
 */
public class CoasterView extends GLSurfaceView implements GLSurfaceView.Renderer {
	/**
	 * Ids returned by SoundPool.load, reassigned by each construction; static so playSE needs no
	 * view instance.
	 */
	public static int soundGoal, soundRail1, soundRail2, soundFall, soundEnemyCartDestroy;
	protected static SoundPool soundPool;
	/**
	 * Stays 1.0 until onSurfaceChanged reports the real width and height.
	 */
	private float aspect = 1.0f;

	public CoasterView(Context context) {
		super(context);
		// GLSurfaceView runs the Renderer callbacks on its own GL thread, while onTouchEvent runs
		// on the UI thread; both reach the same Scene singleton.
		setRenderer(this);
		// At most four sounds play at once, on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// Loading is asynchronous, so a sound played before its load finishes is not heard.
		soundGoal = soundPool.load(context, R.raw.goal, 1);
		soundRail1 = soundPool.load(context, R.raw.rail1, 1);
		soundRail2 = soundPool.load(context, R.raw.rail2, 1);
		soundFall = soundPool.load(context, R.raw.fall, 1);
		soundEnemyCartDestroy = soundPool.load(context, R.raw.enemy_cart_destroy, 1);
	}

	/**
	 * Plays only while the sound setting is on.
	 */
	public static void playSE(int sound) {
		// The pool is null after onDestroy, and MainActivity.instance may be null, so both are
		// checked before the setting is read.
		if (soundPool != null && MainActivity.instance != null && MainActivity.instance.getSoundSetting()) {
			soundPool.play(sound, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	public void onDestroy() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Depth testing stays on for the whole context, and the vertex client array is enabled
		// once here.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// Runs again whenever the GL context is recreated, because texture names from a lost
		// context no longer work.
		Scene scene = Scene.getScene();
		scene.setBackgroundTexture(loadTexture(gl, R.drawable.background));
		scene.setTieTexture(loadTexture(gl, R.drawable.tie));
		scene.setMonsterTexture(loadTexture(gl, R.drawable.monster));
		scene.setFireTexture(loadTexture(gl, R.drawable.fire));
		// loadTextures keeps argument order, so the explosion gets three names and the coin two,
		// indexed as listed.
		scene.setExplosionTexture(loadTextures(gl, R.drawable.explosion1, R.drawable.explosion2, R.drawable.explosion3));
		scene.setBilWallTexture(loadTextures(gl, R.drawable.bilwall));
		scene.setTreeTexture(loadTextures(gl, R.drawable.tree));
		scene.setFieldTexture(loadTextures(gl, R.drawable.field));
		scene.setCoinTexture(loadTextures(gl, R.drawable.coin1, R.drawable.coin2));
		scene.setCartFrontTexture(loadTexture(gl, R.drawable.cart_front));
		scene.setCartRightTexture(loadTexture(gl, R.drawable.cart_right));
		scene.setCartLeftTexture(loadTexture(gl, R.drawable.cart_left));
		scene.setCartDownTexture(loadTexture(gl, R.drawable.cart_down));
		scene.setCartDriverTexture(loadTexture(gl, R.drawable.cart_driver));
		scene.setRaceCartFrontTexture(loadTexture(gl, R.drawable.racecart_front));
		scene.setRaceCartRightTexture(loadTexture(gl, R.drawable.racecart_right));
		scene.setRaceCartLeftTexture(loadTexture(gl, R.drawable.racecart_left));
		scene.setRaceCartDownTexture(loadTexture(gl, R.drawable.racecart_down));
		scene.setRaceCartDriverTexture(loadTexture(gl, R.drawable.racecart_driver));
	}

	protected int[] loadTextures(GL10 gl, int... resIds) {
		int[] textures = new int[resIds.length];
		for (int i = 0; i < resIds.length; i++) {
			textures[i] = loadTexture(gl, resIds[i]);
		}
		return textures;
	}

	/**
	 * Generates one name, binds it, sets linear filtering, uploads the decoded bitmap as level 0
	 * and returns the name. It must run on the GL thread with a current context. The bitmap is
	 * recycled because GL keeps its own copy after texImage2D.
	 */
	protected int loadTexture(GL10 gl, int resId) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		return textures[0];
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		// The width is cast before the division, so 800 by 480 gives about 1.667 instead of the
		// integer 1.
		aspect = (float) width / height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Clearing comes before the created check, so a blank frame shows until a scene exists.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		Scene scene = Scene.getScene();
		if (!scene.created()) {
			return;
		}
		// The scene is stepped exactly once per frame, before anything is drawn from its state.
		scene.process();
		// The background is a full-screen quad: identity matrices, and no depth left behind.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		scene.drawBackground(gl);
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
		// GLObject loads the identity on the model-view matrix, so the camera goes on the projection.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// gluPerspective multiplies the current projection, which is identity from the background
		// pass, so no reset is needed here; 45° field of view, near 0.1, far 1000.
		GLU.gluPerspective(gl, 45.0f, aspect, 0.1f, 1000.0f);
		Driver driver = Driver.getDriver();
		// The eye sits the driver's height above the driver's position and looks at the driver's
		// look-at point, with +y as up.
		GLU.gluLookAt(gl, driver.getPosition(0), driver.getPosition(1) + driver.getHeight(), driver.getPosition(2),
				driver.getLookAt(0), driver.getLookAt(1), driver.getLookAt(2), 0.0f, 1.0f, 0.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		scene.drawGroundObjects(gl);
		scene.draw(gl);
	}

	/**
	 * A touch shoots once; while the finger stays down the cart is lifted (negative gravity[1]).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Scene scene = Scene.getScene();
		if (!scene.created()) {
			// Returning false on ACTION_DOWN means the view receives no later events of that
			// gesture.
			return false;
		}
		// getAction is not masked, so multi-touch pointer actions match neither case and are still
		// consumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scene.shoot();
			scene.setCartUpMode(0);
			scene.getCart().setGravity(1, -1.0f);
			break;
		case MotionEvent.ACTION_UP:
		// CANCEL is handled like UP so the lift cannot stay on after the gesture is taken away.
		case MotionEvent.ACTION_CANCEL:
			scene.getCart().setGravity(1, 0.0f);
			break;
		}
		return true;
	}
}
