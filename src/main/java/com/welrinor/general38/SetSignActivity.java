/*
 * Lets the user view and change three daily sign-in times for the current user's group. onCreate
 * binds three 24-hour TimePickers and their TextViews, then getSignTime fetches the saved times on
 * a background thread and posts message 3. The handler for message 3 fills the pickers from timeA
 * to timeC, or from fixed defaults. Each picker's listener records the user's choice in time1 to
 * time3, and onConfirm2 hands these to service, which uploads them off the main thread and posts 1
 * or 2 for a success or failure toast. The handler runs on the main thread and dismisses the
 * progress dialog after any message.
 */
package com.welrinor.general38;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welrinor.util.MyProDialog;
import com.welrinor.util.StaticString;
import com.welrinor.util.Web;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetSignActivity extends Activity {

	TextView tv1, tv2, tv3;
	TimePicker tp1, tp2, tp3;
	/**
	 * Times picked by the user, stored as hour and minute joined by a colon with no zero padding;
	 * each stays empty until its picker's listener fires.
	 */
	String time1 = "", time2 = "", time3 = "";
	MyProDialog dialog;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(SetSignActivity.this, "设置时间成功", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(SetSignActivity.this, "设置时间失败", Toast.LENGTH_LONG).show();
				break;
			// Message 3 arrives after getSignTime whether its request succeeded or not. Each
			// stored time is split at the colon, so "14:30" gives minute 30 and hour 14, and an
			// empty value makes that picker fall back to its default.
			case 3:
				try {
					if (!timeA.equals("")) {
						tp1.setCurrentMinute(Integer.parseInt(timeA.split(":")[1]));
						tp1.setCurrentHour(Integer.parseInt(timeA.split(":")[0]));
					} else {
						tp1.setCurrentMinute(30);
						tp1.setCurrentHour(8);
					}
					if (!timeB.equals("")) {
						tp2.setCurrentMinute(Integer.parseInt(timeB.split(":")[1]));
						tp2.setCurrentHour(Integer.parseInt(timeB.split(":")[0]));
					} else {
						tp2.setCurrentMinute(30);
						tp2.setCurrentHour(14);
					}
					if (!timeC.equals("")) {
						tp3.setCurrentMinute(Integer.parseInt(timeC.split(":")[1]));
						tp3.setCurrentHour(Integer.parseInt(timeC.split(":")[0]));
					} else {
						tp3.setCurrentMinute(0);
						tp3.setCurrentHour(20);
					}
					
					tv1.setText(timeA);// 设置TextView显示时间
					tv2.setText(timeB);
					tv3.setText(timeC);
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					tp1.setCurrentMinute(30);
					tp1.setCurrentHour(8);
					tp2.setCurrentMinute(30);
					tp2.setCurrentHour(14);
					tp3.setCurrentMinute(0);
					tp3.setCurrentHour(20);
				}
				break;
			default:
				break;
			}
			dialog.dimissDialog();
		};
	};
	SharedPreferences sp;
	/**
	 * Times last loaded from the server. They start as the same defaults the handler uses, so an
	 * empty reply still shows 8:30, 14:30 and 20:00.
	 */
	String timeA = "8:30", timeB = "14:30", timeC = "20:00", timeD;
	Context ctx = this;

	/**
	 * Shows the progress dialog, then reads the group's settings on a worker thread. The fields it
	 * writes are read only after message 3 reaches the main thread.
	 */
	public void getSignTime() {
		dialog.showDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String str = Web.queryByBelongID(StaticString.user.getBeLong(), "http://203.0.113.10:1118/"
							+ getResources().getString(R.string.signset));
					Log.i("TAG", "str==" + str);
					// An empty reply keeps the current timeA to timeC values; only the first
					// object of the returned JSON array is used.
					if (str.length() > 0) {
						JSONArray ja = new JSONArray(str);
						JSONObject jso = ja.getJSONObject(0);
						timeA = jso.getString("TimeA");
						timeB = jso.getString("TimeB");
						timeC = jso.getString("TimeC");
						timeD = jso.getString("TimeD");
					}
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settime);
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView view = (TextView) findViewById(R.id.title_left);
		TextView view1 = (TextView) findViewById(R.id.title_right);

		titletv.setText("设置定时签到");

		dialog = new MyProDialog(this);
		tv1 = (TextView) findViewById(R.id.timetv1);
		tv2 = (TextView) findViewById(R.id.timetv2);
		tv3 = (TextView) findViewById(R.id.timetv3);
		tp1 = (TimePicker) findViewById(R.id.timepk1);
		tp2 = (TimePicker) findViewById(R.id.timepk2);
		tp3 = (TimePicker) findViewById(R.id.timepk3);
		tp1.setIs24HourView(true); // 设置24小时制
		tp2.setIs24HourView(true);
		tp3.setIs24HourView(true);

		tp1.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				tv1.setText("你选择的时间是: " + hourOfDay + "时" + minute + "分");// 设置TextView显示时间
				// Picking 9:05 stores "9:5", because the int minute is not zero-padded.
				time1 = hourOfDay + ":" + minute;
			}
		});
		tp2.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				tv2.setText("你选择的时间是: " + hourOfDay + "时" + minute + "分");// 设置TextView显示时间
				time2 = hourOfDay + ":" + minute;
			}
		});
		tp3.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				tv3.setText("你选择的时间是: " + hourOfDay + "时" + minute + "分");// 设置TextView显示时间
				time3 = hourOfDay + ":" + minute;
			}
		});

		getSignTime();
	}

	public void onConfirm2(View v) {
		// The fourth time is always sent empty.
		service(time1, time2, time3, "");
	}

	public void onBack(View view) {
		finish();
	}

	/**
	 * Only the first time is checked. If tp1 was never changed, time1 is still empty and nothing
	 * is sent, even when the other two were picked.
	 */
	public void service(final String time, final String time2, final String time3, final String time4) {
		if (time.equals("")) {
			Toast.makeText(this, "请先选择时间", Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String str = Web.insertTime(StaticString.user.getBeLong(), time, time2, time3, time4,
								"http://203.0.113.10:1118/" + getResources().getString(R.string.signset));
						Log.i("TAG", "str==" + str);

						// The reply is parsed as an integer, and a positive value means success; a
						// non-numeric or null reply throws and is reported as failure below.
						if (Integer.parseInt(str) > 0)
							handler.sendEmptyMessage(1);
						else
							handler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				}
			}).start();
		}

	}
}
