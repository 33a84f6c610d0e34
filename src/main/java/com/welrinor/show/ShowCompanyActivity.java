/*
 * Shows the company record that the current user belongs to and lets the user edit and save it.
 * init fetches the record on a worker thread, keeps its ID, Name, Intro and RegName in the dataMap
 * field and signals the handler, which copies the values into the three text fields. onConfirm
 * later posts sql 3 with that stored ID and the edited text. Each result reaches the handler as a
 * message code, and the handler closes the progress dialog for every code.
 */
package com.welrinor.show;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;
import com.welrinor.util.Web;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowCompanyActivity extends Activity {
	
	EditText companyname,registrant,info;
	List<HashMap<String, String>> dataList;
	MyProDialog dialog;
	HashMap<String, String> dataMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company);
		dialog = new MyProDialog(this);
		companyname = (EditText) findViewById(R.id.companyname);
		registrant = (EditText) findViewById(R.id.registrant);
		info = (EditText) findViewById(R.id.info);
		init();
	}
	
	public void init(){
		dialog.showDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = "http://203.0.113.10:1118/"+getResources().getString(R.string.belong);
				try {
					String str = Web.queryByID(StaticString.user.getBeLong(), url);
					JSONArray jarray = new JSONArray(str);
					// Only the first element of the array is read; an empty array sends code 5,
					// which the handler treats as default and so only closes the dialog.
					if(jarray.length()!=0){
						JSONObject jso= jarray.getJSONObject(0);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("ID", jso.getString("ID"));
						map.put("Name", jso.getString("Name"));
						map.put("Intro", jso.getString("Intro"));
						map.put("RegName", jso.getString("RegName"));
						// The field is set before code 1 is sent, so the handler on the main
						// thread finds it filled.
						dataMap = map;
						handler.sendEmptyMessage(1);
						
					}else{
						Message msg = new Message();
						msg.what = 5;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
				
			}
		}).start();
	}
	
	public void onConfirm(View v){
		if(companyname.getText().toString().trim().equals("")){
			Toast.makeText(this, "公司名称不可为空", Toast.LENGTH_LONG).show();
		}else{
			dialog.showDialog();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// This local map hides the field of the same name, hence the qualified
						// reference on the next line; if init never stored a record the field is
						// null, the lookup throws inside the try and the user gets the failure
						// toast.
						Map<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("sql", "3");
						dataMap.put("ID", ShowCompanyActivity.this.dataMap.get("ID"));
						dataMap.put("Name", companyname.getText().toString().trim());
						dataMap.put("RegName", registrant.getText().toString().trim());
						dataMap.put("Intro", info.getText().toString().trim());
						dataMap.put("UserID", StaticString.user.getID()+"");
						String url = "http://203.0.113.10:1118/"+getResources().getString(R.string.belong);
						String result = PostToJson.sendPostRequest(url, dataMap, "UTF-8");
						Log.i("TAG", "添加的用户id"+result);
						// Only a reply exactly equal to the success text counts; any other reply
						// shows the failure toast.
						if(result.equals("更新成功")){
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
			switch (msg.what) {
			case 1:
 
				companyname.setText(dataMap.get("Name").trim());
				registrant.setText(dataMap.get("RegName").trim());
				info.setText(dataMap.get("Intro").trim());
				break;
				
			case 2:
				Toast.makeText(ShowCompanyActivity.this, "更新成功", 2).show();
				
				ShowCompanyActivity.this.finish();
				break;
			case 3:
				Toast.makeText(ShowCompanyActivity.this, "操作失败", 2).show();
			
				break;
			default:
				break;
			}
			dialog.dimissDialog();
		};
	 };

}
