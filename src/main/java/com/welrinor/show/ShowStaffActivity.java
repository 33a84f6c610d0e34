/*
 * Shows one staff record passed in the launching intent and lets the user edit it, delete it, call
 * or text its phone number, open its attendance page, and bind or unbind a login account. onCreate
 * fills the form from the record map and builds the department and job spinners from two lists
 * passed alongside it. Each server action runs on a new thread that posts a form with a numeric
 * "sql" code to the staff endpoint, then reports the result to the handler as message code 1 to 4.
 * The handler runs on the main thread, updates the UI, and always closes the account dialog and
 * progress dialog.
 */
package com.welrinor.show;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 人员信息显示页面
 */
public class ShowStaffActivity extends Activity {
	EditText name, birthplace, phone, address, info, username, password;
	Spinner sex, job, depart;
	MyDateSpinner birthday;
	TextView usertv;
	/**
	 * Parallel id/name arrays built by setDepart, so a spinner position indexes both directly;
	 * index 0 is a placeholder whose id is "0".
	 */
	String partName[] = null, partID[] = null;
	String jobID[] = null, jobName[] = null;
	private ArrayList<HashMap<String, String>> allList, joblist;
	/**
	 * The record from the intent extra "map"; onCreate adds "pname" and "UserID" before it is
	 * forwarded to ShowSignActivity.
	 */
	HashMap<String, String> datamap;
	MyProDialog dialog;
	/**
	 * The add-account dialog; stays null until addchild first runs, hence the null check in the
	 * handler.
	 */
	Dialog childdialog;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there.
	 * Codes: 1 means an account was added, 2 means an update or delete succeeded and the screen
	 * closes, 3 means failure, and 4 means the account was unbound.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(ShowStaffActivity.this, "添加成功", 2).show();
				PartActivity.isAdd = true;
				// Reads usernamestr, which the worker thread sets just before sending code 1, so
				// the label shows the new account name.
				usertv.setText(usernamestr+"(点击解除绑定)");
				break;
			case 2:
				Toast.makeText(ShowStaffActivity.this, "操作成功", 2).show();
				PartActivity.isAdd = true;
				finish();
				break;
			case 3:
				Toast.makeText(ShowStaffActivity.this, "操作失败", 2).show();
				break;
			case 4:
				Toast.makeText(ShowStaffActivity.this, "操作成功", 2).show();
				PartActivity.isAdd = true;
				usertv.setText("");
				usertv.setHint("为该用户添加帐号");
				break;
			}
			// Runs after every code, including failures, so both dialogs close whatever the
			// outcome.
			if (childdialog != null) {
				childdialog.dismiss();
			}
			dialog.dimissDialog();
		}
	};
	/**
	 * Name of the bound account, copied from the record in onCreate and replaced after a
	 * successful add. It is sent as "username" on delete and as "oldname" on unbind.
	 */
	String usernamestr = "";

	/**
	 * Asks for confirmation, then posts sql "4" with the record ID and bound name. Only an exact
	 * match of the reply text counts as success; any other reply or an exception sends code 3.
	 */
	public void delete() {
		new AlertDialog.Builder(this)
				.setTitle("提示信息")
				.setMessage("确认删除吗?")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										Map<String, String> params = new HashMap<String, String>();
										params.put("sql", "4");
										params.put("username", usernamestr);
										params.put("ID", datamap.get("ID"));
										String path = "http://203.0.113.10:1118/"
												+ getResources().getString(
														R.string.staff);
										String msg;
										try {
											msg = PostToJson
													.sendPostRequest(
															path,
															params, "UTF-8");
											if (msg.equals("删除成功")) {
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
						}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Dials the trimmed number directly with ACTION_CALL; a blank field shows a toast and starts
	 * nothing.
	 */
	public void onCall(View view) {
		if (phone.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入电话号码!", Toast.LENGTH_LONG).show();
		} else {
			Intent callIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + phone.getText().toString().trim()));
			startActivity(callIntent);
		}
	}

	/**
	 * Opens an SMS composer addressed to the trimmed number with an empty body; a blank field
	 * shows a toast instead.
	 */
	public void onSms(View view) {
		if (phone.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入电话号码!", Toast.LENGTH_LONG).show();
		} else {
			Uri uri = Uri.parse("smsto:"
					+ phone.getText().toString().trim());
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
			sendIntent.putExtra("sms_body", "");
			startActivity(sendIntent);
		}
	}

	/**
	 * Only the right title button is handled. The record ID is compared with the logged-in user's
	 * ID as text, so users cannot delete their own record.
	 */
	public void onTitle(View view) {
		switch (view.getId()) {
		case R.id.title_right:// 删除成员
			if (datamap.get("ID").equals(StaticString.user.getID() + "")) {
				Toast.makeText(this, "本账号不能被自己删除", Toast.LENGTH_LONG).show();
			} else {
				delete();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both fields must be non-blank after trimming. The request posts sql "8" with the record ID
	 * and the new credentials, and success needs the exact update reply.
	 */
	public void onAddConfirm(View view) {
		if (username.getText().toString().trim().equals("")
				|| password.getText().toString().trim().equals("")) {
			Toast.makeText(this, "帐号或密码不能为空", Toast.LENGTH_LONG).show();
		} else {
			dialog.showDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("sql", "8");
						params.put("ID", datamap.get("ID"));
						params.put("username", username.getText().toString()
								.trim());
						params.put("password", password.getText().toString()
								.trim());
						String path = "http://203.0.113.10:1118/"
								+ getResources().getString(R.string.staff);
						String msg = PostToJson.sendPostRequest(path, params,
								"UTF-8");
						Log.i("TAG", "添加的用户id"+msg);
						if (msg.equals("更新成功")) {
							// Must be assigned before the message is sent, because the handler
							// builds the label from it.
							usernamestr=username.getText().toString().trim();
							handler.sendEmptyMessage(1);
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

	/**
	 * Inflates the add-account layout and rebinds the username and password fields that
	 * onAddConfirm reads. The dialog cannot be cancelled, so it closes only through onAddCancel or
	 * the handler.
	 */
	private void addchild() {
		View view = LayoutInflater.from(this).inflate(R.layout.adduser, null);
		TextView titletv = (TextView) view.findViewById(com.welrinor.general38.R.id.title_tv);
		TextView back = (TextView) view.findViewById(R.id.title_left);
		TextView add = (TextView) view.findViewById(R.id.title_right);
		titletv.setText("添加帐号");
		username = (EditText) view.findViewById(R.id.name);
		password = (EditText) view.findViewById(R.id.password);
		ChangeSizeUtil.changeView(this, ((ViewGroup) view
				.findViewById(R.id.regLay)));
		childdialog = new Dialog(this, com.welrinor.general38.R.style.UpdateDialog);
		childdialog.setContentView(view);
		childdialog.setCancelable(false);
		childdialog.show();
	}

	/**
	 * Generic account update. Only sql "10" adds "oldname" (the current usernamestr), and the
	 * password is always sent empty. Success posts code 4, which clears the label back to its
	 * hint.
	 */
	public void edit(final String sql, final String ID, final String username) {
		dialog.showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", sql);
					params.put("ID", ID);
					if (sql.equals("10")) {
						params.put("oldname", usernamestr);
					}
					params.put("username", username);
					params.put("password", "");
					String path = "http://203.0.113.10:1118/"
							+ getResources().getString(R.string.staff);
					String msg = PostToJson.sendPostRequest(path, params,
							"UTF-8");
					Log.i("TAG", "添加的用户id"+msg);
					if (msg.equals("更新成功")) {
						handler.sendEmptyMessage(4);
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

	/**
	 * The label text decides the mode: if it contains the unbind suffix, an account is bound and a
	 * click offers unbinding; otherwise the add dialog opens. The user's own record cannot be
	 * unbound.
	 */
	public void onAdduser(View view) {
		// 添加帐号或解除绑定
		if (usertv.getText().toString().contains("(点击解除绑定)")) {
			if (datamap.get("ID").equals(StaticString.user.getID() + "")) {
				Toast.makeText(this, "本账号不能被自己解除", Toast.LENGTH_LONG).show();
			}else {
			new AlertDialog.Builder(this)
					.setTitle("提示信息")
					.setMessage("确认解除绑定吗?")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Unbinding sends an empty username with sql "10".
									edit("10", datamap.get("ID"), "");
								}
							}).setNegativeButton("取消", null).create().show();
			}
		} else {
			addchild();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addstaff1);
		dialog = new MyProDialog(this);
		// Assumes the intent carries extras holding "map"; the lists "allList" and "jobList" are
		// read below.
		datamap = (HashMap<String, String>) getIntent().getExtras().get("map");
		usertv = (TextView) findViewById(R.id.em_user);
		// The label is set only when the name is neither empty nor the literal text "null", but
		// usernamestr copies the raw value either way.
		if (!datamap.get("username").equals("null") && !datamap.get("username").equals("")) {
			this.usertv.setText(datamap.get("username") + "(点击解除绑定)");
		}
		usernamestr=datamap.get("username");
		TextView titletv = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
		TextView back = (TextView) findViewById(R.id.title_left);
		TextView add = (TextView) findViewById(R.id.title_right);
		titletv.setText("更新人员信息");
		add.setText("删除");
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
		LinearLayout lay = (LinearLayout) findViewById(R.id.userLay);
		lay.setVisibility(View.VISIBLE);

		name.setText(datamap.get("name"));
		birthplace.setText(datamap.get("birthplace"));
		phone.setText(datamap.get("phone"));
		address.setText(datamap.get("address"));
		info.setText(datamap.get("intro"));
		String string[] = { "男", "女" };
		setSpinnerAdpter(sex, string);
		// Must run before the selections below, because getDepartPosition and getJobPosition
		// search the arrays it builds.
		setDepart();
		// Any failure here, such as a missing birthday or a non-numeric sex, skips every later
		// step, including adding "pname" and "UserID".
		try {
			birthday.setText(
					this,
					datamap.get("birthday").split(" ")[0]);
			depart.setSelection(getDepartPosition(datamap.get("DepartmentID")));
			// Sex is stored as the spinner index (0 for the first entry, 1 for the second),
			// matching what onConfirm sends back.
			sex.setSelection(Integer.parseInt(datamap.get("sex")));
			job.setSelection(getJobPosition(datamap.get("Positionid")));
			// An unknown Positionid maps to position 0, so "pname" becomes the placeholder name.
			datamap.put("pname",
					jobName[getJobPosition(datamap.get("Positionid"))]);// 用户的职位
			datamap.put("UserID", datamap.get("ID"));// 用户ID
		} catch (Exception e) {
			e.printStackTrace();
		}

		ChangeSizeUtil.changeView(this, ((ViewGroup) findViewById(R.id.regLay)));
	}

	/**
	 * Opens the attendance page with the augmented record; an empty name shows a toast instead.
	 */
	public void onLook(View v) {
		// 考勤时间跳转页面
		if (datamap.get("name").equals("")) {
			Toast.makeText(this, "该员工暂无考勤信息", Toast.LENGTH_LONG).show();
		} else {
			startActivity(new Intent(this, ShowSignActivity.class).putExtra(
					"map", datamap));
		}
	}

	/**
	 * Linear search; returns 0, the placeholder, when no id matches, so an unknown department
	 * selects the placeholder.
	 */
	private int getDepartPosition(String id) {
		// 根据部门id获取部门下拉框的位置
		for (int i = 0; i < partID.length; i++) {
			if (partID[i].equals(id)) {
				return i;
			}
		}
		return 0;
	}

	private int getJobPosition(String id) {
		// 根据职位id获取职位下拉框的位置
		for (int i = 0; i < jobID.length; i++) {
			if (jobID[i].equals(id)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Keeps departments whose IdForSuper parses to 0 or more. For example, entries with -1, 0 and
	 * 2 keep two departments, giving arrays of length 3 with the placeholder first. A non-numeric
	 * IdForSuper throws, and this call sits outside onCreate's try block.
	 */
	private void setDepart() {
		// 设置部门和职位下拉框
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < allList.size(); i++) {
			if (Integer.parseInt(allList.get(i).get("IdForSuper")) >= 0) {
				list.add(allList.get(i));
			}
		}
		partID = new String[list.size() + 1];
		partName = new String[list.size() + 1];
		for (int i = 0; i < list.size(); i++) {
			partID[i + 1] = list.get(i).get("ID");
			partName[i + 1] = list.get(i).get("Name");
		}

		jobID = new String[joblist.size() + 1];
		jobName = new String[joblist.size() + 1];
		// Both placeholders share id "0" and the same name, so choosing "none" sends "0".
		jobID[0] = partID[0] = "0";
		jobName[0] = partName[0] = "无";
		for (int i = 0; i < joblist.size(); i++) {
			jobID[i + 1] = joblist.get(i).get("ID");
			jobName[i + 1] = joblist.get(i).get("Name");
		}

		setSpinnerAdpter(depart, partName);
		setSpinnerAdpter(job, jobName);
	}

	/**
	 * Shows the given strings in the spinner, using separate layouts for the closed item and the
	 * drop-down rows.
	 */
	public void setSpinnerAdpter(Spinner sp, String str[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.sys_item1, str);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
	}

	/**
	 * The name must be non-blank. The request posts sql "3" with every form field. Department and
	 * job ids are read from the parallel arrays at the selected positions, and BelongID comes from
	 * the logged-in user. Success posts code 2, which closes the screen.
	 */
	public void onConfirm(View v) {
		// 确定
		if (name.getText().toString().trim().equals("")) {
			Toast.makeText(this, "名称不可为空", Toast.LENGTH_LONG).show();
		} else {
			dialog.showDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("sql", "3");
						params.put("ID", datamap.get("ID"));
						params.put("name", name.getText().toString().trim());
						params.put("sex",
								sex.getSelectedItemPosition() + "");
						params.put("birthday", birthday.getText().toString()
								.trim());
						params.put("birthplace", birthplace.getText()
								.toString().trim());
						params.put("address", address.getText().toString()
								.trim());
						params.put("portrait", "");
						params.put("phone", phone.getText().toString().trim());
						params.put("BelongID", StaticString.user.getBeLong());

						params.put("DepartmentID",
								partID[depart.getSelectedItemPosition()]);
						params.put("state", "0");
						params.put("PositionID",
								jobID[job.getSelectedItemPosition()]);
						params.put("intro", info.getText().toString().trim());

						String path = "http://203.0.113.10:1118/"
								+ getResources().getString(R.string.staff);
						String msg = PostToJson.sendPostRequest(path, params,
								"UTF-8");
						Log.i("TAG", "添加的用户id"+msg);
						if (msg.equals("更新成功")) {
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

	/**
	 * Only hides the dialog; the typed username and password stay in their fields for the next
	 * open.
	 */
	public void onAddCancel(View view) {
		childdialog.dismiss();
	}

	/**
	 * Closes the screen without sending any changes.
	 */
	public void onCancel(View v) {
		finish();
	}
}
