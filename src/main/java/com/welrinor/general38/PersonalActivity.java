/*
 * Acts as a menu screen for personnel management, where each button opens another activity.
 * onClick maps four item ids to the department, job, staff and attendance screens. onVacation and
 * onTravel open the leave and travel approval screens, and the right title button opens
 * SetSignActivity.
 */
package com.welrinor.general38;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/*
人员管理的类
 */
public class PersonalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		TextView title=(TextView)findViewById(R.id.title_tv);
		TextView left=(TextView)findViewById(R.id.title_left);
		TextView right=(TextView)findViewById(R.id.title_right);
		title.setText("人员管理");

	}

	//对应不同的按钮，进行不同的跳转
	public void onClick(View view){
		// The switch only chooses the target class. A single startActivity call after it serves
		// all four buttons.
		Intent intent=new Intent();
		switch (view.getId()) {
			case R.id.item1://部门
				intent.setClass(this, PartActivity.class);
				break;
			case R.id.item2://岗位
				intent.setClass(this, JobActivity.class);
				break;
			case R.id.item3://员工
				intent.setClass(this, StaffActivity.class);
				break;
			case R.id.item4://考勤
				intent.setClass(this, InfoSignActivity.class);
				break;
		}
		startActivity(intent);
	}

	//跳转到请假审批
	public void onVacation(View view){
		startActivity(new Intent(this, AprVacActivity.class));
	}
	//跳转到出差审批
	public void onTravel(View view){
		startActivity(new Intent(this, AprTraActivity.class));
	}
	//头点击事件
	public void onTitle(View view){
		switch (view.getId()){
			case R.id.title_right:
				startActivity(new Intent(PersonalActivity.this,SetSignActivity.class));
				break;
		}
	}
}
