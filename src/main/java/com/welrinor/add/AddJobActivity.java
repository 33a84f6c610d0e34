/*
 * Form for adding a job position. onConfirm checks that the name is not blank, then posts the
 * name, the intro and the user's belong id on a background thread. The reply is parsed as an id:
 * above zero the handler shows success, sets PartActivity.isAdd and closes, while any other value
 * or exception shows failure and keeps the form open.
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
 * 添加职位
 */
public class AddJobActivity extends Activity {

	EditText name, info;
	MyProDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addjob);
		TextView titletv = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
		TextView titleLeft = (TextView) findViewById(R.id.title_left);
		titletv.setText("添加职位");
		titleLeft.setText("返回");
		dialog = new MyProDialog(this);
		name = (EditText) findViewById(R.id.name);
		info = (EditText) findViewById(R.id.info);
		// Rescale the form's views to the screen size.
		ChangeSizeUtil.changeView(this, (ViewGroup) findViewById(R.id.regLay));
	}

	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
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
						Map<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("sql", "1");
						dataMap.put("Name", name.getText().toString().trim());
						dataMap.put("Intro", info.getText().toString().trim());
						dataMap.put("BelongID", StaticString.user.getBeLong());
						String url = "http://203.0.113.10:1118/" + getResources().getString(R.string.position);
						String id = PostToJson.sendPostRequest(url, dataMap, "UTF-8");
						Log.i("TAG", "添加的职位id" + id);
						// A non-numeric reply throws NumberFormatException and is caught as a
						// failure; "12" succeeds, while "0" or "-1" fails.
						if (Integer.parseInt(id.trim()) > 0) {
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

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismiss first so the progress dialog closes for both outcomes.
			dialog.dimissDialog();
			switch (msg.what) {
			case 2:
				Toast.makeText(AddJobActivity.this, "添加成功", 2).show();
				PartActivity.isAdd = true;
				AddJobActivity.this.finish();
				break;
			case 3:
				Toast.makeText(AddJobActivity.this, "添加失败", 2).show();
				break;
			}
		};
	};
}
