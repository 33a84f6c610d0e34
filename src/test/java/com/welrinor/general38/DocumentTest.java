/*
 * Drives the document review screens under Robolectric with native graphics, so bitmaps have real
 * pixels that can be checked. Before each test a staff member is added, and document() stores an
 * upload the way the staff app sends it. Pages after the first are written as files straight into
 * the server's folder, and the row is then updated with its page count and state. The tests open
 * FileActivity, follow row taps into CheckActivity and ImgActivity, and check the outcome in three
 * places: toasts, started intents, and page pixels read back from the server or from IMAGE_FOLDER.
 * popupButton searches every window root because ImgActivity's buttons live in pop-ups and not in
 * the activity's own view tree.
 */
package com.welrinor.general38;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.dornevel.CheckActivity;
import com.dornevel.ImgActivity;
import com.itextpdf.text.pdf.PdfReader;
import com.welrinor.TestApp;
import com.welrinor.util.StaticString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Document review (main menu 文件审批): documents the staff members' app uploads, reviewed here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentTest {
	/**
	 * Page 1 of each document is blue and page 2 green, so a single pixel tells the pages apart
	 * and shows whether one was drawn on.
	 */
	static final int[] PAGE_COLORS = { Color.BLUE, Color.GREEN };
	String belong, staffId;

	/**
	 * Runs before each test: signs in and adds 张三. Their ID becomes the uploader's UserID and is
	 * part of the folder path for uploaded pages.
	 */
	@Before
	public void company() throws Exception {
		belong = TestApp.signIn().getBeLong();
		staffId = TestApp.post("Staff.ashx", "sql", "1", "name", "张三", "BelongID", belong);
	}

	@Test
	public void reviewsAnOpenDocumentByWritingOnAPage() throws Exception {
		// An open document (State 0) with two pages, whose name contains a second dot.
		String id = document("年报.2024.doc", 2, false);
		ActivityController<FileActivity> list = Robolectric.buildActivity(FileActivity.class, fromMenu(R.id.build9)).setup();
		// A list row reads as the document name followed by its state.
		assertEquals(List.of("年报.2024.doc", "未审批"), row(list.get(), 0));

		Activity check = open(list.get(), 0, CheckActivity.class);
		check.findViewById(R.id.title_right).performClick(); // 提交 with no page written on
		assertEquals("请先点击页面进行批阅", ShadowToast.getTextOfLatestToast());

		// Row 1 of the page list is page 2, the page drawn on below.
		Activity img = open(check, 1, ImgActivity.class);
		View page = ((ViewGroup) img.findViewById(android.R.id.content)).getChildAt(0);
		// A stroke at y 50 from x 20 through x 100 to x 180. MotionEvent.obtain takes downTime,
		// eventTime, action, x, y and metaState, so the line passes through the pixel (100, 50)
		// checked later.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 180 } })
			page.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 50, 0));
		// The bars are shown after a delay in their own pop-up window, hence the wait and the
		// window search.
		TestApp.waitFor(() -> popupButton(R.id.save) != null);
		popupButton(R.id.save).performClick();
		// Saving the page closes ImgActivity and returns to the page list.
		assertTrue(img.isFinishing());

		check.findViewById(R.id.title_right).performClick();
		TestApp.waitFor(check::isFinishing);
		assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the list screen makes it load the documents again.
		list.pause().resume();
		TestApp.waitFor(() -> row(list.get(), 0).get(1).equals("已审批"));

		JSONObject row = new JSONArray(TestApp.post("UpLoadFile.ashx", "sql", "2", "BelongID", belong)).getJSONObject(0);
		assertEquals(id, row.getString("ID"));
		// The reviewer recorded is the signed-in user, and a check time is set.
		assertEquals(StaticString.user.getID() + "", row.getString("CheckID"));
		assertFalse(row.getString("CheckTime").isEmpty());
		// Page 1 was never drawn on, so the server still holds its original blue. Page 2 comes
		// back red at the point the stroke crossed.
		assertEquals(Color.BLUE, pixel(serverPage("年报", 1), 100, 50)); // not written on: not sent back
		assertEquals(Color.RED, pixel(serverPage("年报", 2), 100, 50));
	}

	/**
	 * Recreates a slow start: the pop-up's timer fires before the window exists. The pop-up must
	 * still end up attached with the activity's window token.
	 */
	@Test
	public void pageBarsShowWhenTheTimerFiresBeforeTheWindowIsUp() throws Exception {
		File page = File.createTempFile("page", ".png");
		Files.write(page.toPath(), png(Color.BLUE));
		ActivityController<ImgActivity> img = Robolectric.buildActivity(ImgActivity.class, new Intent().putExtra("img", page.getPath())).create();
		// The sleep makes the 3 ms delay pass, and idling the main looper runs the timer while
		// only create() has been called.
		Thread.sleep(100); // a slow start: the bars' 3 ms timer is handled before the window is attached
		shadowOf(Looper.getMainLooper()).idle();
		img.start().resume().visible();
		TestApp.waitFor(() -> popupButton(R.id.save) != null);
		// a phone refuses a pop-up without its screen's window token (BadTokenException)
		assertEquals(img.get().getWindow().getDecorView().getWindowToken(),
				((WindowManager.LayoutParams) popupButton(R.id.save).getRootView().getLayoutParams()).token);
	}

	@Test
	public void reviewedDocumentOpensAsPagesAsPdfOrExportsThePdf() throws Exception {
		document("年报.2024.doc", 2, true);
		FileActivity list = Robolectric.buildActivity(FileActivity.class).setup().get();
		// Waits until row 0 appears before tapping it.
		row(list, 0);

		Intent pages = chooseReviewed(list, 0);
		String[] files = pages.getStringArrayExtra("imgarray");
		// The page files are named after the part of the document name before its first dot, so
		// "年报.2024.doc" gives 年报_1.png and 年报_2.png.
		assertArrayEquals(new String[] { FileActivity.IMAGE_FOLDER + "年报_1.png", FileActivity.IMAGE_FOLDER + "年报_2.png" }, files);
		for (int i = 0; i < 2; i++)
			assertEquals(PAGE_COLORS[i], pixel(Files.readAllBytes(new File(files[i]).toPath()), 100, 50));
		// CheckActivity opened with the reviewed intent shows 已批阅, has no 提交 label, and starts
		// nothing when a page is tapped.
		Activity check = Robolectric.buildActivity(CheckActivity.class, pages).setup().get();
		assertEquals("已批阅", ((TextView) check.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("", ((TextView) check.findViewById(R.id.title_right)).getText().toString()); // no 提交
		click(check, 0);
		assertEquals(null, shadowOf(check).getNextStartedActivity()); // a reviewed page is not written on again

		File inTheWay = new File(FileActivity.IMAGE_FOLDER + "年报.pdf");
		// A directory at the PDF's path makes the write fail, which must give 操作失败 and start no
		// viewer.
		inTheWay.mkdirs(); // a folder where the PDF goes: it cannot be written
		click(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestApp.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		inTheWay.delete();
		// With the path free, option 1 writes the PDF and starts a viewer intent of type
		// application/pdf on it.
		Intent view = chooseReviewed(list, 1);
		assertEquals("application/pdf", view.getType());
		assertEquals(FileActivity.IMAGE_FOLDER + "年报.pdf", view.getData().getPath());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		new File(FileActivity.IMAGE_FOLDER + "年报.pdf").delete();

		// Export starts no activity; the resulting alert's message begins with the PDF path
		// followed by a newline.
		chooseReviewed(list, 2);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(FileActivity.IMAGE_FOLDER + "年报.pdf\n"));
		PdfReader pdf = new PdfReader(FileActivity.IMAGE_FOLDER + "年报.pdf");
		assertEquals(2, pdf.getNumberOfPages()); // one page per page image
	}

	@Test
	public void searchFiltersOpenAndReviewedDocuments() throws Exception {
		document("待审.doc", 1, false);
		document("已审.doc", 1, true);
		FileActivity list = Robolectric.buildActivity(FileActivity.class).setup().get();
		row(list, 1);
		String[][] shown = { { "待审.doc", "未审批" }, { "已审.doc", "已审批" } };
		for (int which = 0; which < 2; which++) {
			list.findViewById(R.id.title_right).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			List<String> only = List.of(shown[which]);
			TestApp.waitFor(() -> ((ListView) list.findViewById(R.id.lv)).getChildCount() == 1 && row(list, 0).equals(only));
		}
	}

	/** A document as the staff app puts it in: page 1 uploaded (sql 5); further pages are the server's conversion. */
	private String document(String name, int pages, boolean reviewed) throws Exception {
		String id = upload("UpLoadFile.ashx?Uploadpath=" + belong + "/" + staffId + "/&sql=5&BelongID=" + belong + "&UserID="
				+ staffId + "&State=0&DocName=" + URLEncoder.encode(name, "UTF-8"), png(PAGE_COLORS[0]));
		String base = name.substring(0, name.indexOf('.'));
		for (int i = 2; i <= pages; i++)
			Files.write(new File("target/serverdata/UpLoadWord/" + belong + "/" + staffId + "/" + base + "_" + i + ".png").toPath(),
					png(PAGE_COLORS[i - 1]));
		TestApp.post("UpLoadFile.ashx", "sql", "3", "ID", id, "PngCount", pages + "", "State", reviewed ? "1" : "0");
		return id;
	}

	/** Picks one of 图片打开 / 文件打开 / 导出到文件夹 for a reviewed document; the intent it starts, if any. */
	private Intent chooseReviewed(FileActivity list, int which) {
		click(list, 0);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(which);
		TestApp.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null
				|| String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(".pdf"));
		return shadowOf(list).getNextStartedActivity();
	}

	/**
	 * Returns the intent the main menu button starts, without building the screen.
	 */
	private static Intent fromMenu(int button) {
		Activity menu = Robolectric.buildActivity(com.welrinor.main.MainActivity.class).setup().get();
		menu.findViewById(button).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Taps a row of the screen's list once it shows. */
	private static void click(Activity a, int row) {
		ListView lv = (ListView) a.findViewById(R.id.lv);
		TestApp.waitFor(() -> lv.getChildCount() > row);
		lv.performItemClick(lv.getChildAt(row), row, row);
	}

	/** Taps a row and follows to the screen it starts. */
	private static <T extends Activity> T open(Activity from, int row, Class<T> to) {
		click(from, row);
		TestApp.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(to, next).setup().get();
	}

	/** A row of the document list once it shows: the document's name and its state. */
	private static List<String> row(Activity a, int row) {
		ListView lv = (ListView) a.findViewById(R.id.lv);
		TestApp.waitFor(() -> lv.getChildCount() > row);
		List<String> t = TestApp.texts(lv.getChildAt(row));
		return List.of(t.get(0), t.get(t.size() - 1));
	}

	/** A button of ImgActivity's pop-up bars. */
	private static View popupButton(int id) {
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View v = WindowManagerGlobal.getInstance().getRootView(name).findViewById(id);
			if (v != null)
				return v;
		}
		return null;
	}

	/**
	 * A solid 200×120 PNG, large enough for the pixel (100, 50) read by pixel().
	 */
	private static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static int pixel(byte[] png, int x, int y) {
		return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(x, y);
	}

	/**
	 * Fetches a page image straight from the server. The file name is URL-encoded because it holds
	 * non-ASCII characters.
	 */
	private byte[] serverPage(String base, int i) throws Exception {
		return new URL(TestApp.SERVER + "UpLoadWord/" + belong + "/" + staffId + "/" + URLEncoder.encode(base + "_" + i + ".png", "UTF-8"))
				.openStream().readAllBytes();
	}

	/** A multipart upload of one file, as the staff app sends it. */
	private static String upload(String path, byte[] file) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestApp.SERVER + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream o = c.getOutputStream()) {
			o.write("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"page.png\"\r\n\r\n".getBytes("UTF-8"));
			o.write(file);
			o.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
