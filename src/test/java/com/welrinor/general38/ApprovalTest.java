package com.welrinor.general38;

import static com.welrinor.TestApp.post;
import static com.welrinor.TestApp.waitFor;
import static com.welrinor.general38.AttendanceTest.click;
import static com.welrinor.general38.AttendanceTest.find;
import static com.welrinor.general38.AttendanceTest.follow;
import static com.welrinor.general38.AttendanceTest.rows;
import static com.welrinor.general38.AttendanceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornevel.WriteView;
import com.welrinor.TestApp;
import com.welrinor.show.ShowVacActivity;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Leave and travel approval: the open requests, signing, the decision with its signature, deleting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApprovalTest {
	String belong, me;

	@Test
	public void leaveIsApprovedWithSignatureAndShowsItsDecision() throws Exception {
		String id = request("Vacation", "staff", "0", "看病");
		Activity list = fromAttendance(R.id.item2);
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(Arrays.asList("张三 未审批 看病 " + submitted("Vacation", id)), rows(lv));

		lv.performItemClick(null, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity show = Robolectric.buildActivity(ShowVacActivity.class, open).setup().get();
		sign(show, R.id.qianZi_qj);
		TestApp.type(show, R.id.cause_qj, "同意休息");
		click(show, "同意");
		waitFor(() -> show.isFinishing());
		assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
		JSONObject row = row("Vacation", id);
		assertEquals(Arrays.asList("1", "同意休息", me), Arrays.asList(row.getString("State"), row.getString("Cause"), row.getString("ApproverID")));
		assertTrue(new File("target/serverdata/UpLoadImg/" + belong + "/" + me + "/" + row.getString("ApproverSX")).length() > 0);

		shadowOf(list).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitFor(() -> lv.getAdapter() == null);
		Activity decided = openFiltered(list, 1);
		assertEquals("已审批", text(decided, R.id.state_qj));
		assertEquals("同意休息", text(decided, R.id.cause_qj));
		assertFalse(decided.findViewById(R.id.lay).isShown());
		waitFor(() -> ((ImageView) decided.findViewById(R.id.qianZi_qj)).getDrawable() != null);
	}

	@Test
	public void leaveIsRefusedWithReasonOrDeleted() throws Exception {
		String id = request("Vacation", "staff", "0", "回家");
		Activity show = openFiltered(fromAttendance(R.id.item2), 0);
		sign(show, R.id.qianZi_qj);
		TestApp.type(show, R.id.cause_qj, "人手不够");
		click(show, "拒绝");
		waitFor(() -> show.isFinishing());
		JSONObject row = row("Vacation", id);
		assertEquals(Arrays.asList("2", "人手不够"), Arrays.asList(row.getString("State"), row.getString("Cause")));

		Activity refused = openFiltered(fromAttendance(R.id.item2), 2);
		assertEquals("已拒绝", text(refused, R.id.state_qj));
		click(refused, "删除");
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> refused.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", post("Vacation.ashx", "sql", "2", "ID", id));
	}

	@Test
	public void eachStateShowsOnlyOthersRequestsInIt() throws Exception {
		request("Vacation", "staff", "0", "开放");
		request("Vacation", "staff", "1", "已批");
		request("Vacation", "staff", "2", "已拒");
		request("Vacation", "me", "0", "我自己的");
		Activity list = fromAttendance(R.id.item2);
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		String[] reasons = { "开放", "已批", "已拒" };
		for (int state = 0; state < 3; state++) {
			if (state > 0) {
				list.findViewById(R.id.title_right).performClick();
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(state);
			}
			final String reason = reasons[state];
			waitFor(() -> rows(lv).size() == 1 && rows(lv).get(0).contains(reason));
		}
	}

	@Test
	public void approvingWithoutSignatureIsRefused() throws Exception {
		String id = request("Travel", "staff", "0", "开会");
		Activity show = openFiltered(fromAttendance(R.id.item3), 0);
		click(show, "同意");
		assertEquals("请先签字", ShadowToast.getTextOfLatestToast());
		click(show, "签字");
		press(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class), "确定"); // nothing written
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> true);
		assertFalse(show.isFinishing());
		assertEquals("0", row("Travel", id).getString("State"));
	}

	@Test
	public void travelIsApprovedWithSignature() throws Exception {
		String id = request("Travel", "staff", "0", "开会");
		Activity list = fromAttendance(R.id.item3);
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(Arrays.asList("张三 未审批 13800000000 开会 " + submitted("Travel", id)), rows(lv));
		lv.performItemClick(null, 0, 0);
		Activity show = follow(list);
		assertEquals("上海", text(show, R.id.end_address));
		sign(show, R.id.qianzi_cl);
		click(show, "同意");
		waitFor(() -> show.isFinishing());
		assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", row("Travel", id).getString("State"));

		Activity decided = openFiltered(fromAttendance(R.id.item3), 1);
		assertEquals("已审批", text(decided, R.id.state));
		waitFor(() -> ((ImageView) decided.findViewById(R.id.qianzi_cl)).getDrawable() != null);
	}

	@Test
	public void listsSayWhenTheServerCannotBeReached() throws Exception {
		request("Travel", "staff", "0", "开会");
		TestApp.offline(() -> {
			for (int item : new int[] { R.id.item2, R.id.item3 }) {
				ShadowToast.reset();
				fromAttendance(item);
				waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
			return null;
		});
	}

	/** A request by an employee ("staff") or by the signed-in boss ("me"), as the staff members' app puts it in. */
	private String request(String table, String who, String state, String reason) throws Exception {
		if (belong == null) {
			belong = TestApp.signIn().getBeLong();
			me = "" + com.welrinor.util.StaticString.user.getID();
		}
		String user = who.equals("me") ? me : post("Staff.ashx", "sql", "1", "name", "张三", "BelongID", belong);
		return post(table + ".ashx", "sql", "1", "BelongID", belong, "UserID", user, "Name", "张三", "Phone", "13800000000",
				"StartDate", "2026-05-04", "EndDate", "2026-05-06", "VacType", "1", "Traffic", "2", "StartAddress", "北京",
				"EndAddress", "上海", "Reason", reason, "State", state);
	}

	private static JSONObject row(String table, String id) throws Exception {
		return new JSONArray(post(table + ".ashx", "sql", "2", "ID", id)).getJSONObject(0);
	}

	private static String submitted(String table, String id) throws Exception {
		return row(table, id).getString("SubmintDate");
	}

	private static Activity fromAttendance(int item) throws Exception {
		Activity att = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
		att.findViewById(item).performClick();
		return follow(att);
	}

	/** Picks a state with 检索 (0 is the list as it opens) and opens its only request. */
	private static Activity openFiltered(Activity list, int state) throws Exception {
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		if (state > 0) {
			waitFor(() -> true);
			list.findViewById(R.id.title_right).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(state);
		}
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		return follow(list);
	}

	/** Writes on the signature pad with a finger and confirms it; the signature then shows on the form. */
	private static void sign(Activity show, int image) {
		click(show, "签字");
		Dialog d = ShadowDialog.getLatestDialog();
		WriteView pad = find(d.getWindow().getDecorView(), WriteView.class).get(0);
		long t = SystemClock.uptimeMillis();
		float[][] stroke = { { 20, 20 }, { 60, 45 }, { 100, 30 }, { 140, 60 } };
		for (int i = 0; i < stroke.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, stroke[i][0], stroke[i][1], 0));
		}
		press(find(d.getWindow().getDecorView(), TextView.class), "确定");
		waitFor(() -> ((ImageView) show.findViewById(image)).getDrawable() != null);
		assertFalse(d.isShowing());
	}

	private static void press(Iterable<TextView> views, String label) {
		for (TextView v : views)
			if (v.getText().toString().equals(label)) {
				v.performClick();
				return;
			}
		throw new AssertionError("no " + label);
	}
}
