package com.welrinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrinor.util.PostToJson;
import com.welrinor.util.StaticString;
import com.welrinor.util.User;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/** What the tests share: the stand-in server's address, waiting for the app's threads, a signed-in company. */
public class TestApp {
	public static final String SERVER = "http://203.0.113.10:1118/";
	private static int seq = (int) (System.nanoTime() % 100000);

	static {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				try (Socket s = new Socket("127.0.0.1", Integer.getInteger("stub.port"))) {
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	/** A form post to the stand-in, as the app and the staff members' app send them. */
	public static String post(String path, String... kv) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			params.put(kv[i], kv[i + 1]);
		return PostToJson.sendPostRequest(path.startsWith("http") ? path : SERVER + path, params, "UTF-8");
	}

	/** Runs the steps with the network lost: each request's connection is dropped before any answer. */
	public static void offline(Callable<?> steps) throws Exception {
		try (ServerSocket lost = new ServerSocket(0)) {
			new Thread(() -> {
				try {
					while (true)
						lost.accept().close();
				} catch (Exception e) { // closed: the network is back
				}
			}).start();
			System.setProperty("http.proxyPort", "" + lost.getLocalPort());
			steps.call();
		} finally {
			System.setProperty("http.proxyPort", System.getProperty("stub.port"));
		}
	}

	public static String unique(String prefix) {
		return prefix + (++seq) + System.currentTimeMillis() % 100000;
	}

	/** Runs the main looper until the condition holds: the app's threads post their results to it. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out");
				if (Looper.myLooper() == Looper.getMainLooper())
					shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			if (Looper.myLooper() == Looper.getMainLooper())
				shadowOf(Looper.getMainLooper()).idle();
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A new account with its own company, signed in as LoginActivity signs in. */
	public static User signIn() throws Exception {
		String name = unique("u");
		post("Staff.ashx", "sql", "1", "username", name, "password", "123456");
		JSONObject o = new org.json.JSONArray(post("Staff.ashx", "sql", "2", "username", name, "password", "123456")).getJSONObject(0);
		String belong = post("Belong.ashx", "sql", "1", "Name", name + "公司", "RegName", name, "Intro", "", "UserID", o.getString("ID"));
		StaticString.user = new User(o.getInt("ID"), name, "123456", o.getString("state"), belong, o.getString("name"),
				o.getString("sex"), o.getString("birthday"), o.getString("birthplace"), o.getString("PositionID"),
				o.getString("phone"), o.getString("address"), o.getString("portrait"), o.getString("intro"),
				o.getString("state"), o.getString("DepartmentID"));
		return StaticString.user;
	}

	/** The texts a person sees on the screen. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The view showing that text, as a person finds a button by its label. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
