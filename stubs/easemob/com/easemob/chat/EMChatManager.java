// 环信(Easemob)聊天 SDK 的替身：真正的 SDK 在这里拿不到，登录一律接受。
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String user, String pwd, final EMCallBack cb) {
		new Thread(new Runnable() {
			public void run() {
				cb.onSuccess();
			}
		}).start();
	}

	// 替身不保存会话，没有本地会话可加载
	public void loadAllConversations() {
	}
}
