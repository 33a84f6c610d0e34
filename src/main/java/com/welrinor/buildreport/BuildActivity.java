/*
 * Lists the current user's build reports fetched from the server and opens any row in MainActivity
 * for viewing. getData posts a request on a background thread, parses the JSON array into string
 * maps stored in partlist, then sends a what code to handler. The handler runs on the main thread,
 * dismisses the progress dialog and either installs an LvAdapter over partlist or shows a toast.
 * onResume reloads only when the shared StaticString.isRefresh flag is set, then clears it, so
 * another screen can ask for a reload by setting that flag.
 */
package com.welrinor.buildreport;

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

import org.json.JSONArray;
import org.json.JSONObject;

// 建筑上报的activity
public class BuildActivity extends Activity {

	ListView lv;
	MyProDialog dialog;
	/**
	 * Written by the worker thread before message 1 is sent and read on the main thread by the
	 * adapter and the click listener, so list positions match row positions.
	 */
	private ArrayList<HashMap<String, String>> partlist;
	final String SEP = "_SEPARATOR_";
	
	/**
	 * onCreate already loads once, so a resume refetches only on request.
	 */
	protected void onResume() {
		super.onResume();
		if (StaticString.isRefresh) {
			getData();
			StaticString.isRefresh = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build);
		dialog = new MyProDialog(this);
		TextView titletv = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
		TextView tvLeft = (TextView) findViewById(R.id.title_left);
		TextView view1 = (TextView) findViewById(R.id.title_right);
		titletv.setText("建筑上报");
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// 跳转到详情页 
				startActivity(new Intent(BuildActivity.this,
						MainActivity.class).putExtra("map",
						(Serializable) partlist.get(position)));
			}
		});
		getData();
	}

	/**
	 * Only the left title view is matched, and its case does nothing.
	 */
	public void onTitle(View v) {
		switch (v.getId()) {
		
		case R.id.title_left:

			break;
		
		}
	}

	// 处理网络请求结果
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the switch so every result code, including unknown
			// ones, hides it.
			dialog.dimissDialog();
			switch (msg.what) {
			case 1:
				lv.setAdapter(new LvAdapter(BuildActivity.this, partlist));
				break;
			case 2:
				Toast.makeText(BuildActivity.this, "操作成功", 2)
						.show();
				break;
			case 3:
				Toast.makeText(BuildActivity.this, "操作失败", 2)
						.show();
				break;
			case 6:
				Toast.makeText(BuildActivity.this, "暂无数据", 2)
						.show();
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
					params.put("sql", "2");//sql语句执行标识
					params.put("Belong_Id", StaticString.user.getBeLong());
					String url = "http://203.0.113.10:1118/"+ getResources().getString(R.string.build);
					String result = PostToJson.sendPostRequest(url, params,"UTF-8");
					// A response that is not a JSON array throws and ends in the catch, which
					// shows the same "no data" toast as an empty array.
					JSONArray jarray = new JSONArray(result);
					if (jarray.length() != 0) {
						List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jso = jarray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// Server field names are renamed to the keys the adapter and
							// MainActivity read, such as "name", "subdate", "photo", "BelongID"
							// and "UserID".
							map.put("ID", jso.getString("Id"));
							map.put("name", jso.getString("Name"));
							map.put("intro", jso.getString("Intro"));
							map.put("subdate", jso.getString("SubDate"));
							map.put("photo", jso.getString("Photo"));
							map.put("UserID", jso.getString("User_Id"));
							map.put("BelongID", jso.getString("Belong_Id"));
							list.add(map);
						}
						// The cast holds because the list was created as an ArrayList.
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
					msg.what = 6;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 自定义适配器
	public class LvAdapter extends BaseAdapter {

		Context c;
		List<HashMap<String, String>> list;
		LayoutInflater inflater;

		public LvAdapter(Context c, List<HashMap<String, String>> list) {
			this.c = c;
			this.list = list;
			inflater = LayoutInflater.from(c);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row view is inflated on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_build, null);
			TextView tv_name = (TextView) view.findViewById(R.id.name_tv);
			TextView tv_info = (TextView) view.findViewById(R.id.info_tv);
			TextView tv_count = (TextView) view.findViewById(R.id.count);
			tv_name.setText(list.get(position).get("name"));
			tv_info.setText(list.get(position).get("subdate"));
			int count = 0;
			try {
				// String.split drops trailing empty strings, so "a.jpg_SEPARATOR_b.jpg_SEPARATOR_"
				// gives 2, while "a.jpg" gives 1 element but has no separator, so the next check
				// sets the count to 0.
				String[] arrays = list.get(position).get("photo").split(SEP);
				count = arrays.length;//如果有一个 _SEPARATOR_分隔符，该对象为1；两个为2.
				if(!list.get(position).get("photo").contains(SEP)){ //如果不包含则强制设置count为0
					count = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			tv_count.setText("共有" + (count) + "张图片");
			return view;
		}

	}

}
