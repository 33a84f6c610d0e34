/*
 * Shows one notice passed in by the caller and closes on the title's right button or on the
 * confirm button. The notice arrives as a map under the intent extra "map" and fills the title,
 * content and time fields. insertData can also post the title and content fields as a new notice
 * on a worker thread, and the handler reports the outcome on the main thread.
 */
package com.welrinor.general38;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.StaticString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowNoticeActivity extends Activity {

	EditText name, intro, time;

	Button btn;
	HashMap<String, String> dataMap;
	HashMap<String, String> datamap;
	List<HashMap<String, String>> dataList;
	boolean isend = false;
	boolean isAdd = true;
	MyProDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);

		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView view = (TextView) findViewById(R.id.title_left);
		TextView view1 = (TextView) findViewById(R.id.title_right);

		titletv.setText("查看公告");

		dialog = new MyProDialog(this);
		name = (EditText) findViewById(R.id.name);
		intro = (EditText) findViewById(R.id.intro);
		time = (EditText) findViewById(R.id.time);

		// The caller must put a HashMap under "map" with the keys Title, Con and SubTime. Without
		// extras this line throws, and a missing key leaves its field empty.
		datamap = (HashMap<String, String>) getIntent().getExtras().get("map");
		name.setText(datamap.get("Title"));
		intro.setText(datamap.get("Con"));
		time.setText(datamap.get("SubTime"));

		btn = (Button) findViewById(R.id.btn);
		btn.setText("返　　回");
		findViewById(R.id.timeLay).setVisibility(View.VISIBLE);

	}

	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			finish();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onConfirm(View v) {
		finish();
	}
	

	public void insertData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Sends the trimmed title and content along with the current user's ID and
					// group. The reply is parsed as an integer, and any value above zero counts as
					// success.
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "1");
					params.put("Title", name.getText().toString().trim());
					params.put("Con", intro.getText().toString().trim());
					params.put("UserID", StaticString.user.getID() + "");
					params.put("BelongID", StaticString.user.getBeLong() + "");
					String result = PostToJson.sendPostRequest("http://203.0.113.10:1118/" + getResources().getString(R.string.notice), params, "UTF-8");
					Log.i("TAG", "添加的用户id" + result);
					if (Integer.parseInt(result) > 0) {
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

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "------------msg.what=====" + msg.what);
			// Message 1 clears the title and content after a successful post. Message 3 covers
			// both a non-positive reply and any exception. The dialog is dismissed after either
			// one.
			switch (msg.what) {
			case 1:
				Toast.makeText(ShowNoticeActivity.this, "发布成功", 2).show();
				name.setText("");
				intro.setText("");
				break;
			case 3:
				Toast.makeText(ShowNoticeActivity.this, "发布失败", 2).show();
				break;
			}
			dialog.dimissDialog();
		};
	};

}
