/*
 * These tests check Path's JSON factories and length lookups, run under Robolectric. Each test
 * builds paths either from literal JSON or from createLinePath, then asserts styles, lengths, end
 * points and how neighbouring pieces join. fromJson fixes the start length at 5 and the start
 * point at START, and the expected numbers are derived from those two.
 */
package com.melnonix.coaster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PathTest {
	private static final float[] START = { 1, 2, 3 };

	private static ArrayList<Path> fromJson(String json) throws Exception {
		return Path.createPathsFromJson(5, START, new JSONObject(json));
	}

	@Test
	public void createsPathsOfEachTypeFromJson() throws Exception {
		// Length 50 comes out as 10 units. The end length is 5 + 10 = 15 and the end point is
		// START + (0, 0, 10), so the v3 of 2 sets only the heading, not the distance.
		Path line = fromJson("{type:1, v1:0, v2:0, v3:2, length:50}").get(0);
		assertEquals(0, line.getStyle());
		assertEquals(15, line.getEndLength(), 0.001f);
		assertArrayEquals(new float[] { 1, 2, 13 }, line.getPoint2(), 0.001f);
		// Types 1, 4 and 6 map to styles 0, 1 and 2.
		assertEquals(1, fromJson("{type:4, v1:0, v2:0, v3:1, length:50}").get(0).getStyle());
		assertEquals(2, fromJson("{type:6, v1:0, v2:0, v3:1, length:50}").get(0).getStyle());

		// Type 5 splits into 10 pieces whose vertical direction alternates, first rising and then
		// falling.
		ArrayList<Path> waves = fromJson("{type:5, v1:0, v2:0, v3:1, length:50}");
		assertEquals(10, waves.size());
		assertTrue(waves.get(0).getVector()[1] > 0 && waves.get(1).getVector()[1] < 0);

		ArrayList<Path> spiral = fromJson("{type:2, v1:25, v2:0, v3:15, p1:5, p2:0, p3:15, op2:25, length:0}");
		assertArrayEquals(START, spiral.get(0).getPoint1(), 0.001f);
		// Every spiral piece must start exactly where the previous one ended, both in length and
		// in point.
		for (int i = 1; i < spiral.size(); i++) {
			assertEquals(spiral.get(i - 1).getEndLength(), spiral.get(i).getStartLength(), 0.001f);
			assertArrayEquals(spiral.get(i - 1).getPoint2(), spiral.get(i).getPoint1(), 0.001f);
		}
		assertEquals(2 - 3, spiral.get(spiral.size() - 1).getPoint2()[1], 0.1f);

		// An unhandled type 3 and a line with no length field both yield an empty list.
		assertTrue(fromJson("{type:3, v1:0, v2:0, v3:1, length:50}").isEmpty());
		assertTrue(fromJson("{type:1, v1:0, v2:0, v3:1}").isEmpty());
	}

	@Test
	public void chainsCourseAndSkipsBadEntries() throws Exception {
		// The type 9 entry is dropped, so the remaining two entries form one course of two paths.
		ArrayList<Path[]> list = Path.createListFromJson(new JSONArray(
				"[{type:1, v1:0, v2:0, v3:1, length:50}, {type:9, v1:0, v2:0, v3:1, length:50}, {type:4, v1:1, v2:0, v3:0, length:25}]"));
		assertEquals(1, list.size());
		Path[] paths = list.get(0);
		assertEquals(2, paths.length);
		// The course starts at length 0 and the origin, so the first line of 10 units hands over
		// at length 10 and (0, 0, 10). Length 25 then gives 5 units along x.
		assertEquals(10, paths[1].getStartLength(), 0.001f);
		assertArrayEquals(new float[] { 0, 0, 10 }, paths[1].getPoint1(), 0.001f);
		assertArrayEquals(new float[] { 5, 0, 10 }, paths[1].getPoint2(), 0.001f);
	}

	@Test
	public void findsPathByLength() {
		Path[] three = new Path[3];
		for (int i = 0; i < 3; i++) {
			three[i] = Path.createLinePath(i * 10, new float[] { 0, 0, i * 10 }, 10, new float[] { 0, 0, 1 });
		}
		// Lengths below the first piece clamp to it, and exactly 30 still counts as the last
		// piece. Only 31, past the end, gives null and index -1.
		assertSame(three[0], Path.getPath(three, -1));
		assertSame(three[0], Path.getPath(three, 5));
		assertSame(three[1], Path.getPath(three, 15));
		assertSame(three[2], Path.getPath(three, 25));
		assertSame(three[2], Path.getPath(three, 30));
		assertNull(Path.getPath(three, 31));
		assertEquals(2, Path.getPathIndex(three, 25));
		assertEquals(-1, Path.getPathIndex(three, 31));

		Path[] two = { three[0], three[1] };
		assertSame(three[1], Path.getPath(two, 15));
		assertEquals(1, Path.getPathIndex(two, 15));
		// Length 15 is halfway along the second piece, 0 to 10 plus 5.
		assertArrayEquals(new float[] { 0, 0, 15 }, Path.getPoint(two, 15), 0.001f);
	}
}
