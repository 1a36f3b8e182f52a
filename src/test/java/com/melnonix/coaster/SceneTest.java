/*
 * These tests drive rides frame by frame through AppHarness and assert the scene's outcomes. Each
 * test opens game "7", builds a short track and rides it. It then places the driver with
 * setLength, sometimes sets cart gravity or speed, advances frames and checks status, path index,
 * carts, score or monsters. Placements such as 60.01 - 0.6 put the driver 0.6 before a spot just
 * past a joint, so the next frame reaches it.
 */
package com.melnonix.coaster;

import android.view.MotionEvent;

import org.junit.Test;

import static org.junit.Assert.*;

/** The rules a ride rests on, played through CoasterView's frames on tracks made for them. */
public class SceneTest extends AppHarness {

	@Test
	public void curveDerailsWithoutEnoughLean() throws Exception {
		openGame("7");
		Path[] curve = track(-1, 60, 9);
		float turn = (float) Math.toRadians(10);
		// The second piece turns 10 degrees off straight ahead and dips by 0.1 per unit forward.
		curve[1] = Path.createLinePath(60, curve[0].getPoint2(), 9, new float[] { (float) Math.sin(turn), -0.1f, (float) Math.cos(turn) });
		Scene scene = ride(curve);
		scene.getCart().setGravity(2, -10.0f);
		Driver.getDriver().setLength(60.01f - 0.6f);
		frames(1);
		// On the first frame at the turn the status is still 0.
		assertEquals(0, scene.status);

		// after more than 150 frames of riding, the derail still plays out before its message
		ride(curve).blocks.clear();
		frames(151);
		Driver.getDriver().setLength(60.01f - 0.6f);
		Driver.getDriver().setSpeed(0.0f);
		frames(2);
		// With speed 0, status 11 is reached after two frames.
		assertEquals(11, scene.status);
		assertEquals("脱線してしまいました　終了 ", framesUntilMessage(300));
		// the restart counts none of the derail's frames as riding time
		frames(1);
		assertEquals(0.0f, Driver.getDriver().speed, 0.0f);
	}

	@Test
	public void headingAcross180IsASmallTurn() throws Exception {
		openGame("7");
		Scene.setRaceMode(true);
		float[] heading178 = { (float) Math.sin(Math.toRadians(178)), -0.1f, (float) Math.cos(Math.toRadians(178)) };
		Path[] crossing = { Path.createLinePath(0, new float[3], 5, heading178), null };
		// Negating x turns 178 degrees into -178, so the track turns only 4 degrees across the 180
		// line. The test checks that no tie is rolled and that the ride goes on.
		heading178[0] = -heading178[0];
		crossing[1] = Path.createLinePath(5, crossing[0].getPoint2(), 55, heading178);
		Scene scene = ride(crossing);
		for (GLObject tie : scene.ties) {
			assertEquals(0.0f, tie.rotation[2], 0.0f);
		}
		Driver.getDriver().setLength(5.01f - 0.6f);
		frames(1);
		assertEquals(0, scene.status);
	}

	@Test
	public void branchTakenOnlyLeaningItsWay() throws Exception {
		openGame("7");
		Path[] main = track(-1, 5, 0.2f, 9);
		main[1].setStyle(11);
		main[1].setBranchIndex(1);
		main[1].setBranchDirection(1);
		// The branch starts at 5.2, the end of the 0.2-long main[1] that is marked as a branch
		// piece.
		Path[] branch = { Path.createLinePath(5.2f, main[1].getPoint2(), 9, new float[] { 1, 0, 1 }) };
		for (float lean : new float[] { -0.12f, 0.12f }) {
			Scene scene = ride(main, branch);
			scene.getCart().setGravity(2, lean);
			Driver.getDriver().setLength(5.1f - 0.6f);
			frames(1);
			// A lean of -0.12 stays on the main paths at index 0, and +0.12 switches to the branch
			// at index 1.
			assertEquals(lean > 0 ? 1 : 0, scene.currentPathsIndex);
			assertEquals(0, scene.status);
		}
	}

	@Test
	public void raceCartsPinTheDriverAndOnlyInRaces() throws Exception {
		openGame("7");
		Scene.setRaceMode(true);
		Scene scene = ride(track(-1, 9, 9, 9));
		assertEquals(5, scene.raceCarts.size());
		Driver driver = Driver.getDriver();
		driver.setLength(4.0f);
		frames(1);
		// the five carts split the whole 27-long goal array into sixths
		assertEquals(4.5f - 1.2f, driver.getLength(), 0.001f);
		frames(4);
		RaceCartObject front = scene.raceCarts.get(0);
		// The front cart advances 0.05 * 3.0 = 0.15 per frame, so after 4 frames it is at 4.5 +
		// 0.6 = 5.1.
		assertEquals(4.5f + 4 * 0.05f * 3.0f, front.getPosition1D(), 0.001f);
		float[] onRail = scene.getPaths()[0].getPointWithLineGap(front.getPosition1D(), -0.25f);
		// The expected cart position is the rail point at lateral offset -0.25, raised by 0.2.
		onRail[1] += 0.2f;
		assertArrayEquals(onRail, front.getPosition(), 0.001f);
		assertEquals(19, driver.getLife());
		assertTrue(driver.getLength() < scene.raceCarts.get(0).getPosition1D() - 3.0f);

		Scene.setRaceMode(false);
		ride(track(-1, 9, 9, 9));
		assertTrue(scene.raceCarts.isEmpty());
		frames(30);
		// Without race mode no carts are made, and after 30 frames the driver is beyond 7.
		assertTrue(driver.getLength() > 7.0f);
	}

	@Test
	public void scoreCountsCoinsCourseAndGoal() throws Exception {
		openGame("7");
		Scene scene = ride(track(-1, 9, 9));
		frames(20);
		scene.coinNum = 3;
		// With coinNum 3, the 300 is 100 per coin, and 18 is the riding part after 20 frames.
		// Finishing adds 1000 plus a second 18.
		assertEquals(300 + 18, scene.calculateScore(false));
		assertEquals(300 + 18 + 1000 + 18, scene.calculateScore(true));
	}

	@Test
	public void shotMonsterExplodesAndDropsCoin() throws Exception {
		openGame("7");
		Scene scene = ride(track(-1, 9, 9));
		GLObject monster = new MonsterObject();
		// The monster sits at length 8.5, just ahead on the first piece.
		monster.setPosition(scene.getPaths()[0].getPoint(8.5f));
		monster.setModel(new Monster(0.5f, 0.5f, 0.5f));
		scene.monsters.add(monster);
		frames(1);
		touch(MotionEvent.ACTION_DOWN);
		// The touch shoots, and within 10 frames the monster crashes with one explosion. Thirty
		// frames later it is deleted and leaves one coin, counted in coinNum.
		frames(10);
		assertTrue(monster.isCrashed());
		assertEquals(1, scene.explosions.size());
		frames(30);
		assertTrue(monster.isDeleted());
		assertEquals(1, scene.coins.size());
		assertEquals(1, scene.coinNum);
	}
}
