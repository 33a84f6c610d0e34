/*
 * Menu screen for attendance that opens the sign settings, leave approval, travel approval and
 * sign information screens from its items, buttons and title bar.
 */
package com.welrinor.general38;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AttendanceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance);
		TextView titletv=(TextView)findViewById(R.id.title_tv);
		TextView  titleLeft=(TextView)findViewById(R.id.title_left);
		TextView  titleRight=(TextView)findViewById(R.id.title_right);
		titletv.setText("考勤管理");
	}
	/**
	 * item1 to item4 each choose a target screen for the same Intent, which is then started.
	 */
	public void onClick(View v){
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.item1:
			intent.setClass(this, SetSignActivity.class);
			break;
		case R.id.item2:
			intent.setClass(this, AprVacActivity.class);
			break;
		case R.id.item3:
			intent.setClass(this, AprTraActivity.class);
			break;
		case R.id.item4:
			intent.setClass(this, InfoSignActivity.class);
			break;

		default:
			break;
		}
		startActivity(intent);
	}
	public void onVacation(View v){
		startActivity(new Intent(this, AprVacActivity.class));
	}
	
	public void onTravel(View v){
		startActivity(new Intent(this, AprTraActivity.class));
	}
	
	/**
	 * Only the right title button responds and opens sign settings; other IDs are ignored.
	 */
	public void onTitle(View v){
		switch (v.getId()) {
		case R.id.title_right:
			startActivity(new Intent(this, SetSignActivity.class));
			break;
		default:
			break;
		}
	}
}
