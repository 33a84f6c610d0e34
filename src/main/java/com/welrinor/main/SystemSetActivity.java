/*
 * Settings menu whose click handlers each open another screen. Password editing and company
 * settings start with request code 0, and if either returns result code 5 this screen goes to
 * login and closes. Logging out, after confirmation, blanks the saved password, sets
 * `MainActivity.isExit` and opens login.
 */
package com.welrinor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrinor.show.ShowCompanyActivity;
import com.welrinor.show.ShowPersonActivity;
import com.welrinor.util.NetWorkUtil;
import com.welrinor.util.R;
import com.welrinor.util.UpdateApk;

public class SystemSetActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemset);
		// The title view id comes from the `com.welrinor.general38.R` class, not from the `R`
		// class imported at the top.
		TextView titletv=(TextView)this.findViewById(com.welrinor.general38.R.id.title_tv);
		TextView left=(TextView)this.findViewById(R.id.title_left);
		TextView right=(TextView)this.findViewById(R.id.title_right);
		titletv.setText("系统设置");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// `requestCode` is not checked, so any child screen that returns 5 sends the user to
		// login.
		if (resultCode == 5) {
			startActivity(new Intent(SystemSetActivity.this, LoginActivity.class));
			finish();
		}
	}
	/**账户设置
	 * @param v
	 */
	public void onAccount(View v){
		
        startActivity(new Intent(SystemSetActivity.this, ShowPersonActivity.class));
	
	}
	/**密码修改
	 * @param v
	 */
	public void onEdit(View v){
	
			startActivityForResult(new Intent(SystemSetActivity.this, EditPsdActivity.class), 0);
	}
	/**本单位设置
	 * @param v
	 */
	public void onCompany(View v){
	
		startActivityForResult(new Intent(SystemSetActivity.this, ShowCompanyActivity.class), 0);
	}
	/*版本升级*/
	public void onVup(View v){
		// The update dialog appears only with a network connection; without one, the tap does
		// nothing.
		if(NetWorkUtil.isNetworkConnected(this)){
			new UpdateApk(this, true).createDialog();
		}
	}
	/**开启帮助选项界面*/
	public void onHelp(View v){
		startActivity(new Intent(SystemSetActivity.this, HelpActivity.class));
	}
	/**退出当前账号*/
	public void onExit(View v){
		new AlertDialog.Builder(this).setTitle("提示信息").setMessage("确认退出吗?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				 SharedPreferences preferences = getSharedPreferences("loginsch", MODE_PRIVATE);
		    	 SharedPreferences.Editor editor = preferences.edit();
		    	 // Only the password entry in "loginsch" is overwritten; other entries in that
		    	 // file stay. `commit` writes synchronously before login opens.
		    	 editor.putString("password", "");
		    	 editor.commit();
		    	 MainActivity.isExit=true;
		    	 startActivity(new Intent(SystemSetActivity.this, LoginActivity.class));
		    	 finish();
			}
		}).setNegativeButton("取消", null).create().show();
		
	}
}
