package com.welrinor.police;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.welrinor.TestApp;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Police case records. The forms' JavaScript cannot run here: the test plays the page, doing
 * what each form's script (src/main/assets) does when the Java loads a javascript: call, with the
 * values a filled form gives, and calls the SetField methods the page would call.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseRecordTest {
	private Object setField;
	private String form; // the form's HTML
	private final Set<String> ids = new HashSet<>(); // the form's elements
	private final Map<String, String> dom = new HashMap<>(); // id → value typed (a div's innerHTML)
	private final List<String> scripts = new ArrayList<>(); // javascript: calls the Java made, not yet run
	private final List<String> sent = new ArrayList<>(); // the values the page handed to SetField

	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void newRecordFromTheFormIsPreviewedAndSaved() throws Exception {
		YuShenActivity list = Robolectric.buildActivity(YuShenActivity.class).setup().get();
		String name = TestApp.unique("询问");
		Intent started = newRecord(list, 0, name);
		YuShenTMActivity tm = Robolectric.buildActivity(YuShenTMActivity.class, started).setup().get();
		openPage(tm);
		assertTrue(ids.containsAll(Arrays.asList("muban7", "muban_11")));
		dom.put("muban0", "张某盗窃案");
		dom.put("muban_0", "赵某");

		File templates = new File(Environment.getExternalStorageDirectory(), "预审谈话模板");
		TestApp.waitFor(() -> templates.list() != null && templates.list().length == 6
				&& Arrays.stream(templates.listFiles()).allMatch(f -> f.length() > 0));
		js("daoruMuban");
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(Arrays.asList(shadowOf(choose).getItems()).indexOf("询（讯）问笔录谈话模板.txt"));
		pump();
		assertEquals("询（讯）问笔录谈话模板", dom.get("muban_title"));
		assertTrue(dom.get("muban_con").startsWith("问：我们是××公安局××派出所的民警（出示工作证件）"));

		dom.put("one", "");
		js("ShouXie", 1);
		assertEquals("请先填写记录人的姓名", ShadowToast.getTextOfLatestToast());
		dom.put("one", "李记录");
		dom.put("two", "王谈话");
		for (int i = 1; i <= 2; i++) {
			js("ShouXie", i);
			AlertDialog pad = ShadowAlertDialog.getLatestAlertDialog();
			View writeView = ((ViewGroup) shadowOf(pad).getView()).getChildAt(0);
			writeView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
			writeView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
			writeView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 60, 0));
			pad.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			pump();
			assertEquals("录入成功", ShadowToast.getTextOfLatestToast());
		}
		File signatures = new File(Environment.getExternalStorageDirectory(), "签名库/" + name);
		assertEquals(new File(signatures, "李记录.jpg").getPath(), dom.get("one_img"));
		assertEquals(new File(signatures, "王谈话.jpg").getPath(), dom.get("two_img"));
		assertTrue(new File(dom.get("one_img")).length() > 0 && new File(dom.get("two_img")).length() > 0);

		String page = previewAndSave(tm);
		for (String s : new String[] { "询问笔录", "张某盗窃案", "赵某", "询（讯）问笔录谈话模板", "问：我们是××公安局", "李记录", "王谈话" })
			assertTrue(s, page.contains(s));

		Files.write(new File(templates, "补充问话.txt").toPath(), "问：你说的'老地方'是指哪里？\r\n答：<城东>仓库。".getBytes("UTF-8"));
		js("daoruMuban"); // its quotes and brackets are text of the page
		choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(Arrays.asList(shadowOf(choose).getItems()).indexOf("补充问话.txt"));
		pump();
		assertEquals("问：你说的'老地方'是指哪里？\n答：<城东>仓库。", Html.fromHtml(dom.get("muban_con"), 0).toString());

		js("finish");
		assertTrue(tm.isFinishing());
		shadowOf(list).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertTrue(listed(list).contains(name));
	}

	/** Recording on: a new record starts it. The card then taken out: the preview fails, without a crash. */
	@Test
	public void newRecordWhileRecordingAndPreviewWithoutCard() throws Exception {
		YuShenActivity.isRecord = true;
		try {
			Intent started = newRecord(Robolectric.buildActivity(YuShenActivity.class).setup().get(), 1, TestApp.unique("录音"));
			assertEquals("开启录音", ShadowToast.getTextOfLatestToast());
			YuShenTMActivity tm = Robolectric.buildActivity(YuShenTMActivity.class, started).setup().get();
			openPage(tm);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			shadowOf(tm).clearNextStartedActivities();
			js("preview");
			assertEquals("预览失败", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(tm).getNextStartedActivity());
		} finally {
			YuShenActivity.isRecord = false;
		}
	}

	@Test
	public void archiveOpensAndDeletesARecord() throws Exception {
		String name = TestApp.unique("档案");
		File record = saveRecord(name);
		YuShenActivity list = Robolectric.buildActivity(YuShenActivity.class).setup().get();
		clickRecord(list, name, 0);
		Intent look = shadowOf(list).getNextStartedActivity();
		LookActivity la = Robolectric.buildActivity(LookActivity.class, look).setup().get();
		assertEquals("file://" + record.getPath(), shadowOf((WebView) la.findViewById(R.id.webId)).getLastLoadedUrl());

		clickRecord(list, name, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pump();
		assertFalse(record.exists());
		assertFalse(listed(list).contains(name));
	}

	@Test
	public void uploadedRecordIsListedOnTheNetTabAndOpens() throws Exception {
		TestApp.signIn();
		String name = TestApp.unique("上传");
		File record = saveRecord(name);
		YuShenActivity list = Robolectric.buildActivity(YuShenActivity.class).setup().get();
		clickRecord(list, name, 1);
		TestApp.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		ListView lv = (ListView) list.findViewById(R.id.lv);
		Adapter local = lv.getAdapter();
		list.findViewById(R.id.net).performClick();
		TestApp.waitFor(() -> lv.getAdapter() != local);
		assertEquals(Arrays.asList(name), listed(list));
		lv.performItemClick(null, 0, 0);
		String url = shadowOf(list).getNextStartedActivity().getStringExtra("url");
		assertTrue(url, url.startsWith(TestApp.SERVER + "UpLoadHTML/" + StaticString.user.getBeLong() + "/"
				+ StaticString.user.getID() + "/"));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(record.toPath()), in.readAllBytes());
		}
	}

	/** moyus2/moyus3/moyus4 split each kind's values for PreViewHtm: every value the form gives reaches the saved page. */
	@Test
	public void everyKindsPreviewHoldsAllTheFormsValues() throws Exception {
		for (int kind : new int[] { 1, 2, 3, 4, 5, 0 }) { // 0 last: the kinds before must not change its labels
			ids.clear();
			dom.clear();
			sent.clear();
			YuShenTMActivity tm = Robolectric.buildActivity(YuShenTMActivity.class, new Intent()
					.putExtra("flag", kind).putExtra("name", TestApp.unique("k" + kind))).setup().get();
			openPage(tm);
			String page = previewAndSave(tm);
			assertTrue(sent.size() > 5);
			for (String v : sent)
				assertTrue("kind " + kind + " lost " + v, page.contains(v));
		}
	}

	/** A taken name is refused; a name leading out of 预审档案 is not saved. */
	@Test
	public void recordNamesStayUniqueAndInsideTheArchive() throws Exception {
		String name = TestApp.unique("同名");
		saveRecord(name);
		YuShenActivity list = Robolectric.buildActivity(YuShenActivity.class).setup().get();
		assertNull(newRecord(list, 1, name));
		assertEquals("文件已存在，请重新命名", ShadowToast.getTextOfLatestToast());

		String outside = TestApp.unique("外");
		saveRecord("../" + outside);
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), outside + ".html").exists());
	}

	// 新建 → a kind → a name → 确定; the intent YuShenActivity starts (null when it starts none)
	private Intent newRecord(YuShenActivity list, int kind, String name) {
		list.findViewById(R.id.title_right).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
		AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(naming).getView()).setText(name);
		naming.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		return started == null ? null : started.intent;
	}

	// A record as YuShenCon saves a previewed page (extras path and name, as the preview hands them on)
	private File saveRecord(String name) throws Exception {
		File temp = File.createTempFile("temp", ".html");
		try (FileOutputStream out = new FileOutputStream(temp)) {
			out.write(("<html><body>" + name + "</body></html>").getBytes("GB2312"));
		}
		Robolectric.buildActivity(YuShenCon.class, new Intent().putExtra("path", temp.getPath()).putExtra("name", name))
				.setup();
		return new File(Environment.getExternalStorageDirectory(), "预审档案/" + name + ".html");
	}

	private void clickRecord(YuShenActivity list, String name, int action) {
		((ListView) list.findViewById(R.id.lv)).performItemClick(null, listed(list).indexOf(name), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	private List<String> listed(YuShenActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.lv);
		List<String> out = new ArrayList<>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			out.add(String.valueOf(lv.getAdapter().getItem(i)));
		return out;
	}

	// preview → the page's callbacks → YuShenCon; the page it saved in 预审档案
	private String previewAndSave(YuShenTMActivity tm) throws Exception {
		js("preview");
		Intent show = shadowOf(tm).getNextStartedActivity();
		YuShenCon con = Robolectric.buildActivity(YuShenCon.class, show).setup().get();
		assertEquals("file://" + show.getStringExtra("path"),
				shadowOf((WebView) con.findViewById(R.id.webId)).getLastLoadedUrl());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStorageDirectory(), "预审档案/" + show.getStringExtra("name") + ".html");
		return new String(Files.readAllBytes(saved.toPath()), "GB2312");
	}

	// The page the activity loaded: its form, its SetField, and its onload
	private void openPage(Activity a) throws Exception {
		WebView wv = (WebView) a.findViewById(R.id.webId);
		String asset = shadowOf(wv).getLastLoadedUrl().replace("file:///android_asset/", "");
		try (InputStream in = a.getAssets().open(asset)) {
			form = new String(in.readAllBytes(), "UTF-8");
		}
		for (Matcher m = Pattern.compile("id=\"(\\w+)\"").matcher(form); m.find();)
			ids.add(m.group(1));
		setField = shadowOf(wv).getJavascriptInterface("SetField");
		wv.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				scripts.add(url);
			}
		});
		shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
		if (form.contains("onload=\"window.SetField.insertTxt()\""))
			js("insertTxt");
	}

	// A button or callback of the page calling SetField, then the page running what the Java asks of it
	private void js(String method, Object... args) throws Exception {
		for (Method m : setField.getClass().getDeclaredMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				try {
					m.invoke(setField, args);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
				pump();
				return;
			}
		fail("SetField has no " + method);
	}

	private void pump() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		while (!scripts.isEmpty())
			run(scripts.remove(0));
	}

	// What the form's script does for each javascript: call the Java makes
	private void run(String url) throws Exception {
		Matcher m = Pattern.compile("javascript:(?:window\\.SetField\\.)?(\\w+)\\((.*)\\)", Pattern.DOTALL).matcher(url);
		Matcher img = Pattern.compile("javascript:document.getElementById\\(\"(\\w+)\"\\)\\.src=\"(.*)\"").matcher(url);
		if (img.matches())
			dom.put(img.group(1), img.group(2));
		if (!m.matches())
			return;
		String fn = m.group(1), arg = m.group(2);
		List<String> q = new ArrayList<>();
		for (Matcher s = Pattern.compile("'([^']*)'").matcher(arg); s.find();)
			q.add(s.group(1));
		int n = arg.matches("\\d+") ? Integer.parseInt(arg) : 8;
		if (fn.startsWith("insertRow")) {
			String p = fn.equals("insertRow") ? "muban" : "muban_";
			int k = Integer.parseInt(q.get(0));
			ids.add(p + k);
			if (!q.get(2).isEmpty())
				ids.add(p + (k + 1));
		} else if (fn.equals("setmuban")) {
			JSONArray a = new JSONArray("[" + arg + "]"); // its two strings, as JavaScript reads them
			Matcher body = Pattern.compile("function setmuban\\(t,c\\)\\{(.*)\\}").matcher(form);
			body.find();
			for (Matcher s = Pattern.compile("\\$\\('(\\w+)'\\)\\.\\w+=([tc])").matcher(body.group(1)); s.find();)
				dom.put(s.group(1), a.getString(s.group(2).equals("t") ? 0 : 1));
		} else if (fn.equals("getvalues1")) {
			js("moyus2", join(list("F") != null ? list("F") : numbered("muban", n), n));
		} else if (fn.equals("getvalues2")) {
			js("moyus", join(numbered("muban_", 12), 12));
		} else if (fn.equals("getvalues")) {
			js("moyus4", join(list("X"), n));
		} else if (fn.equals("gettitles1")) {
			js("moyus3", join(list("D"), n));
		} else if (fn.equals("gettitles") && form.contains("getTitle2(")) {
			js("getTitle2", value("muban_title", false), value("muban_con", false), value("one", false), value("two", false));
		} else if (fn.equals("gettitles")) {
			js("getTitle", value("muban_title", false), value("muban_con", false));
		} else if (fn.equals("toastShouxie")) {
			Matcher id = Pattern.compile("getElementById\\(\"(\\w+)\"\\)").matcher(arg);
			id.find();
			js("toastShouxie", Integer.parseInt(arg.substring(0, 1)), value(id.group(1), false));
		}
	}

	private List<String> list(String var) {
		Matcher m = Pattern.compile("var " + var + "=\\[([^\\]]*)\\]").matcher(form);
		return m.find() ? Arrays.asList(m.group(1).replaceAll("[\\s']", "").split(",")) : null;
	}

	private List<String> numbered(String prefix, int n) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < n; i++)
			out.add(prefix + i);
		return out;
	}

	// the form's join(): v() of the first n fields, comma-separated
	private String join(List<String> fields, int n) {
		assertTrue("the form has " + fields.size() + " fields, asked for " + n, n <= fields.size());
		List<String> out = new ArrayList<>();
		for (int i = 0; i < n; i++)
			out.add(value(fields.get(i), true));
		return String.join(",", out);
	}

	// A field's value (innerText of a div); a field not typed into yet gets its own value. v: the form's v()
	private String value(String id, boolean v) {
		assertTrue("the form has no element " + id, ids.contains(id));
		String s = dom.computeIfAbsent(id, k -> "「" + k + "」").replace("<br/>", "\n");
		if (v)
			s = s.replace(",", "，").isEmpty() ? " " : s.replace(",", "，");
		sent.add(s);
		return s;
	}
}
