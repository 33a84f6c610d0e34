/*
 * Edits or deletes one position record handed over in the intent extra named map. onCreate fills
 * the name and info fields and keeps the record's ID in partID, which both server requests use.
 * The right title button opens a confirmation dialog whose OK button posts sql 4, and onConfirm
 * posts sql 3 with the edited text. Each request runs on its own thread and reports to the handler
 * by message code: 2 for success, 3 for failure and 4 for a delete reply that is shown as is.
 */
package com.welrinor.show;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShowJobActivity extends Activity {
	
	EditText name,info;
	MyProDialog dialog;
	String partID;
	HashMap<String, String> partmap;
	private ArrayList<HashMap<String, String>> allList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addjob);
		TextView titletv = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
		TextView titleLeft = (TextView) findViewById(R.id.title_left);
		TextView titletv3 = (TextView) findViewById(R.id.title_right);
		titletv.setText("更新职位信息");
		titletv3.setText("删除");
		dialog = new MyProDialog(this);
		name = (EditText) findViewById(R.id.name);
		info = (EditText) findViewById(R.id.info);
		HashMap<String, String> map = (HashMap<String, String>) getIntent().getExtras().get("map");
		// If the extras hold no map, partID stays null and both requests are sent with a null ID.
		if(map!=null){
			name.setText(map.get("Name"));
			info.setText(map.get("Intro"));
			partID = map.get("ID");
			partmap = map;
		}
		ChangeSizeUtil.changeView(this, (ViewGroup) findViewById(R.id.regLay));
	}
	
	/**
	 * Only the right title view is handled; clicks from any other view do nothing.
	 */
	public void onTitle(View v){
		switch (v.getId()) {
		case R.id.title_right:
			delete();
			break;

		default:
			break;
		}
	}
	
	public void delete(){
		new AlertDialog.Builder(this).setTitle("提示信息")
		.setMessage("确认删除吗?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Map<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("sql", "4");
						// The same ID goes into both IdForSuper and ID.
						String id = partID;
						dataMap.put("IdForSuper", partID);
						dataMap.put("ID", id);
						
						String url = "http://203.0.113.10:1118/"+getResources().getString(R.string.position);
						try {
							String str = PostToJson.sendPostRequest(url, dataMap, "UTF-8");
							// A delete succeeds only when the reply equals the success text
							// exactly, while onConfirm accepts any reply that ends in its success
							// text; any other delete reply is shown to the user through code 4.
							if(str.equals("删除成功")){
								handler.sendEmptyMessage(2);
							}else{
								Message msg = handler.obtainMessage();
								msg.what=4;
								msg.obj=str;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(3);
						}
						
					}
				}).start();
			}
		})
		.setNegativeButton("取消", null)
		.create().show();
	}
	
	public void onConfirm(View v){
		// An empty or blank name is rejected before any thread starts, but info may be empty.
		if(name.getText().toString().trim().equals("")){
			Toast.makeText(this, "名称不可为空", Toast.LENGTH_LONG).show();
		}else{
			dialog.showDialog();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Map<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("sql", "3");
						dataMap.put("ID", partID);
						dataMap.put("Name", name.getText().toString().trim());
						dataMap.put("Intro", info.getText().toString().trim());
						String url = "http://203.0.113.10:1118/"+getResources().getString(R.string.position);
						String result = PostToJson.sendPostRequest(url, dataMap, "UTF-8");
						Log.i("TAG", "添加的用户id"+result);
						if(result.endsWith("更新成功")){
							Message msg = new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what=3;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what=3;
						handler.sendMessage(msg);
					}
					
				}
			}).start();
		}
	}
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// The dialog is closed first for every code, including delete results, even though
			// delete never showed it.
			dialog.dimissDialog();
			switch (msg.what) {
			case 2:
				Toast.makeText(ShowJobActivity.this, "操作成功", 2).show();
				// The static flag on PartActivity is raised after both a successful update and a
				// successful delete, just before the activity finishes.
				PartActivity.isAdd=true;
				ShowJobActivity.this.finish();
				break;
			case 3:
				Toast.makeText(ShowJobActivity.this, "操作失败", 2).show();
			
				break;
			case 4:
				Toast.makeText(ShowJobActivity.this, (CharSequence)msg.obj, 2).show();
				break;
			default:
				break;
			}
		};
	 };

}
