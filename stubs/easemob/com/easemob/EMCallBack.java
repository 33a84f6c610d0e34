// 环信(Easemob)聊天 SDK 的替身：真正的 SDK 在这里拿不到。
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
