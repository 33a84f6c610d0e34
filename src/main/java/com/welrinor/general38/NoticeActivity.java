/*
 * Lets the user write a notice with a title and content and posts it to the server on a worker
 * thread, reporting the outcome through a main-thread Handler. onConfirm checks the title, shows
 * the progress dialog and calls insertData. The worker sends message 1 on a positive numeric
 * reply, or 3 on any other reply or error, and the handler shows a toast and closes the dialog. A
 * one-shot Timer started in onCreate sends message 2 after ten seconds to hide a hint text. The
 * right title button opens the notice list.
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
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.StaticString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//发布公告的类
public class NoticeActivity extends Activity {

	MyProDialog	dialog;

	EditText	name;
	EditText	intro;

	EditText	time;
	List<HashMap<String, String>> dataList;
	HashMap<String, String>	dataMap;

	HashMap<String, String> datamap;
	boolean isend=false;
	boolean isAdd=true;
	/**
	 * The handler is created with the activity, so its messages run on the main thread, where the
	 * worker and timer threads cannot touch views directly. After a success, case 1 clears the
	 * title and content fields but leaves the time field as it is.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu","------------msg.what====="+msg.what);
			switch (msg.what) {
				case 1:
					Toast.makeText(NoticeActivity.this, "发布成功", 2).show();
					name.setText("");
					intro.setText("");
					break;
				case 2:
					findViewById(R.id.sTv).setVisibility(View.GONE);
					break;
				case 3:	
					Toast.makeText(NoticeActivity.this, "发布失败", 2).show();
					break;

			}
			if (msg.what != 2)// 2 只隐藏提示文字，不关发布中的进度框
				dialog.dimissDialog();
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		TextView title=(TextView)findViewById(R.id.title_tv);
		TextView left=(TextView)findViewById(R.id.title_left);
		TextView right=(TextView)findViewById(R.id.title_right);
		title.setText("发布公告");
		right.setText("公告记录");
		dialog=new MyProDialog(this);

		name=(EditText)findViewById(R.id.name);
		intro=(EditText)findViewById(R.id.intro);
		time=(EditText)findViewById(R.id.time);
		findViewById(R.id.sTv).setVisibility(View.VISIBLE);
		//10秒后隐藏提示文字
		final Timer timer=new Timer();
		// The task fires once, after 1000*10 = 10000 ms, on the Timer's own thread. Because of
		// that, it only posts message 2, and then cancels the timer so the timer's thread ends
		// after this single run.
		timer.schedule(new TimerTask(){
			public void run() {
				handler.sendEmptyMessage(2);
				timer.cancel();
			}
			},1000*10);
	}

	public void onTitle(View view){
		switch (view.getId()) {

			case R.id.title_right:
				startActivity(new Intent(this,NoticeListActivity.class));
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	//发布公告到数据库
	public void onConfirm(View view){
		// Because the text is trimmed, a title made only of spaces counts as empty. The content
		// field is not checked and may be empty.
		if (name.getText().toString().trim().equals("")){
			Toast.makeText(this, "标题不可为空", Toast.LENGTH_LONG).show();
		}else
		{
			// The dialog is shown before the thread starts; insertData only ever sends 1 or 3, and
			// the handler dismisses the dialog for both.
			dialog.showDialog();
			insertData();
		}
	}
	public void insertData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// "sql" is "1" here, while the notice list screen sends "2" to the same
					// endpoint.
					params.put("sql", "1");
					params.put("Title",name.getText().toString().trim());
					params.put("Con", intro.getText().toString().trim());
					// Appending "" turns the user's ID and BelongID values into strings for the
					// parameter map.
					params.put("UserID", StaticString.user.getID()+"");
					params.put("BelongID",StaticString.user.getBeLong()+"");
					// The URL is a fixed host prefix plus the path held in the string resource
					// R.string.notice.
					String result=PostToJson.sendPostRequest("http://203.0.113.10:1118/" + getResources().getString(R.string.notice),
							params, "UTF-8");
					Log.i("TAG","添加的用户id"+result);
					// The reply must parse as an integer. For example, "5" gives message 1, while
					// "0" or "-1" give 3. A non-numeric reply throws NumberFormatException and is
					// handled by the catch, which also sends 3.
					if (Integer.parseInt(result)>0){
						handler.sendEmptyMessage(1);
					}else
					{
						handler.sendEmptyMessage(3);
					}
					
				}catch (Exception e) {
					// Any failure in the request or in parsing ends as message 3, so the progress
					// dialog is still dismissed.
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

}
