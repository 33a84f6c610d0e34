/*
 * Shows a separate ProgressDialog held in proDialog rather than showing itself. setMsg only stores
 * text, which takes effect on the next showDialog. showDialog cancels any dialog still held before
 * building and showing a fresh one. dimissDialog dismisses the held dialog only while it is
 * showing.
 */
package com.welrinor.util;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProDialog extends ProgressDialog {
	Context context;// 上下文对象
	ProgressDialog proDialog = null;
	String msg;

	public MyProDialog(Context context) {
		super(context);
		this.context = context;
		msg = "数据处理中...";
	}

	// 关闭dilog
	public void dimissDialog() {
		if (proDialog != null) {
			if (proDialog.isShowing()) {
				proDialog.dismiss();
			}
		}
	}

	public void setMsg(String str) {
		msg = str;
	}

	// 显示dialog
	public void showDialog() {
		if (proDialog != null) {
			proDialog.cancel();
			proDialog = null;
		}
		// progressdialog
		proDialog = new ProgressDialog(context);
		proDialog.setMessage(msg); // 设置描述
		proDialog.show();
		proDialog.setCancelable(true);
	}
}
