package com.welrinor.buildreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrinor.TestApp;
import com.welrinor.event.EventActivity;
import com.welrinor.event.EventListActivity;
import com.welrinor.security.SecListActivity;
import com.welrinor.security.SecondService;
import com.welrinor.util.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Building reports, events and help requests: rows and photos the staff members' app puts in, seen and deleted here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {
	String belong, staffId;

	@Before
	public void company() throws Exception {
		belong = TestApp.signIn().getBeLong();
		staffId = TestApp.post("Staff.ashx", "sql", "1", "name", "张三", "BelongID", belong);
	}

	/** Robolectric's native BitmapFactory.decodeFile leaves an empty file at a path it cannot read: the screens try the photo names as local files first. */
	@After
	public void removeProbedPhotoNames() {
		for (int i = 0; i < 2; i++)
			new File("p" + i + ".jpg").delete();
	}

	@Test
	public void buildingReportsListWithPhotoCountsOpenAndDelete() throws Exception {
		report("Build.ashx", "李四", "三号楼外墙开裂", 60, 80);
		report("Build.ashx", "王五", "无照片");
		ActivityController<BuildActivity> list = Robolectric.buildActivity(BuildActivity.class).setup();
		TestApp.waitFor(() -> rows(list.get()).size() == 2);
		assertEquals("共有2张图片", rows(list.get()).get(0).get(2));
		assertEquals("共有0张图片", rows(list.get()).get(1).get(2));

		MainActivity report = open(list.get(), 0, MainActivity.class);
		assertEquals("李四", ((TextView) report.findViewById(R.id.name)).getText().toString());
		assertEquals("三号楼外墙开裂", ((TextView) report.findViewById(R.id.intro)).getText().toString());
		assertEquals(rows(list.get()).get(0).get(1), ((TextView) report.findViewById(R.id.time)).getText().toString());
		TestApp.waitFor(() -> photoWidths(report).equals(List.of(60, 80)));

		delete(report);
		list.pause().resume();
		TestApp.waitFor(() -> rows(list.get()).size() == 1 && rows(list.get()).get(0).get(0).equals("王五"));
	}

	@Test
	public void eventsListOpenWithTheirPlaceAndDelete() throws Exception {
		String id = report("Event.ashx", "赵六", "路面塌陷", 70);
		TestApp.post("Event.ashx", "sql", "3", "Id", id, "Address", "长江路18号", "Latitude", "31.23", "Longitude", "121.47");
		Activity list = Robolectric.buildActivity(EventListActivity.class, fromMenu(R.id.build19)).setup().get();
		TestApp.waitFor(() -> rows(list).size() == 1);
		assertEquals(List.of("赵六", "共有1张图片"), List.of(rows(list).get(0).get(0), rows(list).get(0).get(2)));

		EventActivity event = open(list, 0, EventActivity.class);
		assertEquals("长江路18号\n(经度:121.47,\n纬度 :31.23)", ((TextView) event.findViewById(R.id.addr)).getText().toString());
		TestApp.waitFor(() -> photoWidths(event).equals(List.of(70)));

		delete(event);
		assertEquals("[]", TestApp.post("Event.ashx", "sql", "2", "Belong_Id", belong));
	}

	@Test
	public void helpRequestsListAndTheServiceNotifiesOfThem() throws Exception {
		help(belong, "钱七", "仓库起火");
		help(belong, "孙八", "有人受伤");
		help(TestApp.post("Belong.ashx", "sql", "1", "Name", TestApp.unique("别家")), "外人", "别的公司");
		Activity menu = Robolectric.buildActivity(com.welrinor.main.MainActivity.class).setup().get();
		menu.findViewById(R.id.build10).performClick();
		Activity list = Robolectric.buildActivity(SecListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		TestApp.waitFor(() -> rows(list).size() == 2);
		assertEquals(List.of("钱七", "仓库起火"), rows(list).get(0).subList(0, 2));
		assertTrue(rows(list).get(1).get(2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		Intent service = shadowOf(menu).getNextStartedService();
		Robolectric.buildService(SecondService.class, service).create().get().init(); // what its timer runs
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("您有2条安全求助信息", n.tickerText);
		assertEquals(SecListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void serviceNotifiesOnlyOfMoreRequestsThanItLastSaw() throws Exception {
		String first = help(belong, "钱七", "仓库起火");
		SecondService service = Robolectric.buildService(SecondService.class).create().get();
		service.init();
		notifications().cancelAll();
		service.init();
		assertEquals(0, shadowOf(notifications()).size());
		help(belong, "孙八", "有人受伤");
		service.init();
		assertEquals("您有1条安全求助信息", shadowOf(notifications()).getAllNotifications().get(0).tickerText);

		TestApp.post("Sec.ashx", "sql", "4", "Id", first); // one dealt with: a new one after it is news again
		service.init();
		notifications().cancelAll();
		help(belong, "周九", "电梯困人");
		service.init();
		assertEquals("您有1条安全求助信息", shadowOf(notifications()).getAllNotifications().get(0).tickerText);
	}

	/** A report as the staff app puts it in: its photos uploaded (sql 5), then the row naming them. */
	private String report(String path, String name, String intro, int... photoWidths) throws Exception {
		String photos = "";
		for (int i = 0; i < photoWidths.length; i++) {
			String photo = "p" + i + ".jpg";
			assertEquals("上传成功", upload(path + "?Uploadpath=" + belong + "/" + staffId + "/&Photo=" + photo + "&sql=5", photoWidths[i]));
			photos += photo + "_SEPARATOR_";
		}
		return TestApp.post(path, "sql", "1", "Name", name, "Intro", intro, "Photo", photos, "User_Id", staffId, "Belong_Id", belong);
	}

	private static String help(String belong, String name, String intro) throws Exception {
		return TestApp.post("Sec.ashx", "sql", "1", "Name", name, "Intro", intro, "User_Id", "1", "Belong_Id", belong);
	}

	private static Intent fromMenu(int button) {
		Activity menu = Robolectric.buildActivity(com.welrinor.main.MainActivity.class).setup().get();
		menu.findViewById(button).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	/** The texts of each row of the screen's list. */
	private static List<List<String>> rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv);
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++)
			out.add(TestApp.texts(lv.getChildAt(i)));
		return out;
	}

	private static <T extends Activity> T open(Activity list, int row, Class<T> to) {
		ListView lv = (ListView) list.findViewById(R.id.lv);
		lv.performItemClick(lv.getChildAt(row), row, row);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(to, next).setup().get();
	}

	/** 删除 in the title bar, confirmed: the report is deleted and its screen closes. */
	private static void delete(Activity report) {
		report.findViewById(R.id.title_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(report::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	/** The widths of the photos the report's grid shows (0 while one is not loaded). */
	private static List<Integer> photoWidths(Activity a) {
		GridView gv = (GridView) a.findViewById(R.id.gv_ts);
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < gv.getChildCount(); i++) {
			Drawable d = ((ImageView) gv.getChildAt(i).findViewById(R.id.img_iv)).getDrawable();
			out.add(d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0);
		}
		return out;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A multipart upload of one photo of the given width, as the staff app sends it. */
	private static String upload(String path, int width) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpURLConnection c = (HttpURLConnection) new URL(TestApp.SERVER + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream o = c.getOutputStream()) {
			o.write("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"photo.jpg\"\r\n\r\n".getBytes("UTF-8"));
			o.write(png.toByteArray());
			o.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
