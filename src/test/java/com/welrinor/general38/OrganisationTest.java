/*
 * Exercises the organisation screens under Robolectric: departments, sub-departments, sorting,
 * positions, staff, user accounts and notices. Tests sign in, seed rows with post() helpers
 * (department, position, Staff.ashx) and open screens from the main menu with menu(). They follow
 * started intents with next() and check results both on screen (texts, spinners, toasts) and in
 * the rows the server returns (departments, staffRow, row). PartActivity.isAdd is a static several
 * screens read, so it is reset before every test and set on purpose in one of them. confirm() and
 * choose() act on the latest alert, so they must be called after the dialog they target has
 * opened.
 */
package com.welrinor.general38;

import static com.welrinor.TestApp.post;
import static com.welrinor.TestApp.texts;
import static com.welrinor.TestApp.type;
import static com.welrinor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrinor.TestApp;
import com.welrinor.add.AddJobActivity;
import com.welrinor.add.AddPartActivity;
import com.welrinor.add.AddStaffActivity;
import com.welrinor.main.MainActivity;
import com.welrinor.show.ShowJobActivity;
import com.welrinor.show.ShowPartActivity;
import com.welrinor.show.ShowStaffActivity;
import com.welrinor.util.StaticString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Departments, positions, staff, users and notices, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class OrganisationTest {

	/**
	 * One test sets isAdd to true itself before an offline reload, so it must not carry over into
	 * the next test.
	 */
	@Before
	public void noAddPending() {
		PartActivity.isAdd = false; // a static the screens share: set by an earlier test's add screen
	}

	/**
	 * Goes through the whole department round trip, checking each step in the server's department
	 * list.
	 */
	@Test
	public void departmentsAreAddedEditedAndDeleted() throws Exception {
		TestApp.signIn();
		ActivityController<PartActivity> list = menu(R.id.departset, PartActivity.class);
		// an empty company opens the add screen
		AddPartActivity add = next(list.get(), AddPartActivity.class);
		// A unique name keeps the contains checks from matching a department left by another test.
		String name = TestApp.unique("部门");
		type(add, R.id.name, name);
		type(add, R.id.info, "管全局");
		click(add, "确定");
		waitFor(() -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Resuming the list screen reloads it from the server.
		list.pause().resume();
		ListView lv = list.get().findViewById(R.id.lv);
		waitFor(() -> texts(lv).contains(name));

		lv.performItemClick(null, 0, 0);
		ShowPartActivity show = next(list.get(), ShowPartActivity.class);
		type(show, R.id.name, name + "改");
		click(show, "确定");
		waitFor(() -> show.isFinishing());
		assertEquals(name + "改", departments().getJSONObject(0).getString("Name"));

		list.pause().resume();
		waitFor(() -> texts(lv).contains(name + "改"));
		lv.performItemClick(null, 0, 0);
		ShowPartActivity del = next(list.get(), ShowPartActivity.class);
		// On ShowPartActivity, title_left is the delete action; it asks for confirmation first.
		del.findViewById(R.id.title_left).performClick();
		confirm();
		waitFor(() -> del.isFinishing());
		assertEquals(0, departments().length());
	}

	@Test
	public void aChildDepartmentIsUpdatedOrDeletedInItsDialog() throws Exception {
		TestApp.signIn();
		String top = department("销售部", "0"), sub = department("华东组", top);
		HashMap<String, String> parent = new HashMap<String, String>(), child = new HashMap<String, String>();
		parent.put("ID", top);
		parent.put("Name", "销售部");
		child.put("ID", sub);
		Intent i = new Intent().putExtra("map", parent).putExtra("all", new ArrayList<HashMap<String, String>>());
		ShowPartActivity show = Robolectric.buildActivity(ShowPartActivity.class, i).setup().get();
		show.updateChild(child);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.name)).setText("华南组");
		click(d.getWindow().getDecorView(), "确定");
		waitFor(() -> show.isFinishing());
		// The count stays at 2 because a rename changes only the child's Name.
		assertEquals(Arrays.asList(2, "华南组"), Arrays.asList(departments().length(), row(departments(), sub, "Name")));

		// A second screen with the same intent, so the deletion also starts from the dialog.
		ShowPartActivity del = Robolectric.buildActivity(ShowPartActivity.class, i).setup().get();
		del.updateChild(child);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		confirm();
		waitFor(() -> del.isFinishing());
		assertEquals(null, row(departments(), sub, "ID"));
		// Only the parent department remains.
		assertEquals(1, departments().length());
	}

	@Test
	public void sortSavesTheNewOrderOfTheTopLevelDepartments() throws Exception {
		TestApp.signIn();
		String a = department("甲", "0"), b = department("乙", "0");
		department("甲下", a); // a sub-department: not in the list, not sorted
		ActivityController<PartActivity> list = menu(R.id.departset, PartActivity.class);
		ListView lv = list.get().findViewById(R.id.lv);
		waitFor(() -> !texts(lv).isEmpty());
		// The list shows only the two top-level departments, in their saved order.
		assertEquals(Arrays.asList("甲", "乙"), texts(lv));

		list.get().findViewById(R.id.title_left).performClick();
		SortActivity sort = next(list.get(), SortActivity.class);
		ListView rows = sort.findViewById(R.id.lv);
		waitFor(() -> rows.getChildCount() == 2);
		// R.id.down on row 0 swaps it with the row below, so 甲 and 乙 change places.
		rows.getChildAt(0).findViewById(R.id.down).performClick();
		waitFor(() -> texts(rows).indexOf("乙") == 0);
		sort.findViewById(R.id.title_right).performClick();
		waitFor(() -> sort.isFinishing());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		list.pause().resume();
		waitFor(() -> texts(lv).indexOf("乙") == 0);
		// Saved positions are 0-based: 乙 gets "0" and 甲 "1".
		assertEquals(Arrays.asList("0", "1"), Arrays.asList(row(departments(), b, "OrderNum"), row(departments(), a, "OrderNum")));
	}

	@Test
	public void sortSaysWhenTheOrderIsNotSaved() throws Exception {
		SortActivity none = Robolectric.buildActivity(SortActivity.class,
				new Intent().putExtra("list", new ArrayList<HashMap<String, String>>())).setup().get();
		none.findViewById(R.id.title_right).performClick();
		waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));

		TestApp.signIn();
		String a = department("甲", "0");
		department("乙", "0");
		ActivityController<PartActivity> list = menu(R.id.departset, PartActivity.class);
		waitFor(() -> texts(list.get().findViewById(R.id.lv)).size() == 2);
		list.get().findViewById(R.id.title_left).performClick();
		SortActivity sort = next(list.get(), SortActivity.class);
		post("Department.ashx", "sql", "4", "ID", a); // deleted meanwhile
		// Clears the 操作失败 toast left by the first save, so the wait below can see only a new one.
		ShadowToast.reset();
		sort.findViewById(R.id.title_right).performClick();
		waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!sort.isFinishing());
	}

	@Test
	public void positionsAreAddedEditedAndDeleted() throws Exception {
		TestApp.signIn();
		ActivityController<JobActivity> list = menu(R.id.job, JobActivity.class);
		AddJobActivity add = next(list.get(), AddJobActivity.class);
		type(add, R.id.name, "会计");
		click(add, "确定");
		waitFor(() -> add.isFinishing());
		list.pause().resume();
		ListView lv = list.get().findViewById(R.id.lv);
		waitFor(() -> texts(lv).contains("会计"));

		lv.performItemClick(null, 0, 0);
		ShowJobActivity show = next(list.get(), ShowJobActivity.class);
		type(show, R.id.name, "出纳");
		click(show, "确定");
		waitFor(() -> show.isFinishing());
		list.pause().resume();
		waitFor(() -> texts(lv).contains("出纳"));

		lv.performItemClick(null, 0, 0);
		ShowJobActivity del = next(list.get(), ShowJobActivity.class);
		// On ShowJobActivity, delete is title_right, unlike ShowPartActivity's title_left.
		del.findViewById(R.id.title_right).performClick();
		confirm();
		waitFor(() -> del.isFinishing());
		// "[]" means the company has no positions left.
		assertEquals("[]", post("Position.ashx", "sql", "2", "BelongID", StaticString.user.getBeLong()));
	}

	@Test
	public void staffAreAddedAndShownUnderTheirDepartmentWithTheirPosition() throws Exception {
		TestApp.signIn();
		position("经理");
		String top = department("销售部", "0"), sub = department("华东组", top);
		ActivityController<StaffActivity> staff = menu(R.id.staffmanage, StaffActivity.class);
		ExpandableListView groups = staff.get().findViewById(R.id.exlv);
		waitFor(() -> groups.getExpandableListAdapter() != null);
		// top-level departments are the groups, their sub-departments the children
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
		assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(0));

		staff.get().findViewById(R.id.title_right).performClick();
		AddStaffActivity add = next(staff.get(), AddStaffActivity.class);
		String name = TestApp.unique("张");
		type(add, R.id.em_name, name);
		type(add, R.id.em_phone, "13900000000");
		// pick fails unless the spinner offers the entry, so this also checks that the
		// sub-department and the position were loaded.
		pick(add, R.id.em_department, "华东组");
		pick(add, R.id.em_job, "经理");
		click(add, "确定");
		waitFor(() -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		staff.pause().resume();
		ListView lv = staff.get().findViewById(R.id.lv);
		waitFor(() -> texts(lv).contains(name));
		// An employee row reads name, position and phone.
		assertEquals(Arrays.asList(name, "经理", "13900000000"), texts(lv));
		ListAdapter all = lv.getAdapter();
		// Picking a group replaces the list's adapter, which is why the adapter is compared by
		// identity.
		groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
		assertTrue(lv.getAdapter() != all);
		waitFor(() -> texts(lv).contains(name)); // the sub-department's employee is under its department
		lv.performItemClick(null, 0, 0);
		ShowStaffActivity show = next(staff.get(), ShowStaffActivity.class);
		assertEquals("华东组", ((Spinner) show.findViewById(R.id.em_department)).getSelectedItem());
		assertEquals("经理", ((Spinner) show.findViewById(R.id.em_job)).getSelectedItem());
	}

	@Test
	public void staffWithNoEmployeesShowDepartmentsAndAFailedReloadEnds() throws Exception {
		TestApp.signIn();
		position("经理");
		department("销售部", "0");
		// Deletes the signed-in user's own staff row, which leaves no employees in the company.
		post("Staff.ashx", "sql", "4", "ID", "" + StaticString.user.getID()); // no employees at all
		ActivityController<StaffActivity> staff = Robolectric.buildActivity(StaffActivity.class).setup();
		ExpandableListView groups = staff.get().findViewById(R.id.exlv);
		waitFor(() -> groups.getExpandableListAdapter() != null);
		groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
		assertTrue(texts(staff.get().findViewById(R.id.lv)).isEmpty());

		PartActivity.isAdd = true;
		TestApp.offline(() -> {
			staff.pause().resume();
			// Waits until two toasts have been shown in all.
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			return null;
		});
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anEmployeeIsEditedCalledBoundUnboundAndDeleted() throws Exception {
		TestApp.signIn();
		String job = position("经理"), part = department("销售部", "0");
		String id = post("Staff.ashx", "sql", "1", "name", "李四", "sex", "1", "birthday", "1990-5-6", "phone", "13900000001", "BelongID",
				StaticString.user.getBeLong(), "DepartmentID", part, "PositionID", job, "state", "0");
		ActivityController<StaffActivity> staff = menu(R.id.staffmanage, StaffActivity.class);
		ListView lv = staff.get().findViewById(R.id.lv);
		ExpandableListView groups = staff.get().findViewById(R.id.exlv);
		waitFor(() -> texts(lv).contains("李四") && groups.getExpandableListAdapter() != null);
		lv.performItemClick(null, 0, 0);
		ShowStaffActivity show = next(staff.get(), ShowStaffActivity.class);
		assertEquals("销售部", ((Spinner) show.findViewById(R.id.em_department)).getSelectedItem());
		assertEquals("经理", ((Spinner) show.findViewById(R.id.em_job)).getSelectedItem());
		assertEquals(1, ((Spinner) show.findViewById(R.id.em_sex)).getSelectedItemPosition());
		// The stored birthday "1990-5-6" is shown zero-padded as 1990-05-06.
		assertEquals("1990-05-06", ((TextView) show.findViewById(R.id.em_birthday)).getText().toString());

		click(show, "打电话");
		// Calling and texting start intents with tel: and smsto: URIs built from the stored phone.
		assertEquals("tel:13900000001", shadowOf(show).getNextStartedActivity().getDataString());
		click(show, "发短信");
		assertEquals("smsto:13900000001", shadowOf(show).getNextStartedActivity().getDataString());

		String user = TestApp.unique("li");
		click(show, "添加帐号");
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.name)).setText(user);
		((TextView) d.findViewById(R.id.password)).setText("666666");
		click(d.getWindow().getDecorView(), "确定");
		TextView account = show.findViewById(R.id.em_user);
		// Once bound, the label shows the username followed by (点击解除绑定). The same label unbinds
		// when tapped, and the username is saved as empty.
		waitFor(() -> account.getText().toString().equals(user + "(点击解除绑定)"));
		assertEquals(user, staffRow(id, "username"));
		account.performClick();
		confirm();
		waitFor(() -> account.getText().length() == 0);
		assertEquals("", staffRow(id, "username"));

		type(show, R.id.em_phone, "13900000002");
		click(show, "确定");
		waitFor(() -> show.isFinishing());
		// Saving after a phone change must keep the department and position IDs unchanged.
		assertEquals(Arrays.asList("13900000002", part, job), Arrays.asList(staffRow(id, "phone"),
				staffRow(id, "DepartmentID"), staffRow(id, "PositionID")));

		staff.pause().resume();
		waitFor(() -> texts(lv).contains("13900000002"));
		lv.performItemClick(null, 0, 0);
		ShowStaffActivity del = next(staff.get(), ShowStaffActivity.class);
		del.findViewById(R.id.title_right).performClick();
		confirm();
		waitFor(() -> del.isFinishing());
		assertEquals(null, staffRow(id, "ID"));

		// one the staff members' app put in without a birthday or a department
		post("Staff.ashx", "sql", "1", "name", "赵六", "sex", "1", "BelongID", StaticString.user.getBeLong(), "PositionID", job);
		staff.pause().resume();
		waitFor(() -> texts(lv).contains("赵六"));
		lv.performItemClick(null, 0, 0);
		ShowStaffActivity other = next(staff.get(), ShowStaffActivity.class);
		assertEquals(1, ((Spinner) other.findViewById(R.id.em_sex)).getSelectedItemPosition());
		assertEquals("经理", ((Spinner) other.findViewById(R.id.em_job)).getSelectedItem());
	}

	@Test
	public void staffAskForPositionsThenDepartmentsFirst() throws Exception {
		TestApp.signIn();
		StaffActivity staff = menu(R.id.staffmanage, StaffActivity.class).get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "请先在职位信息里添加职位".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		confirm();
		assertTrue(staff.isFinishing());
		assertEquals(AddJobActivity.class.getName(), shadowOf(staff).getNextStartedActivity().getComponent().getClassName());

		position("经理");
		// Clears the first alert, so the wait below cannot match it again.
		ShadowAlertDialog.reset();
		StaffActivity again = menu(R.id.staffmanage, StaffActivity.class).get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "请到部门设置里添加部门信息".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		confirm();
		assertEquals(AddPartActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void usersHaveTheirPasswordResetAndAreDeletedButNotOneself() throws Exception {
		String me = TestApp.signIn().getUser();
		String job = position("经理"), part = department("销售部", "0");
		String other = TestApp.unique("wang");
		String id = post("Staff.ashx", "sql", "1", "username", other, "password", "123456", "name", "王五", "sex", "0", "BelongID",
				StaticString.user.getBeLong(), "DepartmentID", part, "PositionID", job, "birthday", "1990-5-6");
		UserActivity users = menu(R.id.usercenter, UserActivity.class).get();
		ListView lv = users.findViewById(R.id.lv);
		waitFor(() -> texts(lv).containsAll(Arrays.asList(me, other, "王五", "经理")));

		choose(lv, other, 1); // 重置密码为88888888
		confirm();
		waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// The reset stores 88888888 as the password.
		assertEquals("88888888", staffRow(id, "password"));

		choose(lv, other, 0); // 完善用户信息
		ShowStaffActivity details = next(users, ShowStaffActivity.class);
		assertEquals("王五", ((TextView) details.findViewById(R.id.em_name)).getText().toString());

		choose(lv, me, 2); // 删除
		assertEquals("本账号不能被自己删除", ShadowToast.getTextOfLatestToast());
		choose(lv, other, 2);
		confirm();
		waitFor(() -> !texts(lv).contains(other));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, staffRow(id, "ID"));
		assertTrue(texts(lv).contains(me));
	}

	@Test
	public void noticesArePublishedListedAndShownButNotWithoutTitle() throws Exception {
		TestApp.signIn();
		NoticeActivity notice = menu(R.id.build2, NoticeActivity.class).get();
		type(notice, R.id.intro, "明天放假");
		click(notice, "发布");
		assertEquals("标题不可为空", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", post("Notice.ashx", "sql", "2", "BelongID", StaticString.user.getBeLong()));

		type(notice, R.id.name, "放假通知");
		click(notice, "发布");
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((TextView) notice.findViewById(R.id.name)).getText().toString());

		notice.findViewById(R.id.title_right).performClick();
		NoticeListActivity list = next(notice, NoticeListActivity.class);
		ListView lv = list.findViewById(R.id.lv);
		waitFor(() -> texts(lv).contains("放假通知"));
		lv.performItemClick(null, 0, 0);
		ShowNoticeActivity show = next(list, ShowNoticeActivity.class);
		String time = new JSONArray(post("Notice.ashx", "sql", "2", "BelongID", StaticString.user.getBeLong()))
				.getJSONObject(0).getString("SubTime");
		assertEquals(Arrays.asList("放假通知", "明天放假", time), Arrays.asList(text(show, R.id.name), text(show, R.id.intro),
				text(show, R.id.time)));
	}

	// ---- helpers ----

	/** The main menu, one of its buttons, and the screen it opens. */
	private <T extends Activity> ActivityController<T> menu(int button, Class<T> cls) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(button).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** The screen the activity starts (waiting for its threads). */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), i[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, i[0]).setup().get();
	}

	/** Clicks the button with this text. */
	private void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	/**
	 * TestApp.find finds the view by its text. The assertion names the label when nothing matches.
	 */
	private void click(View root, String text) {
		View b = TestApp.find(root, text);
		assertTrue("no button " + text, b != null);
		b.performClick();
	}

	/** Taps the list row showing this text, then this entry of the menu it opens. */
	private void choose(ListView lv, String text, int entry) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (texts(lv.getChildAt(i)).contains(text))
				lv.performItemClick(lv.getChildAt(i), i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		waitFor(() -> true);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses OK on the latest alert. */
	private void confirm() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** Picks the spinner's entry with this text, as a tap on it does. */
	private void pick(Activity a, int id, String text) {
		Spinner sp = a.findViewById(id);
		for (int i = 0; i < sp.getCount(); i++)
			if (text.equals(sp.getItemAtPosition(i)))
				sp.setSelection(i);
		assertEquals(text, sp.getSelectedItem());
	}

	/**
	 * Returns the new position's ID from the sql 1 response.
	 */
	private String position(String name) throws Exception {
		return post("Position.ashx", "sql", "1", "Name", name, "Intro", "", "BelongID", StaticString.user.getBeLong());
	}

	/**
	 * sql 5 returns the company's staff rows. The result is null once the row is gone.
	 */
	private String staffRow(String id, String field) throws Exception {
		return row(new JSONArray(post("Staff.ashx", "sql", "5", "BelongID", StaticString.user.getBeLong())), id, field);
	}

	/**
	 * Every department is stored with OrderNum "0". A superId of "0" makes it top level, while a
	 * department ID makes it a child of that department.
	 */
	private String department(String name, String superId) throws Exception {
		return post("Department.ashx", "sql", "1", "Name", name, "BelongID", StaticString.user.getBeLong(), "OrderNum", "0",
				"IdForSuper", superId);
	}

	/** A field of the row with this ID, or null when there is none. */
	private String row(JSONArray rows, String id, String field) throws Exception {
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("ID").equals(id))
				return rows.getJSONObject(i).getString(field);
		return null;
	}

	/**
	 * Every department of the signed-in user's company, top level and children alike.
	 */
	private JSONArray departments() throws Exception {
		return new JSONArray(post("Department.ashx", "sql", "2", "BelongID", StaticString.user.getBeLong()));
	}
}
