/*
 * Fetches the notices of the current user's unit from the server and lists each one's title and
 * submission time; tapping a row opens ShowNoticeActivity with that row's map. onCreate sets up
 * the views and calls getData, which shows the progress dialog and parses a JSON array into
 * partlist on a worker thread. It then signals the main-thread handler. The handler first closes
 * the dialog, then installs a new adapter on success (1) or shows a toast for an empty result (3)
 * or a failure (4). The right title button closes the screen.
 */
package com.welrinor.general38;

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
import com.welrinor.util.StaticString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//公告列表，
public class NoticeListActivity extends Activity {

	ListView lv;
	MyProDialog	dialog;
	/**
	 * The worker thread assigns this list before sending message 1; the handler and the click
	 * listener read it on the main thread. It stays null until the first load succeeds.
	 */
	private ArrayList<HashMap<String, String>> partlist;

	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the switch, so every message closes it, whatever its
			// outcome.
			dialog.dimissDialog();
			switch (msg.what) {
				case 1:
					//更新适配器
					lv.setAdapter(new LvAdapter(NoticeListActivity.this, partlist));
					break;
				case 2:
					Toast.makeText(NoticeListActivity.this, "操作成功", 2).show();
					break;
				case 3:
					Toast.makeText(NoticeListActivity.this, "获取数据为空", 2).show();
					break;
				case 4:
					Toast.makeText(NoticeListActivity.this, "获取数据失败", 2).show();
					break;

			}
		};

	};
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part);
		dialog=new MyProDialog(this);
		TextView title=(TextView)findViewById(R.id.title_tv);
		TextView left=(TextView)findViewById(R.id.title_left);
		TextView right=(TextView)findViewById(R.id.title_right);
		title.setText("公告列表");
		right.setText("返回");
		lv=(ListView)findViewById(R.id.lv);

		// The tapped position indexes straight into partlist. This matches the rows because the
		// adapter is built from the same list. The HashMap is cast to Serializable so it can be
		// passed as an intent extra.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				//点击查看公告内容
				startActivity(new Intent(NoticeListActivity.this,ShowNoticeActivity.class).putExtra("map", (Serializable)partlist.get(arg2)));
			}
		});

		//获取该单位的所有的公告
		getData();
	}
	public void onTitle(View view){
		switch (view.getId()) {
			case R.id.title_right:
				finish();
				break;

		}
	}
	//从数据库获取公告列表的信息
	private void getData(){
		dialog.showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// "sql" is "2" with the user's BelongID, sent to the same notice endpoint to
					// which NoticeActivity posts with "1".
					params.put("sql", "2");
					params.put("BelongID", StaticString.user.getBeLong());
					String result= PostToJson.sendPostRequest("http://203.0.113.10:1118/" + getResources().getString(R.string.notice),
							params, "UTF-8");
					// The reply must be a JSON array. Anything else, or a network error, throws
					// and leads to message 4.
					JSONArray jarray=new JSONArray(result);
					if (jarray.length()!=0){
						List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
						for(int i=0;i<jarray.length();i++){
							// getString throws if any of the six keys is missing, so one
							// incomplete record fails the whole load with message 4, and no
							// partial list is kept.
							JSONObject jso=jarray.getJSONObject(i);
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("ID", jso.getString("ID"));
							map.put("Title", jso.getString("Title"));
							map.put("Con", jso.getString("Con"));
							map.put("BelongID", jso.getString("BelongID"));
							map.put("UserID", jso.getString("UserID"));
							map.put("SubTime", jso.getString("SubTime"));
							list.add(map);
						}
						// The cast holds because list was created as an ArrayList.
						partlist=(ArrayList<HashMap<String, String>>) list;
						handler.sendEmptyMessage(1);
					}
					else
					{
						// An empty array "[]" gives message 3 and leaves any earlier partlist and
						// adapter unchanged.
						Message msg=new Message();
						msg.what=3;
						handler.sendMessage(msg);
					}


				}catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=4;
					handler.sendMessage(msg);

				}
			}
		}).start();
	}

	/**
	 * The adapter keeps a reference to the given list rather than a copy, and getItemId simply
	 * returns the position.
	 */
	public class LvAdapter extends BaseAdapter{
		Context c;//上下文
		LayoutInflater inflater;//创建布局管理者对象
		List<HashMap<String, String>> list;//数据

		public LvAdapter(Context c,List<HashMap<String, String>> list) {
			this.c = c;
			this.list=list;
			inflater=LayoutInflater.from(c);//初始化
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call rather than reusing convertView. The row shows
			// Title in name_tv and SubTime in info_tv.
			View view=inflater.inflate(R.layout.part_lv_item, null);
			TextView tv1=(TextView)view.findViewById(R.id.name_tv);
			TextView tv2=(TextView)view.findViewById(R.id.info_tv);
			tv1.setText(list.get(position).get("Title"));
			tv2.setText(list.get(position).get("SubTime"));
			return view;
		}

	}
}
