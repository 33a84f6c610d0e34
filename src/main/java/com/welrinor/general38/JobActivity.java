/*
 * Shows the position list for the user's BeLong value, opens a position for viewing when it is
 * tapped, and leads to adding or sorting positions. getData posts the request on a background
 * thread, stores the parsed rows in partlist and signals the main-thread handler with a code. An
 * empty result goes straight to the add screen, and onResume reloads when the shared
 * PartActivity.isAdd flag is set.
 */
package com.welrinor.general38;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.add.AddJobActivity;
import com.welrinor.show.ShowJobActivity;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.StaticString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class JobActivity extends Activity {
	ListView lv;
	private ArrayList<HashMap<String, String>> partlist;
	MyProDialog dialog;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every code ends a load, so the progress dialog is closed first; this class never
			// sends code 2.
			dialog.dimissDialog();
			switch (msg.what) {
			case 1:// 获取成功
				lv.setAdapter(new LvAdapter(JobActivity.this, partlist));
				break;
			case 2:// 操作成功
				Toast.makeText(JobActivity.this, "操作成功", 2)
						.show();
				break;
			case 3:// 操作失败
				Toast.makeText(JobActivity.this, "操作失败", 2)
						.show();
				break;
			case 5:// 获取数据为空
				// An empty list sends the user straight to AddJobActivity instead of showing an
				// empty screen.
				startActivity(new Intent(JobActivity.this, AddJobActivity.class));
				break;
			}
		}
	};

	// 回调
	@Override
	protected void onResume() {
		super.onResume();
		// Reads PartActivity's static isAdd flag, reloads once and clears the flag, so this screen
		// shares that flag with PartActivity.
		if (PartActivity.isAdd) {
			getData();
			PartActivity.isAdd = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part);
		dialog = new MyProDialog(this);
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView titletv2 = (TextView) findViewById(R.id.title_left);
		TextView titletv3 = (TextView) findViewById(R.id.title_right);
		titletv.setText("职位管理");
		titletv3.setText("添加");
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped row's HashMap as a Serializable "map" extra; rows match list
				// positions because the adapter is built from partlist.
				startActivity(new Intent(JobActivity.this, ShowJobActivity.class).putExtra("map", (Serializable)partlist.get(position)));
			}
		});
		getData();
	}

	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_left:// 排序
			// Hands the current partlist to SortActivity; it stays null until the first non-empty
			// load.
			startActivity(new Intent(this,SortActivity.class).putExtra("list", partlist));
			break;
		case R.id.title_right:// 添加
			startActivity(new Intent(this, AddJobActivity.class));
			break;
		}
	}

	// 获取数据
	private void getData() {
		dialog.showDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "2");
					params.put("BelongID", StaticString.user.getBeLong());
					String str = PostToJson.sendPostRequest(
							"http://203.0.113.10:1118/"
									+ getResources().getString(R.string.position), params, "UTF-8");
					// A body that is not an array, or any object missing ID, Name or Intro, throws
					// and becomes code 3.
					JSONArray jarray = new JSONArray(str);
					if (jarray.length() != 0) {
						List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jso = jarray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ID", jso.getString("ID"));
							map.put("Name", jso.getString("Name"));
							map.put("Intro", jso.getString("Intro"));
							list.add(map);
						}
						// Set on the worker thread before code 1 is posted, so the handler binds
						// this list.
						partlist = (ArrayList<HashMap<String, String>>) list;
						handler.sendEmptyMessage(1);
					}else{
						Message msg = new Message();
						msg.what = 5;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			};
		}).start();
	}

	public class LvAdapter extends BaseAdapter {
		Context c;
		List<HashMap<String, String>> list;
		LayoutInflater inflater;

		public LvAdapter(Context c, List<HashMap<String, String>> list) {
			super();
			this.c = c;
			this.list = list;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call; each row shows the position's Name and Intro.
			View view = inflater.inflate(R.layout.part_lv_item, null);
			TextView tv = (TextView) view.findViewById(R.id.name_tv);
			TextView tv2 = (TextView) view.findViewById(R.id.info_tv);
			tv.setText(list.get(position).get("Name"));
			tv2.setText(list.get(position).get("Intro"));
			return view;
		}
	}

}
