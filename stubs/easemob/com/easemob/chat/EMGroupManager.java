// 环信(Easemob)聊天 SDK 的替身：真正的 SDK 在这里拿不到，替身服务没有群组。
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {
	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	// 替身不保存群组，没有本地群组可加载
	public void loadAllGroups() {
	}

	public List<String> getGroupsFromServer() throws EaseMobException {
		return new ArrayList<String>();
	}
}
