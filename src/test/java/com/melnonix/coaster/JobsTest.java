/*
 * End-to-end tests that drive the app through AppHarness the way a user would: launching
 * MainActivity, clicking views, following course-list links, dispatching touches and drawing GL
 * frames. Each test then checks screen text, files written and the form fields of requests
 * recorded by GameServer. Requests are counted from a requestCount() taken just before the action,
 * so earlier traffic does not affect the assertions. GameServer.idleUntil waits for server
 * answers, while frames and framesUntilMessage advance gameplay and run the main looper for 50 ms
 * per frame.
 */
package com.melnonix.coaster;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import stubs.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the app, each started as a user starts it. */
public class JobsTest extends AppHarness {
	/**
	 * The text the message box shows when a ride reaches its goal.
	 */
	private static final String GOAL = "ゴール !!";

	/**
	 * The last URL loaded into the WebView, as Robolectric's shadow records it.
	 */
	private String loadedUrl() {
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void registersOnFirstLaunch() throws Exception {
		// Taken before launch so the requests sent during start-up are counted.
		int from = requestCount();
		launch(null);
		surface();
		String id = read("id.dat");
		assertTrue(id.matches("\\d+"));
		// Exactly one cmd 101 request is sent on a launch without id.dat.
		assertEquals(1, requests("101", from).size());
		assertTrue(shown(activity.findViewById(R.id.webView)));
		assertTrue(shown((View) activity.findViewById(R.id.ranking_list).getParent()));
		// The first cmd 801 request carries the same user_id that was written to id.dat.
		assertEquals(id, requests("801", from).get(0).get("user_id"));
		assertTrue(loadedUrl().contains("?cmd=course_list&user_id=" + id + "&dummy="));

		// An id.dat whose content is not all digits is not reused: a second 101 request is sent
		// and a different id is written.
		launch("no number");
		surface();
		assertEquals(2, requests("101", from).size());
		assertNotEquals(id, read("id.dat"));
	}

	@Test
	public void returningUserWhoDeclinesPostsNoResult() throws Exception {
		openGame("7");
		int from = requestCount();
		race(1);
		assertEquals(GOAL, text(R.id.messageBox));
		// The ride ends at the goal, yet no cmd 106 request is sent.
		assertEquals(0, requests("106", from).size());
	}

	@Test
	public void returningUserSendsName() throws Exception {
		// A saved name.dat prefills the name field.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("name.dat", 0)) {
			out.write("Old".getBytes());
		}
		launch("9");
		int from = requestCount();
		activity.findViewById(R.id.send_yes_button).performClick();
		EditText name = activity.findViewById(R.id.user_name);
		assertEquals("Old", name.getText().toString());
		// The &, = and space check that the name reaches the server intact as a single form field
		// and is saved back to name.dat unchanged.
		name.setText("A&B=C D");
		activity.findViewById(R.id.name_send).performClick();
		surface();
		Map<String, String> sent = requests("105", from).get(0);
		assertEquals("9", sent.get("user_id"));
		assertEquals("A&B=C D", sent.get("user_name"));
		assertEquals("A&B=C D", read("name.dat"));
	}

	@Test
	public void courseListLinksEveryCourse() throws Exception {
		openGame("7");
		// Pattern.quote makes the base URL match literally; only the dummy value varies, as
		// digits.
		assertTrue(loadedUrl().matches(java.util.regex.Pattern.quote(Com.getBaseUrl()) + "\\?cmd=course_list&user_id=7&dummy=\\d+"));
		String page = new String(new URL(loadedUrl()).openStream().readAllBytes(), "UTF-8");
		// Six link kinds for courses 0 to 2 give 18 hrefs, and each must appear on the fetched
		// page.
		for (String link : new String[] { "course", "course_demo", "course_race", "course_ranking", "course_kakin", "course_edit" }) {
			for (int course = 0; course <= 2; course++) {
				assertTrue(link + course, page.contains("href=\"?" + link + "=" + course + "\""));
			}
		}
	}

	@Test
	public void ridesBuiltInCourse() throws Exception {
		openGame("7");
		// A bare "?course" is not taken by the client, while "?course=0" starts the built-in
		// course at once.
		assertFalse(link("?course"));
		assertTrue(link("?course=0"));
		Scene scene = Scene.getScene();
		assertTrue(scene.created());
		int[] textures = { scene.backgroundTexture, scene.tieTexture, scene.monsterTexture, scene.fireTexture,
				scene.explosionTextures[2], scene.bilWallTextures[0], scene.treeTextures[0], scene.fieldTextures[0],
				scene.coinTextures[1], scene.cartFrontTexture, scene.cartRightTexture, scene.cartLeftTexture,
				scene.cartDownTexture, scene.cartDriverTexture, scene.raceCartFrontTexture, scene.raceCartRightTexture,
				scene.raceCartLeftTexture, scene.raceCartDownTexture, scene.raceCartDriverTexture };
		// All 19 names must be positive and distinct, so a missing upload or a name reused for two
		// textures fails.
		assertEquals(textures.length, java.util.stream.IntStream.of(textures).filter(t -> t > 0).distinct().count());
		assertFalse(shown(activity.findViewById(R.id.webView)));
		assertTrue(shown(speedController()));
		frames(10);
		Driver driver = Driver.getDriver();
		assertTrue(driver.getLength() > 1.0f);
		// a frame leaves no texture-coordinate array on for later draws
		List<Boolean> texCoordArray = new ArrayList<>();
		// The proxy records each enable or disable of GL_TEXTURE_COORD_ARRAY, then forwards the
		// call to gl.
		view.onDrawFrame((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			if (method.getName().endsWith("ClientState") && (Integer) args[0] == GL10.GL_TEXTURE_COORD_ARRAY) {
				texCoordArray.add(method.getName().startsWith("glEnable"));
			}
			return method.invoke(gl, args);
		}));
		// The last recorded call must be a disable; if none is recorded, get throws and the test
		// fails.
		assertFalse(texCoordArray.get(texCoordArray.size() - 1));
		float speed = driver.getSpeed();
		// Holding child 1 for 30 frames (1.5 s of looper time) must raise the speed by more than
		// 1; child 0 must lower it by more than 1.
		speedController().getChildAt(1).setPressed(true);
		frames(30);
		assertTrue(driver.getSpeed() > speed + 1.0f);
		speed = driver.getSpeed();
		speedController().getChildAt(1).setPressed(false);
		speedController().getChildAt(0).setPressed(true);
		frames(30);
		assertTrue(driver.getSpeed() < speed - 1.0f);
		// The speed text format: metres, then metres per second with decimals in parentheses, then
		// the two counters shown as 0 and 20.
		assertTrue(text(R.id.speedView), text(R.id.speedView).matches("\\d+m\\(\\d+\\.\\d+m/s\\)●:0★:20"));
	}

	@Test
	public void ridesServerCourse() throws Exception {
		openGame("7");
		int from = requestCount();
		// Course 99 sends a cmd 512 request but no 515 request, and no scene is created.
		link("?course=99");
		GameServer.idleUntil(() -> requests("512", from).size() == 1);
		assertEquals(0, requests("515", from).size());
		assertFalse(Scene.getScene().created());

		// Course 2 sends a second 512 request and a 515 request, both with id 2.
		link("?course=2");
		GameServer.idleUntil(() -> Scene.getScene().created());
		assertEquals("2", requests("512", from).get(1).get("id"));
		assertEquals("2", requests("515", from).get(0).get("id"));
		Path[] paths = Scene.getScene().getPaths();
		// The loaded course has over 300 paths, and each one starts where the previous one ends,
		// within 0.001.
		assertTrue(paths.length > 300);
		for (int i = 1; i < paths.length; i++) {
			assertEquals(paths[i - 1].getEndLength(), paths[i].getStartLength(), 0.001f);
		}
		frames(10);
		assertTrue(Driver.getDriver().getLength() > 1.0f);
	}

	@Test
	public void demoRideReachesGoal() throws Exception {
		openGame("7");
		int from = requestCount();
		link("?course_demo=0");
		speedController().getChildAt(1).setPressed(true);
		assertEquals(GOAL, framesUntilMessage(1500));
		// The score box is checked only after 30 more frames; the demo ride sends no 106 request.
		frames(30);
		assertEquals(Scene.getScene().getScore() + "ポイント", text(R.id.scoreBox));
		assertEquals(0, requests("106", from).size());
	}

	@Test
	public void racePostsResultOnce() throws Exception {
		// A first-launch user, so the result is sent under a newly assigned id.
		launch(null);
		surface();
		int from = requestCount();
		Scene scene = race(1);
		// Race 1 brings five race carts, the first at line gap -0.25, plus enemy bullets.
		assertEquals(5, scene.raceCarts.size());
		assertEquals(-0.25f, scene.raceCarts.get(0).getLineGap(), 0.0f);
		assertFalse(scene.enemyBulletList.isEmpty());
		assertEquals(GOAL, text(R.id.messageBox));
		// Twenty more frames must still produce exactly one 106 request, carrying course 1, result
		// 0 and the scene's score.
		frames(20);
		List<Map<String, String>> sent = requests("106", from);
		assertEquals(1, sent.size());
		assertEquals("1", sent.get(0).get("course"));
		assertEquals("0", sent.get(0).get("result"));
		assertEquals(String.valueOf(scene.getScore()), sent.get(0).get("score"));
		assertTrue(scene.getScore() > 1000);
	}

	@Test
	public void leanFollowsRoll() throws Exception {
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		// The sensor is added before launch so the activity can find it and register as a
		// listener.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensorManager).addSensor(orientation);
		openGame("7");
		link("?course=0");
		assertTrue(shadowOf(sensorManager).hasListener(activity));
		// A third value of -3 must leave the cart's gravity[2] at exactly 3.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] { 0, 0, -3 }).setTimestamp(1).build());
		assertEquals(3.0f, Scene.getScene().getCart().getGravity(2), 0.0f);
	}

	@Test
	public void shootsRaceCartsAndBlocks() throws Exception {
		openGame("7");
		link("?course_race=1");
		GameServer.idleUntil(() -> Scene.getScene().created());
		Scene scene = Scene.getScene();
		// A block is placed 8 units along the first path; one frame is drawn, then a single touch
		// fires exactly one bullet.
		GLObject block = block(scene, scene.getPaths()[0].getPoint(8));
		frames(1);
		touch(MotionEvent.ACTION_DOWN);
		assertEquals(1, scene.bulletList.size());
		frames(60);
		assertTrue(block.isDeleted());
		int kills = 0;
		for (GLObject o : scene.raceCarts) {
			kills += o.isCrashed() ? 1 : 0;
		}
		assertTrue(kills > 0);
		// Each crashed race cart leaves exactly one run coin.
		assertEquals(kills, scene.runCoinList.size());
		for (GLObject o : scene.monsters) {
			kills += o.isCrashed() ? 1 : 0;
		}
		Path[] paths = scene.getPaths();
		// The score is 200 per crashed race cart or monster plus the course's end length truncated
		// to an int.
		assertEquals(kills * 200 + (int) paths[paths.length - 1].getEndLength(), scene.calculateScore(false));
	}

	@Test
	public void jumpsGapOnlyWhileHeld() throws Exception {
		openGame("7");
		// Paths of lengths 3, 3 and 9, the second a gap. Holding the touch lifts the cart above
		// 0.2 and carries it over the gap to the goal.
		Scene scene = ride(track(1, 3, 3, 9));
		touch(MotionEvent.ACTION_DOWN);
		float highest = 0;
		for (int i = 0; i < 300 && text(R.id.messageBox).isEmpty(); i++) {
			frames(1);
			highest = Math.max(highest, scene.cartUp);
		}
		assertTrue(highest > 0.2f);
		assertEquals(GOAL, text(R.id.messageBox));

		// Released, the same track ends with the falling message instead.
		touch(MotionEvent.ACTION_UP);
		ride(track(1, 3, 3, 9));
		assertEquals("落下してしまいました　終了", framesUntilMessage(300));
	}

	@Test
	public void collidesWithBlock() throws Exception {
		openGame("7");
		// A gapless track with a block 5 units along it must end in the collision message, and the
		// score box must show the score.
		Scene scene = ride(track(-1, 9, 9));
		block(scene, scene.getPaths()[0].getPoint(5));
		assertEquals("衝突してしまいました　終了 ", framesUntilMessage(300));
		assertEquals(scene.getScore() + "ポイント", text(R.id.scoreBox));
	}

	@Test
	public void restartShowsCourseList() throws Exception {
		openGame("7");
		ride(track(0, 3, 9));
		framesUntilMessage(300);
		View restart = activity.findViewById(R.id.restartButton);
		assertTrue(shown(restart));
		WebView webView = activity.findViewById(R.id.webView);
		// Blanking the page first ensures the course_list URL checked next comes from the restart
		// click.
		webView.loadUrl("about:blank");
		restart.performClick();
		assertTrue(loadedUrl().contains("cmd=course_list"));
		assertTrue(shown(webView));
		assertFalse(shown(speedController()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		link("?course=0");
		frames(1);
		// After restart and ten idle seconds, a new course starts the driver back near length 0.
		assertTrue(Driver.getDriver().getLength() < 1.0f);
	}

	@Test
	public void showsRankings() throws Exception {
		int from = requestCount();
		// The Handler's messages are ignored; these four Com calls only put data on the server
		// before the app launches.
		Handler ignore = new Handler(Looper.getMainLooper());
		new Com(ignore).updateUserName(9001, "Ann");
		new Com(ignore).sendGameResult(9001, 1, 0, 500);
		new Com(ignore).sendGameResult(9001, 2, 0, 400);
		new Com(ignore).sendGameResult(9002, 1, 0, 900);
		GameServer.idleUntil(() -> requestCount() == from + 4);
		openGame("9001");
		assertEquals(List.of("1 Ann 500", "2 Ann 400"), rankingRows());

		activity.findViewById(R.id.ranking_total_button).performClick();
		// User 9002 has no name, so the row shows user9002.
		GameServer.idleUntil(() -> rankingRows().contains("1 user9002 900"));

		// A non-numeric course sends no 803 request; course 2 lists only Ann's 400.
		link("?course_ranking=abc");
		assertTrue(requests("803", from).isEmpty());
		link("?course_ranking=2");
		GameServer.idleUntil(() -> rankingRows().equals(List.of("1 Ann 400")));
		assertEquals("9001", requests("803", from).get(0).get("user_id"));
		activity.findViewById(R.id.ranking_total_button).performClick();
		// The total button on a course ranking sends an 804 request with that course's id.
		GameServer.idleUntil(() -> requests("804", from).size() == 1);
		assertEquals("2", requests("804", from).get(0).get("course_id"));

		activity.findViewById(R.id.to_top4).performClick();
		assertFalse(shown((View) activity.findViewById(R.id.ranking_list).getParent()));
	}

	/**
	 * Builds each adapter row and joins its rank, name and score with single spaces.
	 */
	private List<String> rankingRows() {
		ListView list = activity.findViewById(R.id.ranking_list);
		List<String> rows = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.ranking_rank)).getText() + " "
					+ ((TextView) row.findViewById(R.id.ranking_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.ranking_score)).getText());
		}
		return rows;
	}

	@Test
	public void courseEditMailsItsUrl() throws Exception {
		openGame("7");
		link("?course_edit=1");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String url = Com.getBaseUrl() + "users/?editcode=7";
		// The dialog's message ends with the edit URL built from the user id, and the positive
		// button starts a SENDTO intent carrying that URL.
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(url));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(url, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void buyingCourseBuysNothingUntilPurchaseResult() throws Exception {
		openGame("7");
		int from = requestCount();
		// A non-numeric course shows no dialog; for course 1, confirming starts no activity for
		// result and sends no 810 request.
		link("?course_kakin=x");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		link("?course_kakin=1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(requests("810", from).isEmpty());

		((WebView) activity.findViewById(R.id.webView)).loadUrl("about:blank");
		// A purchase result with request code 1001 and RESULT_OK sends an 810 request for course 1
		// and user 7, reloads the course list and logs the consume response under the "pay" tag.
		activity.onActivityResult(1001, android.app.Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"purchaseToken\":\"token1\"}"));
		GameServer.idleUntil(() -> loadedUrl().contains("cmd=course_list"));
		assertEquals("1", requests("810", from).get(0).get("course_id"));
		assertEquals("7", requests("810", from).get(0).get("user_id"));
		assertTrue(ShadowLog.getLogsForTag("pay").stream().anyMatch(l -> l.msg.equals("consume response =8")));
	}

	@Test
	public void soundButtonSwitchesSound() throws Exception {
		openGame("7");
		ImageButton sound = null;
		// Keeps the last ImageButton among the content children.
		for (int i = 0; i < content().getChildCount(); i++) {
			if (content().getChildAt(i) instanceof ImageButton) {
				sound = (ImageButton) content().getChildAt(i);
			}
		}
		assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
		// The goal sound plays while the setting is on and stays silent once the button has
		// switched the icon to sound_off.
		CoasterView.playSE(CoasterView.soundGoal);
		assertTrue(shadowOf(CoasterView.soundPool).wasResourcePlayed(R.raw.goal));
		shadowOf(CoasterView.soundPool).clearPlayed();
		sound.performClick();
		assertEquals(R.drawable.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		CoasterView.playSE(CoasterView.soundGoal);
		assertFalse(shadowOf(CoasterView.soundPool).wasResourcePlayed(R.raw.goal));
	}

	@Test
	public void leavesAndPauses() throws Exception {
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		openGame("7");
		// Pausing unregisters the sensor listener and resuming registers it again.
		controller.pause();
		assertFalse(shadowOf(sensorManager).hasListener(activity));
		controller.resume();
		assertTrue(shadowOf(sensorManager).hasListener(activity));
		// Back finishes the activity; destroying it leaves no Scene and unbinds the service
		// connection.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(Scene.exists());
		assertTrue(shadowOf((Application) RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(activity.mServiceConn));
	}
}
