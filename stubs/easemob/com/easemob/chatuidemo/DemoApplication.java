// 环信(Easemob)聊天演示界面的替身：真正的 SDK 和演示界面在这里拿不到。
package com.easemob.chatuidemo;

import java.util.Map;

import android.app.Application;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;

public class DemoApplication extends Application {
	private static DemoApplication instance;
	private String userName;
	private String password;
	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	// 内存里没有时从本地库读出上次保存的联系人
	public Map<String, User> getContactList() {
		if (contactList == null)
			contactList = new UserDao(this).getContactList();
		return contactList;
	}

	public void logout(EMCallBack callback) {
		userName = null;
		password = null;
		contactList = null;
		if (callback != null)
			callback.onSuccess();
	}
}
