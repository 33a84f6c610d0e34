/*
 * Fetches the help requests for the user's belong id on a background thread and lists each
 * request's name, intro and submit time. The worker parses the JSON array reply into maps, stores
 * them in partlist and sends what 1. The handler then binds a SimpleAdapter on the main thread. An
 * empty array or any exception sends what 6, which shows a no-data notice.
 */
package com.welrinor.security;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 安全求助列表：谁、求助内容、时间
public class SecListActivity extends Activity {

	ListView lv;
	MyProDialog dialog;
	/**
	 * Written by the worker before it sends what 1, and read only by the handler after that
	 * message arrives.
	 */
	private ArrayList<HashMap<String, String>> partlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build);
		dialog = new MyProDialog(this);
		TextView titletv = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
		TextView tvLeft = (TextView) findViewById(R.id.title_left);
		titletv.setText("安全求助");
		tvLeft.setText("返回");
		lv = (ListView) findViewById(R.id.lv);
		getData();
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
			// Dismiss the progress dialog for either result.
			dialog.dimissDialog();
			switch (msg.what) {
			case 1:
				lv.setAdapter(new SimpleAdapter(SecListActivity.this, partlist, R.layout.item_build,
						new String[] { "name", "intro", "subdate" }, new int[] { R.id.name_tv, R.id.info_tv, R.id.count }));
				break;
			case 6:
				Toast.makeText(SecListActivity.this, "暂无数据", 2).show();
				break;
			}
		}
	};

	private void getData() {
		dialog.showDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "2");
					params.put("Belong_Id", StaticString.user.getBeLong());
					String url = "http://203.0.113.10:1118/" + getResources().getString(R.string.sec);
					JSONArray jarray = new JSONArray(PostToJson.sendPostRequest(url, params, "UTF-8"));
					if (jarray.length() != 0) {
						List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jso = jarray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// getString throws if a field is missing, which turns the whole list
							// into what 6.
							map.put("name", jso.getString("Name"));
							map.put("intro", jso.getString("Intro"));
							map.put("subdate", jso.getString("SubDate"));
							list.add(map);
						}
						partlist = (ArrayList<HashMap<String, String>>) list;
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(6);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
			}
		}).start();
	}
}
