package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the game's server, which cannot be had here: a plain in-memory HTTP server on
 * loopback answering the app's form POSTs and its course-list page, with the courses of
 * stubs/courses.json. start() points the app's coaster.baseUrl setting at it.
 */
public class GameServer {
	private static GameServer running;

	private final HttpServer server;
	private final JSONArray courses;
	private final Map<Integer, String> names = new HashMap<>();
	private final List<int[]> results = new ArrayList<>(); // user_id, course, result, score
	private final List<Map<String, String>> requests = new ArrayList<>();
	private int lastUserId = 0;

	/** The one server of this JVM, started on first use. */
	public static synchronized GameServer start() throws Exception {
		if (running == null) {
			running = new GameServer();
			System.setProperty("coaster.baseUrl", running.getBaseUrl());
		}
		return running;
	}

	private GameServer() throws Exception {
		courses = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/courses.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/coaster/", this::handle);
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/coaster/";
	}

	/**
	 * Lets the app's main looper run until done holds, as the server's answers come back to it
	 * from Com's background threads.
	 */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the app did not get there in 5 s");
	}

	/** The form fields of every POST so far, oldest first. */
	public synchronized List<Map<String, String>> getRequests() {
		return new ArrayList<>(requests);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				answer = courseList();
			} else {
				Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				requests.add(form);
				answer = answer(form);
			}
		} catch (Exception e) {
			answer = "";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	private String answer(Map<String, String> form) throws Exception {
		switch (Integer.parseInt(form.get("cmd"))) {
		case 101:
			return String.valueOf(++lastUserId);
		case 105:
			names.put(number(form, "user_id"), form.get("user_name"));
			return form.get("user_name");
		case 106:
			results.add(new int[] { number(form, "user_id"), number(form, "course"), number(form, "result"), number(form, "score") });
			return "ok";
		case 512:
			JSONObject course = course(number(form, "id"));
			return new JSONObject().put("id", course.getInt("id")).put("name", course.getString("name")).toString();
		case 515:
			return course(number(form, "id")).getJSONArray("paths").toString();
		case 801:
			return ranking(number(form, "user_id"), -1);
		case 802:
			return ranking(-1, -1);
		case 803:
			return ranking(number(form, "user_id"), number(form, "course_id"));
		case 804:
			return ranking(-1, number(form, "course_id"));
		case 810:
			return "ok";
		default:
			return "";
		}
	}

	private static int number(Map<String, String> form, String key) {
		return Integer.parseInt(form.get(key));
	}

	private JSONObject course(int id) throws Exception {
		for (int i = 0; i < courses.length(); i++) {
			if (courses.getJSONObject(i).getInt("id") == id) {
				return courses.getJSONObject(i);
			}
		}
		throw new IllegalArgumentException("no course " + id);
	}

	/** Results of one user and/or one course (-1: any), best score first. */
	private String ranking(int userId, int courseId) throws Exception {
		List<int[]> rows = new ArrayList<>();
		for (int[] r : results) {
			if ((userId < 0 || r[0] == userId) && (courseId < 0 || r[1] == courseId)) {
				rows.add(r);
			}
		}
		rows.sort((a, b) -> b[3] - a[3]);
		JSONArray ranking = new JSONArray();
		for (int[] r : rows) {
			ranking.put(new JSONObject().put("name", names.getOrDefault(r[0], "user" + r[0])).put("score", r[3]));
		}
		return ranking.toString();
	}

	private String courseList() throws Exception {
		StringBuilder page = new StringBuilder("<html><body><ul>");
		page.append(courseItem(0, "Built-in course"));
		for (int i = 0; i < courses.length(); i++) {
			page.append(courseItem(courses.getJSONObject(i).getInt("id"), courses.getJSONObject(i).getString("name")));
		}
		return page.append("</ul></body></html>").toString();
	}

	private static String courseItem(int id, String name) {
		StringBuilder item = new StringBuilder("<li>" + name);
		for (String link : new String[] { "course", "course_demo", "course_race", "course_ranking", "course_kakin", "course_edit" }) {
			item.append(" <a href=\"?").append(link).append('=').append(id).append("\">").append(link).append("</a>");
		}
		return item.append("</li>").toString();
	}
}
