package com.melnonix.coaster;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.GameServer;
import stubs.NoOpGL10;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a user meets it: the game-server stand-in behind the setting, MainActivity launched
 * under Robolectric, and GL frames drawn through CoasterView's renderer on the GL10 stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected GameServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected CoasterView view;
	protected final GL10 gl = NoOpGL10.create();

	@Before
	public void startServer() throws Exception {
		server = GameServer.start();
		Scene.getScene().clear();
		Scene.setDemoMode(false);
		Scene.setRaceMode(false);
		Scene.setUserSendOK(true);
	}

	/** Launches the app; with an id, as the returning user that id.dat names. */
	protected void launch(String id) throws Exception {
		if (id != null) {
			try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("id.dat", 0)) {
				out.write(id.getBytes());
			}
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** A returning user who declines sending: the game screen, with its GL surface created. */
	protected void openGame(String id) throws Exception {
		launch(id);
		activity.findViewById(R.id.send_no_button).performClick();
		surface();
	}

	/** Waits for the first ranking answer, then plays the GL thread's surface calls. */
	protected void surface() throws Exception {
		GameServer.idleUntil(() -> activity.findViewById(R.id.ranking_list) != null
				&& ((android.widget.ListView) activity.findViewById(R.id.ranking_list)).getAdapter() != null);
		view = (CoasterView) content().getChildAt(0);
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, 800, 480);
	}

	/** A straight track heading +z, its paths of these lengths chained; the gap'th is a style-1 gap. */
	protected static Path[] track(int gap, float... lengths) {
		Path[] paths = new Path[lengths.length];
		float start = 0;
		float[] point = { 0, 0, 0 };
		for (int i = 0; i < lengths.length; i++) {
			paths[i] = Path.createLinePath(start, point, lengths[i], new float[] { 0, -0.1f, 1 });
			paths[i].setStyle(i == gap ? 1 : 0);
			start = paths[i].getEndLength();
			point = paths[i].getPoint2();
		}
		return paths;
	}

	/** Starts a ride on these path arrays as MainActivity starts one on a course. */
	protected Scene ride(Path[]... arrays) {
		Scene scene = Scene.getScene();
		scene.createScene(new ArrayList<>(Arrays.asList(arrays)));
		activity.reset();
		return scene;
	}

	/** Puts a block on the track as createScene does. */
	protected static GLObject block(Scene scene, float[] point) {
		GLObject block = new GLObject();
		block.setPosition(point);
		block.setModel(new Block(0.5f, 0.5f, 0.5f));
		block.setSize(new float[] { 0.5f, 0.5f, 0.5f });
		scene.blocks.add(block);
		return block;
	}

	/** Rides a server course in a race, tapping and holding every few frames, until an ending shows. */
	protected Scene race(int course) throws Exception {
		link("?course_race=" + course);
		GameServer.idleUntil(() -> Scene.getScene().created());
		speedController().getChildAt(1).setPressed(true);
		for (int i = 0; i < 1500 && text(R.id.messageBox).isEmpty(); i++) {
			if (i % 4 == 0) {
				touch(MotionEvent.ACTION_UP);
				touch(MotionEvent.ACTION_DOWN);
			}
			frames(1);
		}
		return Scene.getScene();
	}

	protected ViewGroup speedController() {
		return (ViewGroup) content().getChildAt(content().getChildCount() - 1);
	}

	protected ViewGroup content() {
		return activity.findViewById(android.R.id.content);
	}

	/** Hands a page link to the app's WebViewClient, as the course list would. */
	protected boolean link(String query) {
		WebView webView = activity.findViewById(R.id.webView);
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Com.getBaseUrl() + query);
	}

	/** Draws frames of 50 ms each, letting the main thread run between them. */
	protected void frames(int count) {
		for (int i = 0; i < count; i++) {
			view.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Draws frames until the message box shows something, at most count of them. */
	protected String framesUntilMessage(int count) {
		for (int i = 0; i < count && text(R.id.messageBox).isEmpty(); i++) {
			frames(1);
		}
		return text(R.id.messageBox);
	}

	protected void touch(int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	protected String read(String file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(new java.io.File(activity.getFilesDir(), file).toPath()));
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** The form fields of the requests with this cmd, from the index'th request on. */
	protected List<Map<String, String>> requests(String cmd, int from) {
		List<Map<String, String>> all = server.getRequests();
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> r : all.subList(from, all.size())) {
			if (cmd.equals(r.get("cmd"))) {
				found.add(r);
			}
		}
		return found;
	}

	protected int requestCount() {
		return server.getRequests().size();
	}
}
