/*
 * Shows one employee's records for a month in a single list that switches between three views:
 * daily sign-ins, leave requests and business trips. Each view is loaded on a background thread
 * that queries the server and hands the result to the handler. The handler swaps the visible
 * header layout (inc, inc2, inc3), binds an adapter and sets the row click action. The chosen
 * month lives in timestart, timeend and month, which onCreate sets to the current month and
 * handler case 12 replaces; every loader reads them. Leave and trip results pass through the
 * shared dataList field, and sign-in results pass through the message object.
 */
package com.welrinor.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.general38.MyDateDialog;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;
import com.welrinor.util.Web;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowSignActivity extends Activity {

	ListView lv;
	/**
	 * Rows from the last leave or trip query; a worker thread writes it just before posting
	 * message 2 or 3, and the handler and the row click listeners read it.
	 */
	List<HashMap<String, String>> dataList;
	// 改个变量全部变量，将上个页面传过来的数据存到这个全部变量里
	HashMap<String, String> datamap;
	TextView tv1, tv2, jilu_year;
	// 对话框
	MyProDialog dialog;
	// 选中的时间
	String timestart;
	/**
	 * Holds the first day of the month after timestart, in yyyy-MM-dd, so the two values bracket
	 * one month.
	 */
	String timeend;
	// 选中的月份
	int month;

	/**
	 * Requires an extra "map" holding at least "UserID" and "name"; it then loads the current
	 * month's sign-in view, with the progress dialog shown until the handler gets the result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.showsign);
		dialog = new MyProDialog(this);
		// 改个变量,引用全部变量，获取上个页面传过来的数据
		datamap = (HashMap<String, String>) getIntent().getExtras().get("map");
		// 设置标题名称
		TextView titletv = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
		TextView titletv2 = (TextView) findViewById(R.id.title_left);
		TextView titletv3 = (TextView) findViewById(R.id.title_right);
		titletv.setText("签到详细信息");
		titletv2.setText("");
		titletv3.setText("");
		// 设置中部可见布局
		findViewById(R.id.inc).setVisibility(View.VISIBLE);
		findViewById(R.id.inc2).setVisibility(View.GONE);
		findViewById(R.id.inc3).setVisibility(View.GONE);

		lv = (ListView) findViewById(R.id.jilu_lv);
		tv1 = (TextView) findViewById(R.id.name_jilu);
		tv2 = (TextView) findViewById(R.id.part_jilu);
		jilu_year = (TextView) findViewById(R.id.jilu_year);

		Calendar cal = Calendar.getInstance();
		jilu_year.setText(cal.get(Calendar.YEAR) + "年"
				+ (cal.get(Calendar.MONTH) + 1) + "月");

		SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		Calendar calendar2 = Calendar.getInstance();
		// MONTH + 1 relies on lenient Calendar: in December the value 12 rolls over to January of
		// the next year, so timeend still becomes the first of the next month.
		calendar2.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
		calendar2.set(Calendar.DAY_OF_MONTH, 1);
		timestart = tempDate.format(calendar.getTime());
		timeend = tempDate.format(calendar2.getTime());
		dialog.showDialog();
		// Kept 0-based as Calendar uses it, unlike the 1-based month shown in jilu_year.
		month = cal.get(Calendar.MONTH);
		getQDByUserID(datamap.get("UserID"), cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH));

	}

	// 请假
	public void onVac(View v) {
		initData();
	}

	// 签到
	public void onSign(View v) {
		Calendar cal = Calendar.getInstance();
		// Reloads the sign-in view for the month last chosen: the year comes from the first four
		// characters of timestart and the 0-based month from the field, and case 12 updates both
		// together.
		getQDByUserID(datamap.get("UserID"), Integer.parseInt(timestart.substring(0, 4)), month);
	}

	// 出差
	public void onTra(View v) {
		initData2();
	}

	// 获取加载数据
	public void initData() {
		// Fetches the employee's leave requests between timestart and timeend. On success the rows
		// go to dataList and message 2 shows them, an empty array posts 4, and any exception
		// (network, JSON, a missing key) posts 5.
		dialog.showDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "http://203.0.113.10:1118/"
						+ getResources().getString(R.string.Vacation);
				try {

					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "6");
					params.put("TimeA", timestart);
					params.put("TimeB", timeend);
					params.put("UserID", datamap.get("UserID"));
					String str = PostToJson.sendPostRequest(url, params,
							"UTF-8");
					JSONArray json = new JSONArray(str);
					if (json != null) {
						if (json.length() > 0) {
							List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < json.length(); i++) {
								JSONObject jso = (JSONObject) json.get(i);
								HashMap<String, String> hm = new HashMap<String, String>();

								// Keeps only the date part before the first space; a value with no
								// space makes indexOf return -1, substring throws, and the whole
								// load ends with message 5.
								hm.put("StartDate", jso.getString("StartDate")
										.substring(0,
												jso.getString("StartDate")
														.indexOf(" ")));
								hm.put("EndDate", jso.getString("EndDate")
										.substring(0,
												jso.getString("EndDate")
														.indexOf(" ")));
								// Both the readable leave type and its raw code are stored; the
								// list shows VacTypeS while the detail screen receives the whole
								// map.
								hm.put("VacTypeS", getVacaState(jso
										.getString("VacType")));
								hm.put("VacType", jso.getString("VacType"));
								hm.put("UserID", jso.getString("UserID"));
								hm.put("UserName", jso.getString("Name"));
								hm.put("Cause", jso.getString("Cause"));
								hm.put("SubmintDate",
										jso.getString("SubmintDate"));
								hm.put("Reason", jso.getString("Reason"));
								hm.put("ApproverSX",
										jso.getString("ApproverSX"));
								hm.put("ApproverID",
										jso.getString("ApproverID"));
								// State code 1 maps to approved, 2 to rejected, and any other
								// value to pending.
								if (jso.getString("State").equals("1")) {
									hm.put("State", "已审批");
								} else if (jso.getString("State").equals("2")) {
									hm.put("State", "已拒绝");

								} else {
									hm.put("State", "未审批");
								}
								hm.put("BelongID", jso.getString("BelongID"));
								hm.put("ID", jso.getString("ID"));
								list.add(hm);
							}
							dataList = list;
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}
			}
		}).start();
	}

	/**
	 * Same flow as initData against the trip endpoint, posting 3 on success; rows store the
	 * employee's name under "Name" and the logged-in user's name from StaticString under
	 * "UserName".
	 */
	public void initData2() {
		dialog.showDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "http://203.0.113.10:1118/"
						+ getResources().getString(R.string.Travel);
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "6");
					params.put("TimeA", timestart);
					params.put("TimeB", timeend);
					params.put("UserID", datamap.get("UserID"));
					String str = PostToJson.sendPostRequest(url, params,
							"UTF-8");
					JSONArray json = new JSONArray(str);
					if (json != null) {
						if (json.length() > 0) {

							List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < json.length(); i++) {
								JSONObject jso = (JSONObject) json.get(i);
								HashMap<String, String> hm = new HashMap<String, String>();
								hm.put("StartDate", jso.getString("StartDate")
										.substring(0,
												jso.getString("StartDate")
														.indexOf(" ")));
								hm.put("EndDate", jso.getString("EndDate")
										.substring(0,
												jso.getString("EndDate")
														.indexOf(" ")));
								hm.put("Traffic", jso.getString("Traffic"));
								hm.put("UserID", jso.getString("UserID"));
								hm.put("Name", jso.getString("Name"));
								hm.put("Phone", jso.getString("Phone"));
								hm.put("Cause", jso.getString("Cause"));
								hm.put("StartAddress",
										jso.getString("StartAddress"));
								hm.put("SubmintDate",
										jso.getString("SubmintDate"));
								hm.put("ApproverSX",
										jso.getString("ApproverSX"));
								hm.put("ApproverID",
										jso.getString("ApproverID"));
								hm.put("EndAddress",
										jso.getString("EndAddress"));
								hm.put("Reason", jso.getString("Reason"));
								// 1 已审批
								if (jso.getString("State").equals("1")) {
									hm.put("State", "已审批");
								} else if (jso.getString("State").equals("2")) {
									hm.put("State", "已拒绝");

								} else {
									hm.put("State", "未审批");
								}
								hm.put("BelongID", jso.getString("BelongID"));
								hm.put("ID", jso.getString("ID"));
								hm.put("UserName", StaticString.user.getName());
								list.add(hm);
							}
							dataList = list;
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}
			}
		}).start();

	}

	// 选择日期
	public void onClick(View v) {

		// Hands the handler to the date dialog; case 12 is the branch that takes a year in arg1
		// and a 1-based month in arg2 and reloads the sign-in view.
		MyDateDialog dateDialog = new MyDateDialog(this, jilu_year,
				datamap.get("UserID"), handler);
		dateDialog.myDateDialogShow();
	}

	public void onTitle(View v) {
		switch (v.getId()) {

		}

	}

	// lv的适配器
	public class LvAdapter extends BaseAdapter {
		Context c;
		List<HashMap<String, String>> list;
		LayoutInflater inflater;

		public LvAdapter(Context c, List<HashMap<String, String>> list) {
			this.c = c;
			this.list = list;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Shows each row's WorkDate, Position and kaoqin label; the label is compared with the
		 * absence text, so absent weekdays are drawn in red.
		 */
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = inflater.inflate(R.layout.jilu_item, null);
			TextView tv = (TextView) view.findViewById(R.id.jilu_tv0);
			TextView tv2 = (TextView) view.findViewById(R.id.jilu_tv1);
			TextView tv3 = (TextView) view.findViewById(R.id.jilu_tv2);
			tv.setText(list.get(arg0).get("WorkDate"));
			tv2.setText(list.get(arg0).get("Position"));
			tv3.setText(list.get(arg0).get("kaoqin"));
			if (list.get(arg0).get("kaoqin").equals("缺勤")) {
				tv3.setTextColor(Color.RED);
			}

			return view;
		}

	}

	/**
	 * Created on the main thread, so worker threads post here and all view changes run on the UI
	 * thread. The what codes are: 1 sign-in rows in obj, 2 leave, 3 trips, 4 empty, 5 failure, 11
	 * not signed, 12 month chosen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what);
			switch (msg.what) {
			case 1: {

				findViewById(R.id.inc).setVisibility(View.VISIBLE);
				findViewById(R.id.inc2).setVisibility(View.GONE);
				findViewById(R.id.inc3).setVisibility(View.GONE);
				// The same list is given to the adapter and captured for the click listener, so a
				// row position maps directly to its map.
				final List<HashMap<String, String>> lists = (List<HashMap<String, String>>) msg.obj;
				tv1.setText("姓名:" + datamap.get("name"));
				Calendar.getInstance();
				lv.setAdapter(new LvAdapter(ShowSignActivity.this,
						(List<HashMap<String, String>>) msg.obj));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (lists.get(arg2).get("kaoqin").equals("拍照签到")) {
							Log.i("Moyu", "-----------pz-");
							String type = "image/*";
							String urls = "http://203.0.113.10:1118/UpLoadImg/"
									+ lists.get(arg2).get("Belong")
									+ "/"
									+ lists.get(arg2).get("UserID")
									+ "/"
									+ lists.get(arg2).get("Photo");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(urls), type);
							startActivity(intent);
						}
					}
				});
			}
				break;
			case 2:
				findViewById(R.id.inc).setVisibility(View.GONE);
				findViewById(R.id.inc2).setVisibility(View.VISIBLE);
				findViewById(R.id.inc3).setVisibility(View.GONE);
				lv.setAdapter(new SimpleAdapter(ShowSignActivity.this,
						dataList, R.layout.item_vac, new String[] {
								"StartDate", "EndDate", "VacTypeS" },
						new int[] { R.id.jilu_tv0, R.id.jilu_tv1,
								R.id.jilu_tv2 }));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// Passes the row map with every field taken from the server record to the
						// detail screen.
						startActivity(new Intent(ShowSignActivity.this,
								ShowVacActivity.class).putExtra("map",
								dataList.get(arg2)));
					}
				});
				break;
			case 3:
				findViewById(R.id.inc).setVisibility(View.GONE);
				findViewById(R.id.inc2).setVisibility(View.GONE);
				findViewById(R.id.inc3).setVisibility(View.VISIBLE);
				lv.setAdapter(new SimpleAdapter(ShowSignActivity.this,
						dataList, R.layout.item_tra, new String[] {
								"StartDate", "EndDate", "EndAddress" },
						new int[] { R.id.jilu_tv0, R.id.jilu_tv1,
								R.id.jilu_tv2 }));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						startActivity(new Intent(ShowSignActivity.this,
								ShowTraActivity.class).putExtra("map",
								dataList.get(arg2)));
					}
				});

				break;
			case 4:
				findViewById(R.id.inc).setVisibility(View.GONE);
				findViewById(R.id.inc2).setVisibility(View.GONE);
				findViewById(R.id.inc3).setVisibility(View.GONE);
				// Clearing the adapter removes rows left over from the previous view.
				lv.setAdapter(null);
				Toast.makeText(ShowSignActivity.this, "当前员工暂无数据", Toast.LENGTH_SHORT)
						.show();
				break;
			case 5:
				Toast.makeText(ShowSignActivity.this, "获取数据失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 11:
				Toast.makeText(ShowSignActivity.this, "未签到", Toast.LENGTH_SHORT)
						.show();
				break;
			case 12:
				// arg2 is a 1-based month: for arg2 = 3 the start is set with MONTH 2 (March 1)
				// and the end with MONTH 3 (April 1); for arg2 = 12 the end's MONTH 12 rolls over
				// to January of arg1 + 1.
				SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, msg.arg1);
				calendar.set(Calendar.MONTH, msg.arg2 - 1);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				Calendar calendar2 = Calendar.getInstance();
				calendar2.set(Calendar.YEAR, msg.arg1);
				calendar2.set(Calendar.MONTH, msg.arg2);
				calendar2.set(Calendar.DAY_OF_MONTH, 1);
				timestart = tempDate.format(calendar.getTime());
				timeend = tempDate.format(calendar2.getTime());
				// Stored back 0-based so that onSign reloads this month.
				month = msg.arg2 - 1;
				Toast.makeText(ShowSignActivity.this,
						msg.arg1 + "年" + msg.arg2 + "月", Toast.LENGTH_SHORT)
						.show();
				jilu_year.setText(msg.arg1 + "年" + msg.arg2 + "月");
				getQDByUserID(datamap.get("UserID"), msg.arg1, msg.arg2 - 1);
			}
			// Runs after every message, including 12, which starts a new sign-in fetch without
			// showing the dialog again.
			dialog.dimissDialog();
		}

	};

	/**
	 * Builds one month of attendance rows for the user from two queries, sign-ins and leave
	 * requests, and posts them as message 1; any exception posts 5.
	 */
	public void getQDByUserID(final String userID, final int year,
			final int month) {

		new Thread(new Runnable() {
			public void run() {
				try {
					String str = Web.queryByUserID(
							userID,
							"http://203.0.113.10:1118/"
									+ getResources().getString(R.string.sign));
					String str_qj = Web.queryByUserID(
							userID,
							"http://203.0.113.10:1118/"
									+ getResources().getString(
											R.string.Vacation));
					JSONArray array_qd = new JSONArray(str);
					JSONArray array_qj = new JSONArray(str_qj);
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, month);
					cal.set(Calendar.DAY_OF_MONTH, 1);
					// Number of days in the chosen month, for example 29 for February of a leap
					// year, which bounds the day loop.
					int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

					SimpleDateFormat tempDate = new SimpleDateFormat(
							"yyyy-MM-dd");

					List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

					// Walks the days in order; a day with several sign-in records yields several
					// rows, and a day with none yields one filler row.
					for (int i = 0; i < days; i++) {
						boolean queqin = true;
						cal.set(Calendar.DAY_OF_MONTH, i + 1);
						for (int j = 0; j < array_qd.length(); j++) {
							JSONObject jsonObject = (JSONObject) array_qd.get(j);
							// parse reads only the leading yyyy-MM-dd, so a WorkDate with a time
							// part still matches; comparing the formatted strings ignores the time
							// of day.
							Date date = tempDate.parse(jsonObject
									.getString("WorkDate"));
							if (tempDate.format(date).equals(
									tempDate.format(cal.getTime()))) {
								HashMap<String, String> hm = new HashMap<String, String>();

								hm.put("ID", jsonObject.getString("ID"));
								hm.put("Position",
										jsonObject.getString("Position"));
								hm.put("UserID", jsonObject.getString("UserID"));
								hm.put("WorkDate",
										jsonObject.getString("WorkDate"));
								hm.put("Belong",
										jsonObject.getString("BelongID"));
								hm.put("Photo", jsonObject.getString("Photo"));
								if (jsonObject.getString("SignMode").equals("1")) {
									hm.put("kaoqin", "定位签到");
								} else if (jsonObject.getString("SignMode")
										.equals("2")) {
									hm.put("kaoqin", "粗略签到");
								} else if (jsonObject.getString("SignMode")
										.equals("3")) {
									hm.put("kaoqin", "定时签到");
								} else if (jsonObject.getString("SignMode")
										.equals("4")) {
									hm.put("kaoqin", "电话签到");
								} else if (jsonObject.getString("SignMode")
										.equals("5")) {
									hm.put("kaoqin", "拍照签到");
								}
								// 判断是不是周末加班
								if (cal.get(cal.DAY_OF_WEEK) == Calendar.SUNDAY) {
									hm.put("kaoqin", "周日加班");
								} else if (cal.get(cal.DAY_OF_WEEK) == Calendar.SATURDAY) {
									hm.put("kaoqin", "周六加班");
								}
								queqin = false;
								list.add(hm);
							}

						}
						// A day with no sign-in record is labelled Saturday or Sunday, or on a
						// weekday absent, unless a leave request covers it.
						if (queqin) {
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("ID", "");
							hm.put("Position", "");
							hm.put("UserID", "");
							hm.put("WorkDate", tempDate.format(cal.getTime()));
							hm.put("UserID", "");
							hm.put("Belong", "");
							hm.put("Intro", "");
							// 判断是不是周末
							if (cal.get(cal.DAY_OF_WEEK) == Calendar.SUNDAY) {
								hm.put("kaoqin", "周日");
							} else if (cal.get(cal.DAY_OF_WEEK) == Calendar.SATURDAY) {
								hm.put("kaoqin", "周六");
							} else {
								hm.put("kaoqin", "缺勤");
								for (int j = 0; j < array_qj.length(); j++) {
									JSONObject jsonObject = (JSONObject) array_qj
											.get(j);
									Date start = tempDate.parse(jsonObject
											.getString("StartDate"));
									Date end = tempDate.parse(jsonObject
											.getString("EndDate"));
									Date currDate = tempDate.parse(tempDate
											.format(cal.getTime()));
									// A request covers the day when the day equals its start or
									// end or lies between them, so both ends count; if several
									// requests cover it, the last one in the array wins.
									if (currDate.equals(start)
											|| currDate.equals(end)
											|| (currDate.after(start) && currDate
													.before(end))) {
										hm.put("kaoqin",
												getVacaState(jsonObject
														.getString("VacType")));
									}
								}
							}
							list.add(hm);
						}
						// Stops after today's row, so the current month lists no future days; for
						// any other month this check never matches and every day is listed.
						if (tempDate.format(cal.getTime()).equals(
								tempDate.format(new Date())))
							break;
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}

			}
		}).start();

	}

	// 0事假1病假2婚假3产假4调休5其他
	public String getVacaState(String num) {
		// Any code outside 0 to 5 gives an empty string, which leaves the leave list cell or the
		// attendance label blank.
		return num.equals("0") ? "事假" : num.equals("1") ? "病假"
				: num.equals("2") ? "婚假" : num.equals("3") ? "产假"
						: num.equals("4") ? "调休" : num.equals("5") ? "其他" : "";
	}

}
