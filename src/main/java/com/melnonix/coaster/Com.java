/*
 * Sends one form-encoded POST to the game server on a background thread and hands the reply to a
 * Handler. A caller builds a Com with its Handler and calls one request method. That method stores
 * the command number in cmd and starts the task with the request body. doInBackground runs
 * httpPost, and onPostExecute turns the reply text into a Message whose what is that same cmd. An
 * AsyncTask instance can be executed only once, so each Com carries a single request, and a second
 * request method call on the same object throws IllegalStateException.
 */
package com.melnonix.coaster;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Params are the POST body bytes and Result is the reply text; no progress is published in this
 * class.
 */
public class Com extends AsyncTask <byte[], Integer, String> {
	// the game server; the coaster.baseUrl system property points it elsewhere
	protected static final String baseUrl = System.getProperty("coaster.baseUrl", "http://203.0.113.10/coaster/");
	/**
	 * Handler that receives the Message built in onPostExecute; sendMessage delivers it on that
	 * Handler's own thread.
	 */
	Handler receiver;
	/**
	 * Command number of the pending request, set by each request method before execute.
	 * onPostExecute reads it back as the Message's what and uses it to choose how the reply is
	 * decoded.
	 */
	protected int cmd;
	protected int userId;

	public static String getBaseUrl() {
		return baseUrl;
	}

	public Com(Handler r) {
		receiver = r;
	}

	// ////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	// AsyncTask
	// ////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(byte[]... values) {
		// Only the first argument is posted; each request method passes exactly one body.
		return httpPost(values[0]);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(String result) {
		Message m;

		// send result
		m = new Message();
		m.what = cmd;

		// httpPost returns "" rather than null on any failure, so a failed request reaches the
		// switch as an empty string. trim drops surrounding whitespace, e.g. " 42 " becomes "42".
		String s = result.trim();
		switch (cmd) {
		case 101:
			m.obj = s;
			break;
		case 102:
			// -1 when the reply is empty or not a number
			try {
				// For example, the reply "42" gives arg1 = 42.
				m.arg1 = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				m.arg1 = -1;
			}
			break;
		case 103:
			// The reply text is dropped, and arg1 is 0 whatever the server sent, even after a
			// failure.
			m.arg1 = 0;
			break;
		case 104:
			m.obj = s;
			break;
		case 105:
			m.obj = s;
			break;
		case 201:
			m.obj = s;
			break;
		case 512:
		case 515:
			m.obj = s;
			break;

		// /////////////////////////////
		// ranking
		// /////////////////////////////
		case 801:
		case 802:
		case 803:
		case 804:
			m.obj = s;
			break;
			
		// /////////////////////////////
		// default
		// /////////////////////////////
		default:
			// Commands without a case, such as 106 from sendGameResult and 810 from paidCourse,
			// still send a Message with what set but no obj or arg1.
			break;
		}
		// Sent on failure too, so the receiver can tell an error apart only by an empty obj or an
		// arg1 of -1.
		receiver.sendMessage(m);
	}

	protected void onProgressUpdate(Integer progress) {
	}

	// ////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	// call method
	// ////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	public int getUserId() {
		// cmd
		cmd = 101;

		// post string
		String postString = "cmd=101";

		// post
		execute(postString.getBytes());
		// Returns 0 whatever happens; the actual result arrives later through the Handler.
		return 0;
	}

	public int paidCourse(int user_id, int course_id) {
		// cmd
		cmd = 810;

		// post string
		String postString = "cmd=810&user_id=" + user_id + "&course_id="
				+ String.valueOf(course_id);

		// post
		execute(postString.getBytes());
		return 0;
	}

	public void putFieldUpdate() {

	}

	public int updateUserName(int userID, String userName) {
		// cmd
		cmd = 105;

		// user name is form-encoded so that '&' or '=' cannot add parameters
		String encodedName;
		try {
			// String.valueOf turns a null name into the text "null" before encoding.
			encodedName = URLEncoder.encode(String.valueOf(userName), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch falls back to
			// posting the raw name.
			encodedName = String.valueOf(userName);
		}

		// post string
		String postString = "cmd=105&user_id=" + userID + "&user_name="
				+ encodedName;
		// post
		execute(postString.getBytes());
		return 0;
	}

	public int testUserId(int userId) {
		// cmd
		cmd = 102;

		// post string
		String postString = "cmd=102&user_id=" + String.valueOf(userId);

		// post
		execute(postString.getBytes());
		return 0;
	}

	public int getCourse(int id) {
		// cmd
		cmd = 512;

		// post string
		String postString = "cmd=512&id=" + String.valueOf(id);

		// post
		execute(postString.getBytes());
		return 0;
	}

	public int getPaths(int id) {
		// cmd
		cmd = 515;

		// post string
		String postString = "cmd=515&id=" + String.valueOf(id);

		// post
		execute(postString.getBytes());
		return 0;
	}

	public int sendGameResult(int user_id, int course, int result, int score) {
		// cmd
		cmd = 106;
		// post string
		String postString = "cmd=106&user_id=" + String.valueOf(user_id)
				+ "&course=" + course + "&result=" + result + "&score=" + score;
		// post
		execute(postString.getBytes());
		return 0;
	}

	public int putExp(int user_id, int exp) {
		// cmd
		cmd = 103;

		// post string
		String postString = "cmd=103&user_id=" + user_id + "&exp=" + exp;
		// Logs the full request body, user id included, under the tag tw1.
		Log.d("tw1", "com data=" + postString);
		// post
		execute(postString.getBytes());
		return 0;
	}

	public int getUser(int user_id) {
		// cmd
		cmd = 104;
		// post string
		String postString = "cmd=104&user_id=" + user_id;
		// post
		execute(postString.getBytes());
		return 0;
	}

	/**
	 * Shares command 512 with getCourse but sends the field parameter instead of id, so the
	 * receiver cannot tell the two replies apart by what.
	 */
	public int getStaticObjectListByFieldId(int field_id) {
		// cmd
		cmd = 512;

		// post string
		String postString = "cmd=512&field=" + String.valueOf(field_id);

		// post
		execute(postString.getBytes());
		return 0;
	}

	public int getPrivateRanking(int user_id) {
		// cmd
		cmd = 801;
		// post string
		String postString = "cmd=801&user_id=" + String.valueOf(user_id);
		// post
		execute(postString.getBytes());
		return 0;
	}

	public int getWorldRanking() {
		// cmd
		cmd = 802;
		// post string
		String postString = "cmd=802";
		// post
		execute(postString.getBytes());
		return 0;
	}

	public int getPrivateCourseRanking(int user_id, int course_id) {
		// cmd
		cmd = 803;
		// post string
		String postString = "cmd=803&user_id=" + String.valueOf(user_id)
				+ "&course_id=" + String.valueOf(course_id);
		// post
		execute(postString.getBytes());
		return 0;
	}

	public int getWorldCourseRanking(int course_id) {
		// cmd
		cmd = 804;
		// post string
		String postString = "cmd=804&course_id=" + String.valueOf(course_id);
		// post
		execute(postString.getBytes());
		return 0;
	}

	// ////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	// inter method
	// ////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////

	public String httpPost(byte[] postData) {
		// Posts the body to baseUrl and returns the reply's lines joined with no separator, e.g.
		// lines "a" and "b" give "ab". Any exception, including a cancellation noticed while
		// reading, ends in "".
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		BufferedReader reader = null;
		OutputStream out = null;

		try {
			// open url
			URL url = new URL(baseUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			// setDoOutput(true) has to come before connect, since HttpURLConnection rejects it
			// once connected and the body could not be written.
			urlConnection.setDoOutput(true);
			urlConnection.connect();

			// post
			out = urlConnection.getOutputStream();
			out.write(postData);
			out.flush();
			out.close();

			// read
			in = urlConnection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuffer buffer = new StringBuffer();
			String readLine;
			while (((readLine = reader.readLine()) != null)) {
				// Cancellation is checked once per line, so cancel stops the read at the next line
				// and the throw leads to the "" result.
				if (isCancelled()) {
					throw new Exception("user http stop");
				}
				buffer.append(readLine);
			}
			in.close();
			reader.close();
			urlConnection.disconnect();

			return buffer.toString();
		} catch (Exception e) {
		}

		// error: release what was opened
		if (urlConnection != null)
			try {
				urlConnection.disconnect();
			} catch (Exception exce) {
				return "";
			}
		if (in != null)
			try {
				in.close();
			} catch (Exception exce) {
				return "";
			}
		if (reader != null)
			try {
				reader.close();
			} catch (Exception exce) {
				return "";
			}
		if (out != null)
			try {
				out.close();
			} catch (Exception exce) {
				return "";
			}

		return "";
	}
}
