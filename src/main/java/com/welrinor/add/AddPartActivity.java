/*
 * Form for adding a department. onConfirm rejects a blank name, then posts the name, contact,
 * phone, intro and the user's belong id from a background thread. The order number and the
 * IdForSuper value are both sent as 0. The reply must parse as a positive id for success, which
 * sets PartActivity.isAdd and closes the form. Any other reply, or any exception such as a network
 * error or a non-numeric body, sends what 3 and only shows a failure notice.
 */
package com.welrinor.add;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 添加部门
 */
public class AddPartActivity extends Activity {
	EditText name;
	EditText man;
	EditText phone;
	EditText info;
	MyProDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpart);
		TextView titletv = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
		TextView titleLeft = (TextView) findViewById(R.id.title_left);
		TextView titleRight = (TextView) findViewById(R.id.title_right);
		titletv.setText("添加部门");
		titleLeft.setText("返回");
		dialog = new MyProDialog(this);
		name = (EditText) findViewById(R.id.name);
		man = (EditText) findViewById(R.id.man);
		phone = (EditText) findViewById(R.id.phone);
		info = (EditText) findViewById(R.id.info);
		// Rescale every view under regLay to the screen size.
		ChangeSizeUtil.changeView(this, (ViewGroup) findViewById(R.id.regLay));
	}

	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismiss before the switch so the progress dialog closes on both success and failure.
			dialog.dimissDialog();
			switch (msg.what) {
			case 2:
				Toast.makeText(AddPartActivity.this, "添加成功", 2).show();
				PartActivity.isAdd = true;
				finish();
				break;
			case 3:
				Toast.makeText(AddPartActivity.this, "添加失败", 2).show();
				break;
			}
		}
	};

	public void onConfirm(View v) {
		if (name.getText().toString().trim().equals("")) {
			Toast.makeText(this, "部门名称不可为空", Toast.LENGTH_LONG).show();
			// Stop here so that no dialog or request is started for a blank name.
			return;
		}
		dialog.showDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "1");
					params.put("Name", name.getText().toString().trim());
					params.put("People", man.getText().toString().trim());
					params.put("Intro", info.getText().toString().trim());
					params.put("Phone", phone.getText().toString().trim());
					params.put("BelongID", StaticString.user.getBeLong());
					// New departments are always sent with order 0 and IdForSuper 0.
					params.put("OrderNum", "0");
					params.put("IdForSuper", "0");
					String url = "http://203.0.113.10:1118/"
							+ getResources().getString(R.string.department);
					String result = PostToJson.sendPostRequest(url, params,
							"UTF-8");
					Log.i("TAG", "添加的部门id" + result);
					// "7" counts as added; "0", a negative number, or text that fails to parse all
					// lead to what 3.
					if (Integer.parseInt(result.trim()) > 0) {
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
