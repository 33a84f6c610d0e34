// 环信(Easemob)聊天 SDK 的替身：真正的 SDK 在这里拿不到，替身服务没有黑名单。
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {
	private static EMContactManager instance = new EMContactManager();
	private List<String> blackList = new ArrayList<String>();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		return new ArrayList<String>();
	}

	public void saveBlackList(List<String> list) {
		blackList = new ArrayList<String>(list);
	}
}
