/*
 * Lists leave requests that other users submitted, filtered by approval state. It follows the same
 * flow as the travel approval screen: initData loads every leave record for the user's belong ID
 * on a worker thread and maps each one to strings with a readable state label. It keeps rows that
 * match the state and were not submitted by the current user, then posts a code to handler, which
 * binds the list, shows the empty text or shows a toast. Selecting a row opens its detail with
 * request code 1, and the list reloads as pending when that screen returns.
 */
package com.welrinor.general38;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.show.ShowVacActivity;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.StaticString;
import com.welrinor.util.Web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AprVacActivity extends Activity {
	ListView lv;
	TextView tv;
	/**
	 * Filled by the worker thread before handler is messaged. Row positions from the list index
	 * into it.
	 */
	List<HashMap<String,String>> datalist;
	MyProDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the travel approval layout, so the title, empty text and list views share the
		// same IDs.
		setContentView(R.layout.aprtra);
		dialog=new MyProDialog(this);
		lv=(ListView)findViewById(R.id.lv);
		TextView titletv=(TextView)findViewById(R.id.title_tv);
		TextView  titletv2=(TextView)findViewById(R.id.title_left);
		TextView titletv3=(TextView)findViewById(R.id.title_right);
		titletv.setText("请假审批");
		tv = (TextView)findViewById(R.id.tv);
		titletv2.setText("返回");
		titletv3.setText("检索");
		// Opens with pending rows (state 0), the same code as the first item of the filter dialog.
		initData(0);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Passes the whole row map, including fields not displayed, to the detail screen.
				// Request code 1 triggers the reload in onActivityResult.
				AprVacActivity.this.startActivityForResult(new Intent(AprVacActivity.this,ShowVacActivity.class).
						putExtra("map", datalist.get(arg2)),1);
			}
		});
	}
	
	public void onTitle(View v){
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break; 
		case R.id.title_right:
			new AlertDialog.Builder(this).setItems(new String[]{"未审批","已审批","已拒绝"}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// arg1 is the item index 0, 1 or 2 and doubles as the state code.
					initData(arg1);
				}
			}).create().show();
			break;
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Any result from the detail screen resets the view to the pending filter.
		if(requestCode==1){
			Log.i("Kelan", "-----------111111111111111111111111111111111111111-");
			initData(0);
		}  
	}
	
	public void onClick(View v){
		Log.i("Kelan", "------------");
	}
	/**
	 * 根据审批状态转化数据格式
	 * @param state
	 */
	public void initData(final int state){
		// Every worker outcome posts a message, and handler dismisses the dialog for all of them.
		dialog.showDialog();
		new Thread(new Runnable(){
			@Override
			public void run() {
				String url="http://203.0.113.10:1118/"+getResources().getString(R.string.Vacation);
				try {
					// Returns all leave records for the belong ID; the state and submitter filters
					// are applied on the device.
					String str = Web.queryByBelongID(StaticString.user.getBeLong(),url);
					JSONArray jsonTravel = new JSONArray(str);
					List<HashMap<String,String>> list=null;
					if (jsonTravel!=null) {
						list = new ArrayList<HashMap<String,String>>();
						if (jsonTravel.length()>0) {
							for (int i = 0; i < jsonTravel.length(); i++) {
								// Missing keys make getString throw, which turns the whole load
								// into message 2.
								JSONObject jso = (JSONObject) jsonTravel.get(i);
								HashMap<String,String> hm = new HashMap<String,String>();
								hm.put("StartDate",jso.getString("StartDate"));
								hm.put("EndDate", jso.getString("EndDate"));
								hm.put("VacType", jso.getString("VacType"));
								hm.put("UserID", jso.getString("UserID"));
								// Here UserName is the applicant's Name, which is the field the
								// row layout displays.
								hm.put("UserName", jso.getString("Name"));
								hm.put("Cause", jso.getString("Cause"));
								hm.put("ApproverSX", jso.getString("ApproverSX"));
								hm.put("ApproverID",jso.getString("ApproverID"));
								hm.put("SubmintDate",jso.getString("SubmintDate"));
								hm.put("Reason", jso.getString("Reason"));
								// "1" is shown as approved and "2" as rejected; every other raw
								// value is labelled pending.
								if (jso.getString("State").equals("1")) {
									hm.put("State","已审批");
								}else if (jso.getString("State").equals("2")) {
									hm.put("State", "已拒绝");
								}else {
									hm.put("State", "未审批");
								}
								hm.put("BelongID",jso.getString("BelongID"));
								hm.put("ID", jso.getString("ID"));
								
								// 只显示指定状态且不是自己提交的申请
								if (jso.getString("State").equals(""+state)) {
									// Hides requests the current user submitted, by comparing
									// UserID with the logged-in user's ID as text.
									if (!jso.getString("UserID").equals(""+StaticString.user.getID())) {
										list.add(hm);
									}
								}
							}
						}
					}
					// Read by handler on the main thread after the message below is delivered.
					datalist=list;
					if (list.size()>0) {
						handler.sendEmptyMessage(1);
					}else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	/**
	 * Built on the main thread so view updates in handleMessage are allowed. The codes are 1 for
	 * rows, 2 for failure and 3 for empty.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.i("Kelan", "进入handler--------------"+msg.what);
			switch (msg.what) {
			case 1:
				tv.setVisibility(View.GONE);
				// Four keys are bound to item1 through item4 in order, matching the leave row
				// layout.
				lv.setAdapter(new SimpleAdapter(AprVacActivity.this, datalist, R.layout.qj_item,
						new String[] { "UserName","State", "Reason","SubmintDate" },
						new int[] {R.id.item1,R.id.item2, R.id.item3,R.id.item4}));
				break;
			case 2:
				Toast.makeText(AprVacActivity.this, "获取数据失败", 2).show();
				break;
			case 3:
				tv.setText("暂无数据");
				tv.setVisibility(View.VISIBLE);
				// Drops old rows so that only the empty text remains.
				lv.setAdapter(null);
				break;
			default:
				break;
			}
			// Closes the progress dialog after any message code.
			dialog.dimissDialog();
		};
	};
}
