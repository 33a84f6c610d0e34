/*
 * Registration screen that checks the typed username, password and confirmation, then sends the
 * new account to the server on a background thread. The worker thread turns the server's reply
 * into message 2 (success) or 3 (failure) for `handler`, which runs on the main thread and shows a
 * toast and a result dialog. Pressing that dialog's button posts a log record through
 * `customService` on another thread and closes the screen only on success.
 */
package com.welrinor.main;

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
import android.widget.Toast;

import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.GetDeviceId;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.R;

import java.util.HashMap;
import java.util.Map;

public class RegActivity extends Activity{
	EditText regUser,regPwd,regConfirm;
	MyProDialog dialog;
	/**
	 * Created by the field initializer, so it is bound to the thread that builds the activity and
	 * runs `handleMessage` there, which lets the worker threads in `setAdd` update the UI.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				Toast.makeText(RegActivity.this, "注册成功", 2).show();
				showSuccsess("注册成功");				
				break;
			case 3:
				Toast.makeText(RegActivity.this, "注册失败", 2).show();
				showSuccsess("注册失败");	
				break;

			default:
				break;
			}
			// Runs after every message, including unknown codes, so the progress dialog opened in
			// `setAdd` is always closed once a result arrives.
			dialog.dimissDialog();
		}
	};
	
	/**
	 * 初始化用户注册界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_staff);
		dialog=new MyProDialog(RegActivity.this);
		regUser = (EditText) findViewById(R.id.reg_et_username);
    	regPwd = (EditText) findViewById(R.id.reg_et_password);
    	regConfirm = (EditText) findViewById(R.id.reg_et_confirm);
        
    	//调整界面大小
    	ChangeSizeUtil.changeView(this, (ViewGroup)findViewById(R.id.regLay));
	}
	/**
	 * 暂时每一个功能提供客户服务
	 * @param action
	 */
	public void customService(final String action){
		// Network work stays off the main thread; failures are only printed and never shown to the
		// user. `action` is the result text, so "operation" becomes that text followed by the app
		// name.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sql", "1");
				params.put("imei", GetDeviceId.onlyOne(RegActivity.this));
				params.put("account", regUser.getText().toString().trim());
				params.put("softwareID", getApplication().getPackageName());
				params.put("operation", action+getResources().getString(R.string.app_name));
				params.put("Belong", "0");
				try {
					PostToJson.sendPostRequest(getResources().getString(R.string.staff), params, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	public void onReg(View v){
		String strUser=regUser.getText().toString().trim();
        String strPwd=regPwd.getText().toString().trim();
        String strCon=regConfirm.getText().toString().trim();
        // Values are trimmed first, so a field holding only spaces counts as empty.
        if(strUser.equals("")||strPwd.equals("")||strCon.equals("")){
        	Toast.makeText(this, "以上内容不能为空", 2).show();
        }else if (strPwd.equals(strCon)) {
			setAdd(strUser, strPwd);
		}else{
			Toast.makeText(this, "两次密码输入不一致,请检查后重新输入", 2).show();
			// Both password fields are cleared on a mismatch, while the username is kept.
			regPwd.setText("");
			regConfirm.setText("");
		}

	}
	/**
	 * 显示注册后的结果
	 * @param str 结果
	 */
	public void showSuccsess(final String str){
		new AlertDialog.Builder(this)
		.setTitle("提示信息")
		.setMessage(str)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Called on each button press with the result text, so both success and failure
				// are logged.
				customService(str);
				//根据不同的注册结果，进行不同的事件处理
				if(str.equals("注册成功")){
					finish(); //注册成功，完成本次新增账号服务
				}
			}
		})
		.create()
		.show();
	}
	/**
	 * 建立线程，在线创建新用户
	 * @param strUser 用户账号
	 * @param strPsd  用户密码
	 */
    public void setAdd(final String strUser,final String strPsd){
    	// Shown before the thread starts; the handler dismisses it for every outcome.
    	dialog.showDialog();
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "1");
					params.put("username",strUser );
					params.put("password",strPsd );
					String userId=PostToJson.sendPostRequest("http://203.0.113.10:1118/"+getResources().getString(R.string.staff), 
							params, "UTF-8");
					Log.i("TAG", "添加的用户id"+userId);  //获得注册的结果（成功或者失败）
					// The reply must be a decimal integer: "15" gives message 2, "0" or "-1" gives
					// 3, and a non-numeric reply makes `parseInt` throw, which the catch below
					// turns into 3.
					if(Integer.parseInt(userId)>0){
						Message msg = new Message();
						msg.what = 2;	
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					//连线出现异常，注册失败
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				}					
			}
		}).start();
    }
}
