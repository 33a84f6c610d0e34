/*
 * Form for adding a staff member. The department and job lists arrive as intent extras and fill
 * two spinners, each with an extra first entry whose id is 0, and the selected positions index
 * into parallel id arrays when saving. Saving posts every field from a background thread; the
 * handler shows the result and, on success, sets PartActivity.isAdd and closes. The call and SMS
 * buttons use the phone number as typed, and the account section is hidden because a new staff
 * member has none.
 */
package com.welrinor.add;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.general38.PartActivity;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyDateSpinner;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加人员
 */
public class AddStaffActivity extends Activity {
	EditText name, birthplace, phone, address, info;
	Spinner sex, job, depart;
	MyDateSpinner birthday;
	/**
	 * Parallel arrays: the spinner shows index i of the name array, and index i of the id array is
	 * sent; index 0 is the none entry with id 0.
	 */
	String partName[] = null, partID[] = null;
	String jobID[] = null, jobName[] = null;
	/**
	 * Raw rows from the intent; each map needs ID and Name, and department rows also need
	 * IdForSuper.
	 */
	private ArrayList<HashMap<String, String>> allList, joblist;
	MyProDialog dialog;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dimissDialog();
			switch (msg.what) {
			case 2:
				Toast.makeText(AddStaffActivity.this, "添加成功", 2).show();
				PartActivity.isAdd = true;
				finish();
				break;
			case 3:
				Toast.makeText(AddStaffActivity.this, "添加失败", 2).show();
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addstaff1);
		dialog = new MyProDialog(this);
		TextView titletv = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
		TextView add = (TextView) findViewById(R.id.title_right);
		titletv.setText("添加人员");
		add.setText("保存");
		// Both extras must be present; if one is missing the list stays null and setDepart throws.
		allList = (ArrayList<HashMap<String, String>>) getIntent().getExtras()
				.get("allList");
		joblist = (ArrayList<HashMap<String, String>>) getIntent().getExtras()
				.get("jobList");

		name = (EditText) findViewById(R.id.em_name);
		birthplace = (EditText) findViewById(R.id.em_birthplace);
		phone = (EditText) findViewById(R.id.em_phone);
		address = (EditText) findViewById(R.id.em_address);
		info = (EditText) findViewById(R.id.em_intro);
		sex = (Spinner) findViewById(R.id.em_sex);
		job = (Spinner) findViewById(R.id.em_job);
		depart = (Spinner) findViewById(R.id.em_department);
		birthday = (MyDateSpinner) findViewById(R.id.em_birthday);
		// 新人员还没有帐号
		findViewById(R.id.userLay).setVisibility(View.GONE);
		String string[] = { "男", "女" };
		// The selected position, 0 or 1, is what gets sent as sex.
		setSpinnerAdpter(sex, string);
		setDepart();
		ChangeSizeUtil.changeView(this, ((ViewGroup) findViewById(R.id.regLay)));
	}

	private void setDepart() {
		// 设置部门和职位下拉框
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < allList.size(); i++) {
			// Keep departments with IdForSuper of 0 or more; a negative value drops the row and a
			// non-numeric one throws.
			if (Integer.parseInt(allList.get(i).get("IdForSuper")) >= 0) {
				list.add(allList.get(i));
			}
		}
		// One extra slot holds the none entry at index 0, so list row i goes to index i+1; two
		// departments give arrays of length 3.
		partID = new String[list.size() + 1];
		partName = new String[list.size() + 1];
		for (int i = 0; i < list.size(); i++) {
			partID[i + 1] = list.get(i).get("ID");
			partName[i + 1] = list.get(i).get("Name");
		}

		jobID = new String[joblist.size() + 1];
		jobName = new String[joblist.size() + 1];
		// Fill index 0 of all four arrays; the department loop above starts writing at index 1.
		jobID[0] = partID[0] = "0";
		jobName[0] = partName[0] = "无";
		for (int i = 0; i < joblist.size(); i++) {
			jobID[i + 1] = joblist.get(i).get("ID");
			jobName[i + 1] = joblist.get(i).get("Name");
		}

		setSpinnerAdpter(depart, partName);
		setSpinnerAdpter(job, jobName);
	}

	public void setSpinnerAdpter(Spinner sp, String str[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.sys_item1, str);
		// The closed spinner uses the sys_item1 row, and the open list uses the platform dropdown
		// layout.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
	}

	public void onCall(View view) {
		if (phone.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入电话号码!", Toast.LENGTH_LONG).show();
		} else {
			// ACTION_CALL dials straight away and needs the call-phone permission.
			startActivity(new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + phone.getText().toString().trim())));
		}
	}

	public void onSms(View view) {
		if (phone.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入电话号码!", Toast.LENGTH_LONG).show();
		} else {
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:" + phone.getText().toString().trim()));
			sendIntent.putExtra("sms_body", "");
			startActivity(sendIntent);
		}
	}

	/**
	 * A new staff member has no attendance records yet, so this only shows a notice.
	 */
	public void onLook(View v) {
		Toast.makeText(this, "该员工暂无考勤信息", Toast.LENGTH_LONG).show();
	}

	public void onTitle(View view) {
		switch (view.getId()) {
		case R.id.title_right:
			onConfirm(view);
			break;
		}
	}

	public void onConfirm(View v) {
		if (name.getText().toString().trim().equals("")) {
			Toast.makeText(this, "名称不可为空", Toast.LENGTH_LONG).show();
		} else {
			dialog.showDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("sql", "1");
						params.put("name", name.getText().toString().trim());
						// Sends the spinner index rather than the label.
						params.put("sex", sex.getSelectedItemPosition() + "");
						params.put("birthday", birthday.getText().toString().trim());
						params.put("birthplace", birthplace.getText().toString().trim());
						params.put("address", address.getText().toString().trim());
						params.put("portrait", "");
						params.put("phone", phone.getText().toString().trim());
						params.put("BelongID", StaticString.user.getBeLong());
						// Map each spinner position to an id through the parallel arrays; position
						// 0 sends "0".
						params.put("DepartmentID", partID[depart.getSelectedItemPosition()]);
						params.put("state", "0");
						params.put("PositionID", jobID[job.getSelectedItemPosition()]);
						params.put("intro", info.getText().toString().trim());

						String path = "http://203.0.113.10:1118/"
								+ getResources().getString(R.string.staff);
						String msg = PostToJson.sendPostRequest(path, params, "UTF-8");
						Log.i("TAG", "添加的用户id" + msg);
						// The reply must parse as a positive id; a non-numeric body throws and is
						// reported as failure.
						if (Integer.parseInt(msg.trim()) > 0) {
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				}
			}).start();
		}
	}

	public void onCancel(View v) {
		finish();
	}
}
