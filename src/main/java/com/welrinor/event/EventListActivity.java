/*
 * Lists the events of the current user's group fetched from the server and opens EventActivity in
 * view mode for a tapped row. getData posts the query on a worker thread, turns the JSON array
 * into string maps stored in partlist, and signals the handler, which binds LvAdapter or shows a
 * toast. onResume reloads only when StaticString.isRefresh has been set, as EventActivity does
 * after a delete, and then clears the flag.
 */
package com.welrinor.event;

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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventListActivity extends Activity {
	MyProDialog dialog;
	ListView lv;
	private ArrayList<HashMap<String, String>> partlist;
	final String SEP="_SEPARATOR_";
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared after getData starts, so each set triggers one reload.
		if(StaticString.isRefresh){
			getData();
			StaticString.isRefresh=false;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build);
		dialog = new MyProDialog(EventListActivity.this);
		TextView title = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
		TextView left = (TextView) findViewById(R.id.title_left);
		TextView right = (TextView) findViewById(R.id.title_right);
		title.setText("事件管理");
			findViewById(R.id.sTv).setVisibility(View.VISIBLE);
			// One-shot timer that hides the sTv view after 10 seconds by posting code 5; it
			// cancels itself after its single run.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(5);
					timer.cancel();
				}
			}, 10000);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's map becomes the "map" extra, whose presence makes EventActivity open
				// in view mode.
				startActivity(new Intent(EventListActivity.this, EventActivity.class).putExtra("map", (Serializable) partlist.get(position)));
			}
		});
		getData();

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 5 comes from the timer, not from a request, so it must not dismiss the progress
			// dialog that getData may still be showing.
			if (msg.what != 5)
				dialog.dimissDialog();
			switch (msg.what) {
			case 5:
				findViewById(R.id.sTv).setVisibility(View.GONE);
				break;
			case 1:
				lv.setAdapter(new LvAdapter(EventListActivity.this, partlist));
				break;
			case 2:
				Toast.makeText(EventListActivity.this, "操作成功", 2).show();
				break;
			case 6:
				Toast.makeText(EventListActivity.this, "暂无数据", 2).show();
				break;
			case 3:
				Toast.makeText(EventListActivity.this, "操作失败", 2).show();
				break;
			default:
				break;
			}
		}
	};

	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			break;
		case R.id.title_right:
			break;
		}
	}

	/**
	 * Shows the progress dialog, then posts sql "2" with the group id on a worker thread. Every
	 * outcome sends exactly one code, 1, 6 or 3, so the handler dismisses the dialog.
	 */
	private void getData() {
		dialog.showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "2");
					params.put("Belong_Id", StaticString.user.getBeLong());
					String myurl = "http://203.0.113.10:1118/"
							+ getResources().getString(R.string.event);

					try {
						String result = PostToJson.sendPostRequest(myurl,
								params, "UTF-8");
						// A reply that is not a JSON array throws, and the catch sends code 3.
						JSONArray jarray = new JSONArray(result);
						if (jarray.length() != 0) {
							List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jso = jarray.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								// The server's field names are mapped to the keys that
								// EventActivity reads, such as "name", "photo", "UserID" and
								// "BelongID". A missing field throws JSONException and fails the
								// whole load with code 3.
								map.put("ID", jso.getString("Id"));
								map.put("name", jso.getString("Name"));
								map.put("intro", jso.getString("Intro"));
								map.put("subdate", jso.getString("SubDate"));
								map.put("photo", jso.getString("Photo"));
								map.put("lat", jso.getString("Latitude"));
								map.put("lon", jso.getString("Longitude"));
								map.put("addr", jso.getString("Address"));
								
								map.put("UserID", jso.getString("User_Id"));
								map.put("BelongID", jso.getString("Belong_Id"));
								list.add(map);
							}
							// partlist is replaced on the worker thread before code 1 is sent, so
							// the handler binds the complete new list.
							partlist = (ArrayList<HashMap<String, String>>) list;
							handler.sendEmptyMessage(1);
						} else {
							Message msg = new Message();
							msg.what = 6;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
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

	public class LvAdapter extends BaseAdapter {
		Context c;
		List<HashMap<String, String>> list;
		LayoutInflater inflater;

		public LvAdapter(Context c, List<HashMap<String, String>> list) {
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
			// Inflates a new row on every call without reusing convertView.
			View view = inflater.inflate(R.layout.item_build, null);
			TextView name = (TextView) view.findViewById(R.id.name_tv);
			TextView date = (TextView) view.findViewById(R.id.info_tv);
			TextView count = (TextView) view.findViewById(R.id.count);
			name.setText(list.get(position).get("name"));
			date.setText(list.get(position).get("subdate"));

			// Counts photos from the joined name field. "a.jpg_SEPARATOR_b.jpg_SEPARATOR_" splits
			// into 2 names, giving 2. A value without the separator gives 0, and a null field
			// throws inside the try, leaving 0.
			int size=0;
			try {
				String[] arr=list.get(position).get("photo").split(SEP);
				size=arr.length;
				if(list.get(position).get("photo").contains(SEP)){
					
				}else{
					size=0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			count.setText("共有"+size+"张图片");
			return view;
		}
	}
}
