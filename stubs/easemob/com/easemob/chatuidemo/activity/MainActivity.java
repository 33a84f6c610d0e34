// 环信(Easemob)聊天演示界面的替身：真正的聊天界面在这里拿不到，这里只列出通讯录。
package com.easemob.chatuidemo.activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.domain.User;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<User> users = new ArrayList<User>(DemoApplication.getInstance().getContactList().values());
		Collections.sort(users, new Comparator<User>() {
			public int compare(User a, User b) {
				return a.getHeader().compareTo(b.getHeader());
			}
		});
		List<String> rows = new ArrayList<String>();
		for (User user : users)
			rows.add(user.getHeader() + "  " + user.getNick());

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("通讯录");
		title.setTextSize(20);
		title.setPadding(20, 20, 20, 20);
		layout.addView(title);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		layout.addView(list);
		setContentView(layout);
	}
}
