/*
 * Drives the attendance screens under Robolectric against the server that TestApp posts to. Each
 * test signs in, seeds rows through the server's .ashx handlers, and either opens a screen through
 * the main menu (fromMenu, then follow) or builds it directly. It then reads the result back from
 * widgets (text, rows) or from the server. The sign-in settings tests check the three daily times,
 * the records tests filter by date range, department and sign kind, and the month tests open one
 * employee's days, leaves and trips. company() and TODAY are shared: the records and month checks
 * expect exactly the sign-ins company() writes.
 */
package com.welrinor.general38;

import static com.welrinor.TestApp.post;
import static com.welrinor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welrinor.TestApp;
import com.welrinor.show.ShowSignActivity;
import com.welrinor.util.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Attendance: the company's sign-in times, the sign-in records, one employee's month. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
	/**
	 * Formatted once per class load as yyyy-MM-dd. substring(8) of it is the day of the month,
	 * which sets how many day rows the month view shows.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * Loads the saved times, changes the first one with its picker, saves, and checks that the
	 * server and a freshly opened screen both hold the new value.
	 */
	@Test
	public void signInTimesLoadPickAndSave() throws Exception {
		User boss = TestApp.signIn();
		// R.id.item1 on the attendance menu opens SetSignActivity; the cast fails if the menu
		// starts anything else.
		final SetSignActivity a = (SetSignActivity) fromMenu(R.id.item1);
		// The labels are filled by an asynchronous load, so the wait comes before reading them.
		// 8:30, 14:30 and 20:00 are the values the screen shows for a company with nothing saved.
		waitFor(() -> "8:30".equals(text(a, R.id.timetv1)));
		assertEquals(Arrays.asList("8:30", "14:30", "20:00"), Arrays.asList(text(a, R.id.timetv1), text(a, R.id.timetv2), text(a, R.id.timetv3)));
		TimePicker tp = (TimePicker) a.findViewById(R.id.timepk1);
		tp.setHour(9);
		tp.setMinute(5);
		// Taps the first shown TextView labelled 确定, which saves the picked times.
		click(a, "确定");
		waitFor(() -> "设置时间成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The stored TimeA is hour and minute joined by a colon without zero padding, so 9 and 5
		// give "9:5" and not "09:05". sql 2 with BelongID reads the company's settings rows.
		assertEquals("9:5", new JSONArray(post("SignSet.ashx", "sql", "2", "BelongID", boss.getBeLong())).getJSONObject(0).getString("TimeA"));

		// A second screen built straight from its class must load the saved 9:5 into both the
		// label and the picker.
		final SetSignActivity again = Robolectric.buildActivity(SetSignActivity.class).setup().get();
		waitFor(() -> "9:5".equals(text(again, R.id.timetv1)));
		assertEquals(9, ((TimePicker) again.findViewById(R.id.timepk1)).getHour());
	}

	@Test
	public void signInTimesItCannotReadLeaveTheDefaults() throws Exception {
		User boss = TestApp.signIn();
		// Saves a row whose TimeA is the literal text "null". The screen cannot read it, so its
		// first picker must stay at the 8:30 default.
		post("SignSet.ashx", "sql", "1", "BelongID", boss.getBeLong(), "TimeA", "null", "TimeB", "1430", "TimeC", "20:00");
		SetSignActivity a = Robolectric.buildActivity(SetSignActivity.class).setup().get();
		// The loading dialog closes once the load ends. Reading the picker any earlier could see
		// the default before the load had a chance to change it.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		TimePicker tp = (TimePicker) a.findViewById(R.id.timepk1);
		assertEquals(Arrays.asList(8, 30), Arrays.asList(tp.getHour(), tp.getMinute()));
	}

	@Test
	public void savingBeforeAnyTimeIsPickedIsRefused() throws Exception {
		User boss = TestApp.signIn();
		// 确定 tapped while the company's times are still loading: nothing is picked yet
		SetSignActivity a = Robolectric.buildActivity(SetSignActivity.class).create().get();
		a.onConfirm2(null);
		assertEquals("请先选择时间", ShadowToast.getTextOfLatestToast());
		// A condition that holds at once, so the call only lets waitFor run whatever it does
		// before checking. The server read below then comes after any save the tap could have
		// started.
		waitFor(() -> true);
		// "[]" means no settings row exists for the company, so the refused save wrote nothing.
		assertEquals("[]", post("SignSet.ashx", "sql", "2", "BelongID", boss.getBeLong()));
	}

	@Test
	public void signInRecordsByRangeDepartmentAndKind() throws Exception {
		// Seeds two staff members in two departments, plus three sign-ins by 张三.
		company();
		final InfoSignActivity a = (InfoSignActivity) fromMenu(R.id.item4);
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		final ExpandableListView exlv = (ExpandableListView) a.findViewById(R.id.exlv);
		waitFor(() -> lv.getAdapter() != null && exlv.getExpandableListAdapter() != null);
		// Each row is name, position and sign-in count joined by spaces. Over the default range 张三
		// has 2 (both of today's) and 李四 has 0.
		assertTrue(rows(lv).containsAll(Arrays.asList("张三 会计 2", "李四 会计 0")));

		// Group 0 is 财务部, the department company() adds with OrderNum 0.
		exlv.performItemClick(exlv.getExpandableListAdapter().getGroupView(0, false, null, exlv), 0, 0);
		assertEquals(Arrays.asList("张三 会计 2"), rows(lv)); // 财务部 only

		// pickDate takes a 1-based month, so 2 means February. The range 2024-02-01 to 2024-02-29
		// holds only the 08:10 sign-in, hence a count of 1.
		pickDate(a, R.id.et_start, 2024, 2, 1);
		pickDate(a, R.id.et_end, 2024, 2, 29);
		click(a, "查询");
		waitFor(() -> rows(lv).contains("张三 会计 1"));

		((Spinner) a.findViewById(R.id.sp_sign)).setSelection(3); // 定时签到
		click(a, "查询");
		waitFor(() -> rows(lv).size() == 1 && rows(lv).get(0).startsWith("张三 2024-02-05 08:10:00 东门"));

		// 全部 shows every department again, with the February range still in force.
		click(a, "全部");
		waitFor(() -> rows(lv).contains("张三 会计 1"));
		lv.performItemClick(null, rows(lv).indexOf("张三 会计 1"), 0);
		// A tap on a row starts ShowSignActivity for that employee; follow builds it from the
		// started intent.
		final ShowSignActivity s = (ShowSignActivity) follow(a);
		final ListView days = (ListView) s.findViewById(R.id.jilu_lv);
		waitFor(() -> days.getAdapter() != null);
		assertEquals("姓名:张三", text(s, R.id.name_jilu));
		// One row per day from the 1st to today, plus one more because today has two sign-ins. On
		// the 15th, for example, that is 15 + 1 = 16 rows.
		assertEquals(Integer.parseInt(TODAY.substring(8)) + 1, days.getAdapter().getCount()); // two sign-ins today
		// The 09:00 sign-in is second to last, so today's two records are listed in time order
		// with the 18:00 one at the end.
		assertTrue(rows(days).get(days.getAdapter().getCount() - 2).startsWith(TODAY + " 09:00:00 公司"));
	}

	/**
	 * Checks that empty query results clear the list instead of leaving the previous rows on
	 * screen.
	 */
	@Test
	public void signInQueriesWithNoRowsLeaveNoOldRows() throws Exception {
		String[] c = company();
		InfoSignActivity a = (InfoSignActivity) fromMenu(R.id.item4);
		ListView lv = (ListView) a.findViewById(R.id.lv);
		ExpandableListView exlv = (ExpandableListView) a.findViewById(R.id.exlv);
		waitFor(() -> lv.getAdapter() != null && exlv.getExpandableListAdapter() != null);
		((Spinner) a.findViewById(R.id.sp_sign)).setSelection(4); // 电话签到: none this month
		click(a, "查询");
		// An empty result leaves the list with no adapter at all, which rows() reads as an empty
		// list.
		waitFor(() -> lv.getAdapter() == null);
		// Picking a department after the empty query must not bring back rows from the earlier
		// load.
		exlv.performItemClick(exlv.getExpandableListAdapter().getGroupView(0, false, null, exlv), 0, 0);
		assertEquals(0, rows(lv).size());

		click(a, "全部");
		waitFor(() -> rows(lv).contains("张三 会计 2"));
		// c[1] and c[2] are the two seeded staff and the third ID is the signed-in user, so every
		// employee of the company is deleted.
		for (String id : new String[] { c[1], c[2], "" + com.welrinor.util.StaticString.user.getID() })
			post("Staff.ashx", "sql", "4", "ID", id); // the company has no one left
		click(a, "全部");
		// A reload with no employees shows this toast, and the list ends up empty.
		waitFor(() -> "本时间段暂无员工签到数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(lv).size());

		// A freshly opened screen for the now empty company must also show nothing when its first
		// department is picked.
		InfoSignActivity b = Robolectric.buildActivity(InfoSignActivity.class).setup().get();
		ExpandableListView tree = (ExpandableListView) b.findViewById(R.id.exlv);
		waitFor(() -> tree.getExpandableListAdapter() != null);
		tree.performItemClick(tree.getExpandableListAdapter().getGroupView(0, false, null, tree), 0, 0);
		assertEquals(0, rows((ListView) b.findViewById(R.id.lv)).size());
	}

	/**
	 * Seeds one leave and one trip in February and one of each in March. After February 2024 is
	 * picked, each tab must list only the February entry.
	 */
	@Test
	public void oneEmployeesMonthShowsThatMonthOnly() throws Exception {
		String[] c = company();
		String u = c[1];
		// VacType "1" is expected to be shown as 病假 in the leave tab.
		leave(u, "2024-02-07", "2024-02-08", "1");
		leave(u, "2024-03-01", "2024-03-02", "0");
		for (String d : new String[] { "2024-02-10", "2024-03-01" })
			post("Travel.ashx", "sql", "1", "BelongID", c[0], "UserID", u, "Name", "张三", "StartDate", d, "EndDate", d,
					"Traffic", "0", "EndAddress", "北京" + d, "State", "0");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserID", u);
		map.put("name", "张三");
		// ShowSignActivity reads the employee from the "map" extra, using the keys UserID and
		// name.
		final ShowSignActivity s = Robolectric.buildActivity(ShowSignActivity.class, new Intent().putExtra("map", map)).setup().get();
		final ListView lv = (ListView) s.findViewById(R.id.jilu_lv);
		waitFor(() -> lv.getAdapter() != null);

		// This label opens a dialog with two NumberPickers. find returns them in view order: the
		// year first, then the month.
		s.findViewById(R.id.jilu_year).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<NumberPicker> pickers = find(d.getWindow().getDecorView(), NumberPicker.class);
		pickers.get(0).setValue(2024);
		pickers.get(1).setValue(2);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first day row switching to 2024-02-01 shows that the picked month has loaded.
		waitFor(() -> rows(lv).get(0).startsWith("2024-02-01"));
		checkFebruary(rows(lv));

		click(s, "请假");
		// A single row means the March leave is left out.
		waitFor(() -> rows(lv).size() == 1);
		assertEquals("2024-02-07 2024-02-08 病假", rows(lv).get(0));
		click(s, "出差");
		// The extra contains("北京") check makes sure the one row is the trip and not the leave row
		// left over from the previous tab.
		waitFor(() -> rows(lv).size() == 1 && rows(lv).get(0).contains("北京"));
		assertEquals("2024-02-10 2024-02-10 北京2024-02-10", rows(lv).get(0));
		click(s, "签到");
		waitFor(() -> rows(lv).size() > 1);
		checkFebruary(rows(lv));
	}

	@Test
	public void oneEmployeesMonthSaysSoWhenItCannotBeLoaded() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserID", "1");
		TestApp.offline(() -> {
			ShowSignActivity s = Robolectric.buildActivity(ShowSignActivity.class, new Intent().putExtra("map", map)).setup().get();
			for (String tab : new String[] { "签到", "请假", "出差" }) {
				// The loop also taps the tab that is already open, so a repeated load is checked
				// as well.
				click(s, tab); // 签到 again: the first load is onCreate's
				waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
			}
			return null;
		});
	}

	/**
	 * Day i of February is at index i - 1. There are 29 rows because 2024 is a leap year.
	 */
	private static void checkFebruary(List<String> days) {
		assertEquals(29, days.size());
		assertTrue(days.get(28).startsWith("2024-02-29"));
		// The 08:10 sign-in of company() is on the 5th, with its place and its kind.
		assertEquals("2024-02-05 08:10:00 东门 定时签到", days.get(4));
		assertEquals("2024-02-07 病假", days.get(6));
		// The 9th has no sign-in, leave or trip, so it is shown as 缺勤.
		assertEquals("2024-02-09 缺勤", days.get(8));
	}

	/** A company with two departments, a position, 张三 in 财务部 and 李四 in 销售部, and 张三's sign-ins. */
	private static String[] company() throws Exception {
		// Returns {BelongID, 张三's ID, 李四's ID}. Each post with sql 1 returns the new row's ID,
		// which later posts use as a foreign key.
		String b = TestApp.signIn().getBeLong();
		String pos = post("Position.ashx", "sql", "1", "Name", "会计", "Intro", "", "BelongID", b);
		String[] ids = { b, null, null };
		String[] parts = { "财务部", "销售部" }, names = { "张三", "李四" };
		for (int i = 0; i < 2; i++) {
			// The departments get OrderNum 0 and 1, which fixes 财务部 as group 0. IdForSuper "0"
			// makes both of them top level.
			String dep = post("Department.ashx", "sql", "1", "Name", parts[i], "BelongID", b, "OrderNum", "" + i, "IdForSuper", "0");
			ids[i + 1] = post("Staff.ashx", "sql", "1", "name", names[i], "BelongID", b, "PositionID", pos, "DepartmentID", dep);
		}
		// SignMode 1 and 2 today give 张三's count of 2. Mode 3 on 2024-02-05 is the one record the
		// February range and the 定时签到 filter return.
		post("Sign.ashx", "sql", "1", "UserID", ids[1], "BelongID", b, "WorkDate", TODAY + " 09:00:00", "Position", "公司", "SignMode", "1");
		post("Sign.ashx", "sql", "1", "UserID", ids[1], "BelongID", b, "WorkDate", TODAY + " 18:00:00", "Position", "公司", "SignMode", "2");
		post("Sign.ashx", "sql", "1", "UserID", ids[1], "BelongID", b, "WorkDate", "2024-02-05 08:10:00", "Position", "东门", "SignMode", "3");
		return ids;
	}

	/**
	 * Adds a leave for user in the signed-in user's company. type is the VacType code and State
	 * "0" is the stored state.
	 */
	private static void leave(String user, String start, String end, String type) throws Exception {
		post("Vacation.ashx", "sql", "1", "BelongID", com.welrinor.util.StaticString.user.getBeLong(), "UserID", user,
				"Name", "张三", "StartDate", start, "EndDate", end, "VacType", type, "State", "0");
	}

	/** The main menu's 考勤管理, then the attendance item. */
	private static Activity fromMenu(int item) throws Exception {
		Activity main = Robolectric.buildActivity(com.welrinor.main.MainActivity.class).setup().get();
		main.findViewById(R.id.build1).performClick();
		Activity att = follow(main);
		att.findViewById(item).performClick();
		return follow(att);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each started screen can be followed
	 * only once. If nothing was started, the intent is null and getComponent throws.
	 */
	static Activity follow(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * DatePickerDialog months are 0-based, so m - 1 converts the 1-based month. The wait after OK
	 * lets the date reach its field.
	 */
	private static void pickDate(Activity a, int id, int y, int m, int d) {
		a.findViewById(id).performClick();
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateDate(y, m - 1, d);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Searches depth first, including the root, and taps the first TextView that matches exactly
	 * and is shown. Hidden views with the same label are skipped. Throws AssertionError when none
	 * is found.
	 */
	static void click(Activity a, String label) {
		for (TextView v : find(a.getWindow().getDecorView(), TextView.class))
			if (v.getText().toString().equals(label) && v.isShown()) {
				v.performClick();
				return;
			}
		throw new AssertionError("no " + label);
	}

	/**
	 * Builds each row's view from the adapter and joins its texts with spaces, for example "张三 会计
	 * 2". With no adapter the list is empty.
	 */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			out.add(String.join(" ", TestApp.texts(ad.getView(i, null, lv))));
		return out;
	}

	/**
	 * Pre-order walk: the view itself is added before its children, so results come in layout
	 * order.
	 */
	static <T> List<T> find(View v, Class<T> c) {
		List<T> out = new ArrayList<T>();
		if (c.isInstance(v))
			out.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(find(((ViewGroup) v).getChildAt(i), c));
		return out;
	}
}
