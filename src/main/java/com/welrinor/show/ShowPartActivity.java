/*
 * Shows one department passed in through the launching Intent. The user can save its edited fields
 * or delete it, and a dialog adds or edits a child department beneath it. Each save or delete
 * builds a parameter map and posts it with PostToJson on a background thread. The outcome reaches
 * the main thread through handler as code 2 (success), 3 (failure) or 4 (server text to show). The
 * isAdd flag is shared by the dialogs, the worker threads and handler: it chooses insert or update
 * and the ID delete() targets, and handler resets it after every reply.
 */
package com.welrinor.show;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.general38.PartActivity;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShowPartActivity extends Activity {
	EditText name;
	EditText man;
	EditText phone;
	EditText info;
	String partID;
	String partChildID;
	EditText name2;
	EditText man2;
	EditText phone2;
	EditText info2;
	Dialog childdialog;
	MyProDialog dialog;
	/**
	 * True while no child is being edited; updateChild clears it, and onCancel and handler set it
	 * back, so a later delete() falls back to partID.
	 */
	boolean isAdd = true;
	HashMap<String, String> partmap;

	/**
	 * Closes the child dialog without sending anything and restores add mode, so a cancelled edit
	 * does not make the next delete target that child.
	 */
	public void onCancel(View v) {
		isAdd = true;
		childdialog.dismiss();
	}

	/**
	 * Dispatches title-bar taps by view ID for both the activity layout and the child dialog,
	 * which reuse the same IDs. The left button always asks to delete; the right one does so only
	 * while a child is being edited, where updateChild labels it as delete, so in add mode it does
	 * nothing.
	 */
	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			delete();
			break;
		case R.id.title_right:
			if (!isAdd) {
				delete();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Submits the child dialog: sql 1 inserts a new child when isAdd is true, otherwise sql 3
	 * updates the child partChildID; IdForSuper links the child to partID and BelongID comes from
	 * the logged-in user.
	 */
	public void onAddchild(View v) {
		if (name2.getText().toString().trim().equals("")) {
			Toast.makeText(this, "部门名称不可为空", Toast.LENGTH_LONG).show();
			return;
		}
		dialog.showDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					if (isAdd)
						params.put("sql", "1");
					else {
						params.put("sql", "3");
						params.put("ID", partChildID);
					}

					params.put("Name", name2.getText().toString().trim());
					params.put("People", man2.getText().toString().trim());
					params.put("Intro", info2.getText().toString().trim());
					params.put("Phone", phone2.getText().toString().trim());
					params.put("BelongID", StaticString.user.getBeLong());
					params.put("OrderNum", "0");
					params.put("IdForSuper", partID);
					String url = "http://203.0.113.10:1118/"
							+ getResources().getString(R.string.department);

					String result = PostToJson.sendPostRequest(url, params,
							"UTF-8");// 上传参数
					Log.i("TAG", "添加的用户id" + result);
					// The server answers either with one of two fixed update texts or with a
					// number; the texts are matched first, then anything else must parse as an
					// integer, e.g. "15" gives code 2 and "0" code 3. A non-numeric reply throws
					// NumberFormatException and is caught below as failure.
					if (result.equals("更新成功")) {
						isAdd = true;
						handler.sendEmptyMessage(2);

					} else if (result.equals("更新失败")) {

						isAdd = true;
						handler.sendEmptyMessage(3);
					} else {
						if (Integer.parseInt(result) > 0) {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);
						}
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

	/**
	 * Builds the child dialog in add mode with empty fields; it leaves isAdd untouched, so it
	 * relies on isAdd already being true. The dialog is not cancelable with Back, so it closes
	 * only through onCancel or handler.
	 */
	private void addchild() {
		View view = LayoutInflater.from(this).inflate(R.layout.addchildpart,
				null);

		TextView titletv = (TextView) view
				.findViewById(com.welrinor.general38.R.id.title_tv);
		TextView leftTitle = (TextView) view.findViewById(R.id.title_left);
		TextView rightTitle = (TextView) view.findViewById(R.id.title_right);
		titletv.setText("添加子部门");

		name2 = (EditText) view.findViewById(R.id.name);
		man2 = (EditText) view.findViewById(R.id.man);
		phone2 = (EditText) view.findViewById(R.id.phone);
		info2 = (EditText) view.findViewById(R.id.info);
		ChangeSizeUtil.changeView(this, (ViewGroup) view.findViewById(R.id.regLay));

		childdialog = new Dialog(this, com.welrinor.general38.R.style.UpdateDialog);
		childdialog.setContentView(view);
		childdialog.setCancelable(false);
		childdialog.show();
	}

	/**
	 * Opens the same child dialog prefilled from a child's map and switches to edit mode by
	 * storing its ID and clearing isAdd, which makes onAddchild send an update and the right title
	 * button delete that child.
	 */
	public void updateChild(HashMap<String, String> map) {
		View view = LayoutInflater.from(this).inflate(R.layout.addchildpart,
				null);

		TextView titletv = (TextView) view
				.findViewById(com.welrinor.general38.R.id.title_tv);
		TextView leftTitle = (TextView) view.findViewById(R.id.title_left);
		TextView titletv3 = (TextView) view.findViewById(R.id.title_right);

		titletv.setText("更新子部门");
		titletv3.setText("删除");
		name2 = (EditText) view.findViewById(R.id.name);
		man2 = (EditText) view.findViewById(R.id.man);
		phone2 = (EditText) view.findViewById(R.id.phone);
		info2 = (EditText) view.findViewById(R.id.info);
		ChangeSizeUtil.changeView(this, (ViewGroup) view.findViewById(R.id.regLay));

		partChildID = map.get("ID");
		isAdd = false;
		name2.setText(map.get("Name"));
		man2.setText(map.get("People"));
		phone2.setText(map.get("Phone"));
		info2.setText(map.get("Intro"));
		childdialog = new Dialog(this, com.welrinor.general38.R.style.UpdateDialog);
		childdialog.setContentView(view);
		childdialog.setCancelable(false);
		childdialog.show();
	}

	/**
	 * Asks for confirmation first; the request is built only when the positive button is pressed,
	 * so isAdd and partChildID are read at that moment, not when delete() was called.
	 */
	public void delete() {
		new AlertDialog.Builder(this)
				.setTitle("提示信息")
				.setMessage("确认删除吗?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread(new Runnable() {

									public void run() {
										Map<String, String> params = new HashMap<String, String>();
										params.put("sql", "4");
										// 编辑子部门时删除子部门，否则删除当前部门
										String id = partID;
										if (!isAdd) {
											id = partChildID;
										}
										params.put("IdForSuper", partID);
										params.put("ID", id);

										String url = "http://203.0.113.10:1118/"
												+ getResources().getString(
														R.string.department);
										String result;
										try {
											result = PostToJson
													.sendPostRequest(url,
															params, "UTF-8");

											// Only the exact delete-success text counts as
											// success; any other reply goes to handler as code 4
											// so the server's own message is shown, while an
											// exception from the request becomes code 3.
											if (result.equals("删除成功")) {
												handler.sendEmptyMessage(2);
											} else {
												Message msg = handler
														.obtainMessage();
												msg.what = 4;
												msg.obj = result;
												handler.sendMessage(msg);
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
	 * Expects Intent extras "map" for this department and "all" for the department list; whenever
	 * map is present allList must be non-null too, since it is iterated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpart);
		TextView titletv = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
		TextView titleLeft = (TextView) findViewById(R.id.title_left);
		TextView titleRight = (TextView) findViewById(R.id.title_right);
		titletv.setText("更新部门信息");
		titleLeft.setText("删除");
		dialog = new MyProDialog(this);
		name = (EditText) findViewById(R.id.name);
		man = (EditText) findViewById(R.id.man);
		phone = (EditText) findViewById(R.id.phone);
		info = (EditText) findViewById(R.id.info);
		
		
		HashMap<String, String> map = (HashMap<String, String>) getIntent()
				.getExtras().get("map");
		allList = (ArrayList<HashMap<String, String>>) getIntent().getExtras()
				.get("all");
		if (map != null) {
			name.setText(map.get("Name"));
			phone.setText(map.get("Phone"));
			info.setText(map.get("Intro"));
			man.setText(map.get("People"));
			// partID is the ID that onConfirm updates, the IdForSuper given to children, and the
			// default target of delete().
			partID = map.get("ID");
			partmap = map;
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			// Collects every entry of allList whose IdForSuper equals partID, which are the direct
			// children of this department.
			for (int i = 0; i < allList.size(); i++) {
				if (partID.equals(allList.get(i).get("IdForSuper"))) {
					list.add(allList.get(i));
				}
			}

		}
		ChangeSizeUtil.changeView(this, (ViewGroup) findViewById(R.id.regLay));

	}

	private ArrayList<HashMap<String, String>> allList;
	/**
	 * Created on the main thread, so its messages run there and may touch views. Every reply first
	 * hides the progress dialog, resets isAdd and closes any open child dialog, whatever the
	 * outcome.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dimissDialog();
			isAdd = true;
			if (childdialog != null)
				childdialog.dismiss();
			switch (msg.what) {
			case 2:
				Toast.makeText(ShowPartActivity.this, "操作成功",
						2).show();
				// Success sets the static PartActivity.isAdd flag before this screen finishes.
				PartActivity.isAdd = true;
				finish();
				break;
			case 3:
				Toast.makeText(ShowPartActivity.this, "操作失败",
						2).show();
				break;
			// Code 4 carries the server's reply text in msg.obj, sent only by delete().
			case 4:
				Toast.makeText(ShowPartActivity.this, (CharSequence) msg.obj,
						2).show();
				break;
			}
		}
	};

	/**
	 * Saves this department's own fields with sql 3 and ID partID; unlike onAddchild it sends no
	 * BelongID, OrderNum or IdForSuper.
	 */
	public void onConfirm(View v) {
		if (name.getText().toString().trim().equals("")) {
			Toast.makeText(this, "部门名称不可为空", Toast.LENGTH_LONG).show();
			return;
		}
		dialog.showDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "3");
					params.put("ID", partID);
					params.put("Name", name.getText().toString().trim());
					params.put("People", man.getText().toString().trim());
					params.put("Intro", info.getText().toString().trim());
					params.put("Phone", phone.getText().toString().trim());
					String url = "http://203.0.113.10:1118/"
							+ getResources().getString(R.string.department);
					String result = PostToJson.sendPostRequest(url, params,
							"UTF-8");
					Log.i("TAG", "添加的用户id" + result);
					// Success is tested with endsWith, so a reply with any text before the
					// update-success text still gives code 2; every other reply, including a
					// number, is failure.
					if (result.endsWith("更新成功")) {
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
}
