/*
 * Drives the account, company, main-menu, settings, news-browser and notepad screens under
 * Robolectric against a running server, and checks both what the screens show and what the server
 * then stores. Each test builds its activities by hand: `open` takes the intent an activity
 * started last and builds that target with it, and `click` taps a view found by its text. Server
 * rows are read back through `row` or direct posts. Login state shared between tests lives in the
 * "loginsch" preferences, `StaticString.user` and `MainActivity.isExit`, so tests that change them
 * restore or overwrite them.
 */
package com.welrinor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrinor.TestApp;
import com.welrinor.general38.CompanyActivity;
import com.welrinor.security.SecondService;
import com.welrinor.show.ShowCompanyActivity;
import com.welrinor.show.ShowPersonActivity;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;
import com.welrinor.util.UpdateApkUtils;
import com.welrinor.util.User;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up, log in, the company, the main menu, system settings, the news browser, the notepad. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Version records are published with "sql" "1" and deleted by ID with "sql" "4";
	 * `UpdateApkUtils` reads the same records.
	 */
	static final String VERSIONS = "http://203.0.113.10:8001/TongYong/SystemConfig.aspx";

	@Test
	public void signUpMakesAnAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "注册");
		RegActivity reg = open(login, RegActivity.class);
		String name = TestApp.unique("reg");
		TestApp.type(reg, R.id.reg_et_username, name);
		TestApp.type(reg, R.id.reg_et_password, "pw1");
		TestApp.type(reg, R.id.reg_et_confirm, "pw1");
		click(reg, "注册");
		// Both the dialog's presence and its message are checked, so an earlier unrelated dialog
		// does not satisfy the condition.
		TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "注册成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Closing the success dialog with its negative button is what finishes the sign-up screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestApp.waitFor(() -> reg.isFinishing());
		// The new account must accept its password in a real login query, not merely exist.
		assertEquals(name, row(name, "pw1").getString("username"));
	}

	@Test
	public void formsRefuseEmptyOrUnequalEntriesAndAWrongPassword() throws Exception {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		click(reg, "注册");
		assertEquals("以上内容不能为空", ShadowToast.getTextOfLatestToast());
		TestApp.type(reg, R.id.reg_et_username, TestApp.unique("reg"));
		TestApp.type(reg, R.id.reg_et_password, "a");
		TestApp.type(reg, R.id.reg_et_confirm, "b");
		click(reg, "注册");
		assertEquals("两次密码输入不一致,请检查后重新输入", ShadowToast.getTextOfLatestToast());

		// The empty-field toast comes before any server call, so it can be checked right after the
		// click.
		LoginActivity login = loginForm();
		click(login, "登录");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		TestApp.type(login, R.id.user, TestApp.signIn().getUser());
		TestApp.type(login, R.id.pswd, "wrong");
		click(login, "登录");
		// A failed login finishes this screen and starts a fresh login screen in its place, with
		// the stored password blanked to "".
		TestApp.waitFor(() -> login.isFinishing());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs().getString("password", null));
	}

	@Test
	public void logInOpensTheMainMenuAndTheNextStartLogsInByItself() throws Exception {
		User user = TestApp.signIn();
		LoginActivity login = logIn(user.getUser(), "123456");
		open(login, MainActivity.class);
		assertEquals(user.getUser(), prefs().getString("username", null));

		// A second login screen is built without typing, so the following start can come only from
		// the username and password saved by the first login.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestApp.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		open(again, MainActivity.class);
	}

	@Test
	public void newAccountCreatesItsCompanyThenOpensTheMainMenu() throws Exception {
		String name = TestApp.unique("boss");
		// The account is posted without a BelongID, which sends the login to the company screen
		// instead of the main menu.
		TestApp.post("Staff.ashx", "sql", "1", "username", name, "password", "pw");
		CompanyActivity company = open(logIn(name, "pw"), CompanyActivity.class);
		TestApp.type(company, com.welrinor.general38.R.id.companyname, name + "公司");
		click(company, "确定");
		TestApp.waitFor(() -> shadowOf(company).peekNextStartedActivity() != null);
		open(company, MainActivity.class);
		// The company made on screen must now be linked to the account's row, to the in-memory
		// user and to a stored company name.
		String belong = row(name, "pw").getString("BelongID");
		assertEquals(belong, StaticString.user.getBeLong());
		assertEquals(name + "公司", new JSONArray(TestApp.post("Belong.ashx", "sql", "2", "ID", belong)).getJSONObject(0).getString("Name"));
	}

	@Test
	public void mainMenuStartsTheServiceAndEveryEntryOpensItsScreen() throws Exception {
		TestApp.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(SecondService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// Each pair holds a menu label and its target class; a class without a "com." prefix lives
		// under com.welrinor, so "general38.FileActivity" is checked as
		// "com.welrinor.general38.FileActivity". Two labels lead to the same screen in both the
		// attendance and settings cases.
		String[][] entries = { { "考勤管理", "general38.AttendanceActivity" }, { "发布公告", "general38.NoticeActivity" },
				{ "即时通讯", "com.easemob.chatuidemo.activity.MainActivity" }, { "用户管理", "general38.UserActivity" },
				{ "人员管理", "general38.PersonalActivity" }, { "新闻热点", "main.GovActivity" },
				{ "文件审批", "general38.FileActivity" }, { "事件管理", "event.EventListActivity" },
				{ "安全求助", "security.SecListActivity" }, { "案件审理", "police.YuShenActivity" },
				{ "员工管理", "general38.StaffActivity" }, { "部门设置", "general38.PartActivity" },
				{ "职位管理", "general38.JobActivity" }, { "考勤统计", "general38.AttendanceActivity" },
				{ "用户中心", "general38.UserActivity" }, { "系统设置", "main.SystemSetActivity" },
				{ "设置", "main.SystemSetActivity" } };
		for (String[] e : entries) {
			click(main, e[0]);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(e[0], e[1].startsWith("com.") ? e[1] : "com.welrinor." + e[1], intent.getComponent().getClassName());
			// Resolving the intent shows the target is declared in the manifest, not only named in
			// code.
			assertNotNull(e[0], main.getPackageManager().resolveActivity(intent, 0));
		}
	}

	@Test
	public void notepadStartsWhenInstalledElseSaysItsApkIsMissing() throws Exception {
		TestApp.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, "记事本");
		// With no notepad package present, the tap yields a toast naming the missing apk.
		assertEquals("未找到安装包notes.apk，无法安装该程序", ShadowToast.getTextOfLatestToast());

		ComponentName notes = new ComponentName("com.welrinor.tong.notepad", "com.welrinor.tong.notepad.Main");
		PackageInfo info = new PackageInfo();
		info.packageName = notes.getPackageName();
		shadowOf(main.getPackageManager()).installPackage(info);
		// The package alone is not enough: it also needs an activity with a MAIN/LAUNCHER filter
		// before the menu can start it.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(notes);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(notes, launcher);
		click(main, "记事本");
		assertEquals(notes, shadowOf(main).getNextStartedActivity().getComponent());
	}

	@Test
	public void accountInfoIsSavedAndTheLoginKept() throws Exception {
		User user = TestApp.signIn();
		ShowPersonActivity person = open(settings("账户设置"), ShowPersonActivity.class);
		TestApp.type(person, R.id.em_name, "李四");
		((Spinner) person.findViewById(R.id.em_sex)).setSelection(1);
		person.findViewById(R.id.em_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May and the stored date reads
		// "1990-05-06 00:00:00".
		picker.updateDate(1990, 4, 6);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> true);
		click(person, "确定");
		TestApp.waitFor(() -> person.isFinishing());
		JSONObject row = row(user.getUser(), "123456");
		// Spinner position 1 is stored as sex "1", and the name and birthday go into the same row.
		assertEquals("李四|1|1990-05-06 00:00:00", row.getString("name") + "|" + row.getString("sex") + "|" + row.getString("birthday"));
		assertEquals("李四", StaticString.user.getName());
		// Saving the profile must not change the logged-in username or password kept in memory.
		assertEquals(user.getUser() + "/123456", StaticString.user.getUser() + "/" + StaticString.user.getPasswd());
	}

	@Test
	public void passwordChangeRefusesAWrongOldOneThenAsksForANewLogin() throws Exception {
		User user = TestApp.signIn();
		SystemSetActivity set = settings("修改密码");
		Intent asked = shadowOf(set).peekNextStartedActivity();
		EditPsdActivity edit = open(set, EditPsdActivity.class);
		TestApp.type(edit, R.id.oldpsd, "nope");
		TestApp.type(edit, R.id.newpsd, "654321");
		click(edit, "确定");
		assertEquals("旧密码输入有误,请重新输入", ShadowToast.getTextOfLatestToast());
		TestApp.type(edit, R.id.oldpsd, "123456");
		TestApp.type(edit, R.id.newpsd, "654321");
		click(edit, "确定");
		TestApp.waitFor(() -> edit.isFinishing());
		// The account is found under the new password with an unchanged ID, so the password was
		// changed in place.
		assertEquals(user.getID(), row(user.getUser(), "654321").getInt("ID"));
		// The settings screen reacts to the edit screen's result by starting a new login.
		shadowOf(set).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		open(set, LoginActivity.class);
	}

	@Test
	public void companyInfoLoadsAndUpdates() throws Exception {
		User user = TestApp.signIn();
		ShowCompanyActivity company = open(settings("本单位设置"), ShowCompanyActivity.class);
		TextView name = (TextView) company.findViewById(R.id.companyname);
		// The screen fills the name in later from the server; the test account's company is named
		// after its username.
		TestApp.waitFor(() -> name.getText().toString().equals(user.getUser() + "公司"));
		name.setText("新公司");
		click(company, "确定");
		TestApp.waitFor(() -> company.isFinishing());
		assertEquals("新公司", new JSONArray(TestApp.post("Belong.ashx", "sql", "2", "ID", user.getBeLong())).getJSONObject(0).getString("Name"));
		// Without a server connection, loading must end with the failure toast and the progress
		// dialog closed.
		TestApp.offline(() -> {
			open(settings("本单位设置"), ShowCompanyActivity.class);
			TestApp.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
			return null;
		});
	}

	@Test
	public void versionCheckSaysNewestWhenNoneIsPublished() throws Exception {
		TestApp.signIn();
		settings("版本升级");
		TestApp.waitFor(() -> "当前软件为最新版本!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void publishedVersionIsDownloadedWithProgressAndCheckedBeforeInstall() throws Exception {
		TestApp.signIn();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// A 30 KiB zero-filled file is placed where the server serves "apk/…" paths; a unique name
		// keeps runs apart.
		File apk = new File("target/serverdata/apk/" + TestApp.unique("app") + ".apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[30 * 1024]);
		// The record uses the app's own package and version "99.0"; its returned ID is deleted in
		// `finally`, so the version check in other tests finds nothing published.
		String id = TestApp.post(VERSIONS, "sql", "1", "names", pkg, "keyValue", "99.0", "Path", "apk/" + apk.getName());
		try {
			SystemSetActivity set = settings("版本升级");
			TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog d = ShadowDialog.getLatestDialog();
			TextView tip = (TextView) d.findViewById(R.id.repair_tip);
			d.findViewById(R.id.repair_ok).performClick();
			Set<String> seen = new LinkedHashSet<String>();
			// The main looper is run one task at a time for up to 20 seconds, and the tip is read
			// after each step. Running it to idle in one go could skip every intermediate progress
			// text.
			long end = System.currentTimeMillis() + 20000;
			while (!tip.getText().toString().contains("升级成功完成") && System.currentTimeMillis() < end) {
				if (!shadowOf(Looper.getMainLooper()).isIdle())
					shadowOf(Looper.getMainLooper()).runOneTask();
				else
					Thread.sleep(20);
				seen.add(tip.getText().toString());
			}
			// At least one seen text must match the progress pattern, for example
			// "下载进度：12KB/30KB"; on failure the message lists all texts seen.
			assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.matches("下载进度：\\d+KB/30KB")));
			assertEquals(" 升级成功完成！", tip.getText().toString());
			File got = new File(Environment.getExternalStorageDirectory(), pkg + ".apk");
			// The download lands in external storage as "<package>.apk", byte for byte the 30720
			// bytes served.
			assertEquals(30 * 1024, got.length());
			click(d.getWindow().getDecorView(), "安装");
			// A zero-filled file carries no valid signature, so installing is refused with a toast
			// and no installer is started.
			assertEquals("安装包签名校验失败", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(set).getNextStartedActivity());
		} finally {
			TestApp.post(VERSIONS, "sql", "4", "ID", id);
		}
	}

	@Test
	public void versionReplyGivesTheApkAddressOnlyForANewerVersion() throws Exception {
		String pkg = TestApp.unique("com.example.p");
		TestApp.post(VERSIONS, "sql", "1", "names", pkg, "keyValue", "2.1", "Path", "apk/notes-2.1.apk");
		// An installed "2.0" below the published "2.1" gets the server address joined with the
		// record's Path; an equal version gets "".
		assertEquals("http://203.0.113.10:8001/apk/notes-2.1.apk", UpdateApkUtils.downloadApkPath(pkg, "2.0"));
		assertEquals("", UpdateApkUtils.downloadApkPath(pkg, "2.1"));
	}

	@Test
	public void helpShowsItsPagesOneAfterAnother() throws Exception {
		TestApp.signIn();
		HelpActivity help = open(settings("帮助"), HelpActivity.class);
		ImageView page = (ImageView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		// There is one tap per help image, and every page must show a drawable before it. The
		// screen finishes only after the last tap.
		for (int i = 0; i < com.dornevel.ImgNames.imageUrls.length; i++) {
			assertNotNull(page.getDrawable());
			assertFalse(help.isFinishing());
			page.performClick();
		}
		assertTrue(help.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutForgetsThePasswordAndReturnsToLogin() throws Exception {
		TestApp.signIn();
		// A password is seeded first so that blanking it on logout can be observed.
		prefs().edit().putString("password", "123456").commit();
		SystemSetActivity set = settings("退出当前账号");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> set.isFinishing());
		assertEquals("", prefs().getString("password", null));
		assertTrue(MainActivity.isExit);
		open(set, LoginActivity.class);
		// `isExit` is static and set by logout, so it is reset here to keep later tests
		// unaffected.
		MainActivity.isExit = false;
	}

	@Test
	public void newsBrowserBrowsesKeepsFavouritesAndAHomePage() throws Exception {
		GovActivity gov = Robolectric.buildActivity(GovActivity.class).setup().get();
		WebView web = (WebView) gov.findViewById(R.id.wv);
		// The page loaded on start must be the default site; each visit is pushed into the
		// shadow's history so back and forward have entries.
		visited(web, "http://www.gov.cn");
		TestApp.type(gov, R.id.et, "www.example.com");
		click(gov, "前往");
		visited(web, "http://www.example.com");
		click(gov, "后退");
		assertEquals("http://www.gov.cn", web.getUrl());
		click(gov, "前进");
		assertEquals("http://www.example.com", web.getUrl());
		click(gov, "收藏");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		click(gov, "设为首页");
		// A fresh browser starts on the page just set as home, read from stored preferences.
		WebView next = (WebView) Robolectric.buildActivity(GovActivity.class).setup().get().findViewById(R.id.wv);
		assertEquals("http://www.example.com", next.getUrl());

		// Going back first puts the browser on another page, so the favourite clicked in the list
		// must load it again.
		click(gov, "后退");
		click(gov, "收藏夹");
		Intent asked = shadowOf(gov).peekNextStartedActivity();
		LookCollectActivity look = open(gov, LookCollectActivity.class);
		ListView list = (ListView) look.findViewById(R.id.lv);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		// The list's result goes back to the browser, which loads the chosen favourite.
		shadowOf(gov).receiveResult(asked, shadowOf(look).getResultCode(), shadowOf(look).getResultIntent());
		assertEquals("http://www.example.com", web.getUrl());

		LookCollectActivity again = Robolectric.buildActivity(LookCollectActivity.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.lv);
		// a long press as a finger makes it: held past the long-press time, then lifted
		View row = list2.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		list2.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
		// Advancing the clock by one second takes the press past the long-press timeout before the
		// finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list2.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
		assertFalse(again.isFinishing());
		// The first item of the long-press menu deletes the favourite, leaving the empty-list text
		// and an empty stored set.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("暂无数据", ((TextView) again.findViewById(R.id.tv)).getText().toString());
		assertEquals(0, gov.getSharedPreferences("sp", Context.MODE_PRIVATE).getStringSet("set", null).size());
		String favourite = GovActivity.SEP + "http://www.example.com";
		// The file is read directly so the check covers what was written to disk, not only the
		// in-memory preferences.
		assertFalse(storedFavourites(gov).contains(favourite));

		GovActivity later = Robolectric.buildActivity(GovActivity.class).setup().get();
		click(later, "收藏");
		// Favouriting on a new browser writes the same SEP-prefixed entry back to the file.
		assertTrue(storedFavourites(gov).contains(favourite));
		TestApp.type(later, R.id.et, "https://www.example.org");
		click(later, "前往");
		assertEquals("https://www.example.org", shadowOf((WebView) later.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	/** The news browser's preferences as written to their file. */
	private static String storedFavourites(Context context) throws Exception {
		// Reads the raw XML of the "sp" preferences from the app's data directory.
		return new String(Files.readAllBytes(new File(context.getDataDir(), "shared_prefs/sp.xml").toPath()), "UTF-8");
	}

	/** The page the browser loaded last, which the web engine keeps in its history. */
	private static void visited(WebView web, String url) {
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(url);
	}

	/**
	 * The login screen keeps the saved username and password in these preferences.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginsch", Context.MODE_PRIVATE);
	}

	/** The account's row, as the server gives it to a login. */
	private static JSONObject row(String user, String password) throws Exception {
		return new JSONArray(TestApp.post("Staff.ashx", "sql", "2", "username", user, "password", password)).getJSONObject(0);
	}

	/** The login form once its welcome note is closed, as a person sees it. */
	private static LoginActivity loginForm() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The welcome note is a popup created after setup, so its button is searched in the
		// popup's own content view, not the activity window.
		TestApp.waitFor(() -> login.menuWindow != null);
		click(login.menuWindow.getContentView(), "知道了");
		return login;
	}

	/** Logs in through the form; returns once the login has opened its next screen and finished. */
	static LoginActivity logIn(String user, String password) {
		LoginActivity login = loginForm();
		TestApp.type(login, R.id.user, user);
		TestApp.type(login, R.id.pswd, password);
		click(login, "登录");
		// Both conditions are needed: a login that fails also finishes, but only a successful one
		// has started a next screen by then.
		TestApp.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && login.isFinishing());
		return login;
	}

	/** The system settings screen after a tap on one of its entries. */
	private static SystemSetActivity settings(String entry) {
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		click(set, entry);
		return set;
	}

	/** Opens the screen the activity started last, checking it is the expected one. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// This consumes the started intent, so each call checks a newer start; building with the
		// same intent passes its extras on.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	static void click(View root, String text) {
		// `assertNotNull` carries the label as its message, so a missing view names the text that
		// was not found.
		View v = TestApp.find(root, text);
		assertNotNull(text, v);
		v.performClick();
	}
}
