// 环信(Easemob)聊天 SDK 的替身：真正的 SDK 在这里拿不到。
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
