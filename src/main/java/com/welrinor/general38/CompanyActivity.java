/*
 * Registers a company for the logged-in user. onConfirm checks that the name is present, then
 * posts the name, registrant, intro and user ID from a worker thread. A positive integer reply is
 * stored as the user's belong ID, and the screen is replaced by the main screen. Any other reply,
 * or an error, shows a failure toast through handler, which also closes the progress dialog.
 */
package com.welrinor.general38;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welrinor.main.MainActivity;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.StaticString;

import java.util.HashMap;
import java.util.Map;

public class CompanyActivity extends Activity {

	EditText companyname;
	EditText registrant;
	EditText info;
	MyProDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company);
		dialog=new MyProDialog(this);
		companyname=(EditText)findViewById(R.id.companyname);
		registrant=(EditText)findViewById(R.id.registrant);
		info=(EditText)findViewById(R.id.info);
	}
	
	public void onConfirm(View v){
		// Only the company name is required; the registrant and intro may be blank.
		if (companyname.getText().toString().trim().equals("")) {
			Toast.makeText(this, "公司名称不可为空", Toast.LENGTH_LONG).show();
		}else {
			dialog.showDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, String> params = new HashMap<String,String>();
						// sql is always sent as the fixed value "1" with this form.
						params.put("sql", "1");
						params.put("Name", companyname.getText().toString().trim());
						params.put("RegName", registrant.getText().toString().trim());
						params.put("Intro", info.getText().toString().trim());
						params.put("UserID", StaticString.user.getID()+"");
						String result = PostToJson.sendPostRequest( "http://203.0.113.10:1118/"
											+getResources().getString(R.string.belong), params, "UTF-8");
						Log.i("TAG", "添加的用户id"+result);
						// The reply must be a plain integer. Text that is not a number throws
						// NumberFormatException and, like "0" or "-1", is reported as failure.
						if (Integer.parseInt(result)>0) {
							// The approval screens pass this belong value to Web.queryByBelongID,
							// so it decides which records they load.
							StaticString.user.setBeLong(result);
							Message msg=new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}else {
							Message msg=new Message();
							msg.what=3;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg=new Message();
						msg.what=3;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Runs on the main thread. Code 2 means success and 3 means failure, and the dialog is
	 * dismissed for either.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				Toast.makeText(CompanyActivity.this, "操作成功", 2).show();
				// Finishing before the main screen opens takes this form off the back stack.
				CompanyActivity.this.finish();
				CompanyActivity.this.startActivity(new Intent(CompanyActivity.this, MainActivity.class));
				break;
			case 3:
				Toast.makeText(CompanyActivity.this, "操作失败", 2).show();
				break;
			default:
				break;
			}
			dialog.dimissDialog();
		};
	};
	
}
