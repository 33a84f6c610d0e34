/*
 * Loads the departments of the user's unit, keeps every record in allList, and lists only the
 * top-level ones, whose IdForSuper is "0" or "-1", in partlist. Tapping a row opens
 * ShowPartActivity with that row and the full list. The left title button opens SortActivity with
 * the shown list, and the right one opens AddPartActivity. The static flag isAdd asks for a
 * reload: onResume calls getData and then clears the flag. An empty result sends the user straight
 * to AddPartActivity.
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

import com.welrinor.add.AddPartActivity;
import com.welrinor.show.ShowPartActivity;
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

/*
部门管理的类
 */
public class PartActivity extends Activity {
	ListView lv;//部门的列表控件
	MyProDialog	dialog;
	private ArrayList<HashMap<String, String>> partlist;//部门信息的列表
	private ArrayList<HashMap<String, String>> allList;//全部的部门的信息的列表

	/**
	 * The flag is static, so it is shared by every instance. When it is true at onResume, the list
	 * is reloaded once and the flag is reset to false.
	 */
	public static boolean isAdd=false;

	@Override
	protected void onResume() {
		super.onResume();
		//添加成功后，重新获取部门信息
		if (isAdd){
			getData();
			isAdd=false;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part);
		dialog=new MyProDialog(this);
		TextView title=(TextView)findViewById(R.id.title_tv);
		TextView left=(TextView)findViewById(R.id.title_left);
		TextView right=(TextView)findViewById(R.id.title_right);
		title.setText("部门管理");
		left.setText("排序");
		right.setText("添加");
		lv=(ListView)findViewById(R.id.lv);

		// The row is looked up in partlist, the list on display, and allList is passed along as
		// well, so the detail screen receives every department and not just the top-level ones.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				//跳到显示部门详细信息的类
				startActivity(new Intent(PartActivity.this,ShowPartActivity.class).putExtra("map", (Serializable)partlist.get(arg2)).putExtra("all",allList));
			}
		});

		getData();
	}
	//点击标题
	public void onTitle(View view){
		switch (view.getId()) {

			case R.id.title_left://点击左边按钮，进行部门排序
				// Only the top-level list is passed to sorting, not allList.
				startActivity(new Intent(this,SortActivity.class).putExtra("list", partlist));
				break;
			case R.id.title_right://点击右边按钮，进行添加部门的操作
				startActivity(new Intent(this,AddPartActivity.class));
				break;

		}
	}

	//获取部门的操作
	private void getData(){
		dialog.showDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// "sql" is "2" with the user's BelongID, sent to the department endpoint named
					// by R.string.department.
					params.put("sql", "2");
					params.put("BelongID", StaticString.user.getBeLong());
					String result= PostToJson.sendPostRequest("http://203.0.113.10:1118/" + getResources().getString(R.string.department),
							params, "UTF-8");
					JSONArray jarray=new JSONArray(result);//将获取到的字符串转换成JSONArray
					if (jarray.length()!=0){
						List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();//部门信息
						List<HashMap<String, String>> list2=new ArrayList<HashMap<String,String>>();//全部部门信息
						for(int i=0;i<jarray.length();i++){
							JSONObject jso=jarray.getJSONObject(i);
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("ID", jso.getString("ID"));
							map.put("Name", jso.getString("Name"));
							map.put("Phone", jso.getString("Phone"));
							map.put("People", jso.getString("People"));
							map.put("Intro", jso.getString("Intro"));
							map.put("OrderNum", jso.getString("OrderNum"));
							map.put("IdForSuper", jso.getString("IdForSuper"));
							// Every record goes into allList, while the same map object is also
							// added to partlist when it passes the check below. For example,
							// records with IdForSuper "0", "-1" and "3" give an allList of 3 and a
							// partlist of 2.
							list2.add(map);
							//IdForSuper为0或-1的部门显示在列表中
							if (jso.getString("IdForSuper").equals("0")||jso.getString("IdForSuper").equals("-1")){
								list.add(map);
							}

						}
						allList=(ArrayList<HashMap<String, String>>) list2;
						partlist=(ArrayList<HashMap<String, String>>) list;
						handler.sendEmptyMessage(1);

					}
					else
					{
						// An empty array sends message 5, which makes the handler open
						// AddPartActivity so a first department can be added.
						handler.sendEmptyMessage(5);
					}
				}catch (Exception e) {
					e.printStackTrace();
					// A network, JSON or missing-key error ends as message 3, the "操作失败" toast.
					Message msg=new Message();
					msg.what=3;
					handler.sendMessage(msg);

				}
			}
		}).start();
	}

	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message before the switch, including message 5,
			// which leaves the screen.
			dialog.dimissDialog();
			switch (msg.what) {
				case 1:
					//更新适配器
					lv.setAdapter(new LvAdapter(PartActivity.this, partlist));
					break;
				case 2:
					Toast.makeText(PartActivity.this, "操作成功", 2).show();
					break;
				case 3:
					Toast.makeText(PartActivity.this, "操作失败", 2).show();
					break;
				case 5:
					//数据库中找不到部门的信息，则进行先添加的操作
					startActivity(new Intent(PartActivity.this, AddPartActivity.class));
					break;

			}
		};
	};


	//适配器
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

		/**
		 * A new row is inflated on each call. It shows the department's Name in name_tv and its
		 * Intro in info_tv.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=inflater.inflate(R.layout.part_lv_item, null);
			TextView tv1=(TextView)view.findViewById(R.id.name_tv);
			TextView tv2=(TextView)view.findViewById(R.id.info_tv);
			tv1.setText(list.get(position).get("Name"));
			tv2.setText(list.get(position).get("Intro"));
			return view;
		}

	}
}
