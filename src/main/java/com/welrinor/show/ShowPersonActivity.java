/*
 * Lets the logged-in user edit their own profile, which is held in StaticString.user. onCreate
 * fills the form from that object; onConfirm checks the name, posts an update on a background
 * thread and keeps the sent parameters in map. On the main thread, handler rebuilds
 * StaticString.user from map on success and closes the screen, or shows a failure toast. map must
 * be written before the success message is sent, because handler reads it.
 */
package com.welrinor.show;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyDateSpinner;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.R;
import com.welrinor.util.SetSpinner;
import com.welrinor.util.StaticString;
import com.welrinor.util.User;

import java.util.HashMap;
import java.util.Map;

public class ShowPersonActivity extends Activity {
	Spinner sex;
	MyDateSpinner birthday;
	Spinner depart;
	EditText birthplace;
	EditText address;
	EditText info;
	EditText phone;
	EditText name;
	String[] partName = null;
	MyProDialog dialog;
	/**
	 * Parameters of the last sent update; written by the worker thread just before it posts its
	 * result and read by handler on success.
	 */
	HashMap<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showperson);
		dialog = new MyProDialog(this);
		TextView titletv = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
		TextView titleLeft = (TextView) findViewById(R.id.title_left);
		TextView titleRight = (TextView) findViewById(R.id.title_right);
		titletv.setText("更新个人信息");

		name = (EditText) findViewById(R.id.em_name);
		birthplace = (EditText) findViewById(R.id.em_birthplace);
		phone = (EditText) findViewById(R.id.em_phone);
		address = (EditText) findViewById(R.id.em_address);
		info = (EditText) findViewById(R.id.em_intro);
		sex = (Spinner) findViewById(R.id.em_sex);
		job = (Spinner) findViewById(R.id.em_job);
		depart = (Spinner) findViewById(R.id.em_department);
		birthday = (MyDateSpinner) findViewById(R.id.em_birthday);

		name.setText(StaticString.user.getName());
		birthplace.setText(StaticString.user.getBirthplace());
		phone.setText(StaticString.user.getPhone());
		address.setText(StaticString.user.getAddress());
		info.setText(StaticString.user.getIntro());
		SetSpinner.setSpinnerAdpter(sex, new String[] { "男", "女" }, this);

		// Birthday and sex share one try block, so an exception from the birthday step skips the
		// sex selection and leaves the spinner at its first item. A stored birthday with a time
		// part after a space keeps only the text before the first space; sex is parsed as the
		// spinner position in the two-item list above.
		try {
			if (StaticString.user.getBirthday().contains(" ")) {
				birthday.setText(
						this,
						StaticString.user.getBirthday().substring(
								0,
								StaticString.user.getBirthday()
										.indexOf(" ")));
			} else {
				birthday.setText(this, StaticString.user
						.getBirthday());
			}
			sex.setSelection(Integer.parseInt(StaticString.user.getSex()));
			Log.i("Moyu", "----sex--------" + StaticString.user.getSex() + "--"
					+ StaticString.user.getBirthday());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChangeSizeUtil.changeView(this, (ViewGroup) findViewById(R.id.regLay));

	}

	public void onConfirm(View v) {
		if (name.getText().toString().trim().equals("")) {
			Toast.makeText(this, "名称不可为空", Toast.LENGTH_LONG).show();
			return;
		}
		dialog.showDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// sql 3 updates the record with the user's own ID; sex is sent as the selected
					// position, the same form onCreate reads back, while portrait and state are
					// sent as fixed values.
					params.put("sql", "3");
					params.put("ID", StaticString.user.getID() + "");
					params.put("name", name.getText().toString().trim());
					params.put("sex", sex.getSelectedItemPosition() + "");
					params.put("birthday", birthday.getText().toString().trim());
					params.put("birthplace", birthplace.getText().toString()
							.trim());
					params.put("address", address.getText().toString().trim());
					params.put("portrait", "");
					params.put("phone", phone.getText().toString().trim());
					params.put("BelongID", StaticString.user.getBeLong());
					params.put("DepartmentID", StaticString.user.getDePart());

					params.put("state", "0");
					params.put("PositionID", StaticString.user.getPositionID());
					params.put("intro", info.getText().toString().trim());
					String url = "http://203.0.113.10:1118/"
							+ getResources().getString(R.string.staff);
					String result = PostToJson.sendPostRequest(url, params,
							"UTF-8");
					// Assigned only after the request returned without throwing, so a code 2
					// message always finds map filled; the cast holds because params was created
					// as a HashMap.
					map = (HashMap<String, String>) params;
					Log.i("TAG", "添加的用户id" + result);
					if (result.equals("更新成功")) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	Spinner job;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what);
			switch (msg.what) {
			case 2:
				Toast.makeText(ShowPersonActivity.this, "操作成功",
						2).show();
				// Rebuilds the session user from the values just sent and keeps the existing login
				// name and password, which the request does not carry; ID round-trips through the
				// string built in onConfirm, so parseInt gets back the original number.
				StaticString.user = new User(Integer.parseInt(map.get("ID")),
						StaticString.user.getUser(), StaticString.user.getPasswd(),
						map.get("state"), map.get("BelongID"), map.get("name"),
						map.get("sex"), map.get("birthday"),
						map.get("birthplace"), map.get("PositionID"),
						map.get("phone"), map.get("address"),
						map.get("portrait"), map.get("intro"),
						map.get("state"), map.get("DepartmentID"));
				Log.i("Moyu", "map============" + map.get("birthday"));
				finish();
				break;
			case 3:
				Toast.makeText(ShowPersonActivity.this, "操作失败",
						2).show();
				break;
			}
			// The progress dialog is hidden after the switch, so it also closes for a code that
			// matches no case.
			dialog.dimissDialog();
		}
	};
}
