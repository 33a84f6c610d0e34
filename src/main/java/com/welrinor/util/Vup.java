/*
 * Runs an update check and an update dialog on two handlers. createDialog queries the server on a
 * background thread and posts the URL to handler1, which shows the dialog and keeps its views in
 * fields when the URL is non-empty. onConfirm and onCancel take a View and act on those fields, so
 * they can run only after that dialog exists. onConfirm downloads through DownloadApk into
 * handler, and msgMana marks completion by relabelling the cancel button so that onCancel then
 * calls doOpen.
 */
package com.welrinor.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashSet;

public class Vup {
	Context context;
	/**
	 * False suppresses the up-to-date and check-failed toasts.
	 */
	boolean isUpdate;

	public Vup(Context context, boolean isUpdate) {
		this.context = context;
		this.isUpdate = isUpdate;
	}

	String apkUrl = "";
	LayoutInflater inflater = null;
	Dialog dialog;
	Button okBtn, noBtn;
	ImageView ima;
	TextView tvTip;
	ProgressBar pro;
	View view;
	/**
	 * 获取当前客户端版本信息
	 */
	public static String getAppVersionName(Context context) {
		// Falls back to an empty string if the version is missing or the lookup throws.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}


	/**
	 * Case 1 carries the URL from createDialog; case 2 marks a failed check.
	 */
	public Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				apkUrl = (String) msg.obj;
				// Empty means downloadApkPath found no newer version.
				if (apkUrl.equals("")) {
					if (isUpdate) {
						Toast.makeText(context, "当前软件为最新版本!", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					dialog = new Dialog(context, R.style.UpdateDialog);
					view = inflater.inflate(R.layout.update_dialog, null);
					dialog.setContentView(view);
					// Back press cannot close the dialog; it closes through onCancel or on a 67890
					// download error.
					dialog.setCancelable(false);
					dialog.show();
					okBtn = (Button) dialog.findViewById(R.id.repair_ok);
					noBtn = (Button) dialog.findViewById(R.id.repair_no);
					ima = (ImageView) dialog.findViewById(R.id.repair_img);
					tvTip = (TextView) dialog.findViewById(R.id.repair_tip);
					pro = (ProgressBar) dialog.findViewById(R.id.repair_pro_bar);
				}
				break;
			case 2:
				if (isUpdate) {
					Toast.makeText(context, "版本检测失败!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		};
	};

	/**
	 * 检测版本
	 */
	public void createDialog() {
		Log.i("TAG", "--检测版本---");
		new Thread(new Runnable() {
			public void run() {
				String str = "";
				try {
					// 通过网络接口获取软件的版本
					str = UpdateApkUtils.downloadApkPath(context
							.getPackageName(), getAppVersionName(context));
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions from the request or from reply parsing become what 2.
					handler1.sendEmptyMessage(2);
					return;
				}
				Log.i("TAG", "--版本获取---" + str);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = str;
				handler1.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Handles DownloadApk's chunk messages, which use the what given to MyThread, plus its 67890
	 * failure code.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ima.setVisibility(View.GONE);
				pro.setVisibility(View.VISIBLE);
				msgMana(msg);
				break;
			case 67890:
				dialog.dismiss();
			default:
				break;
			}
		}
	};

	private void msgMana(Message msg) {
		// Both values are whole KB, so completion is detected when the truncated downloaded KB
		// reaches the truncated total.
		if (msg.arg1 < msg.arg2) {
			tvTip.setText("下载进度：" + msg.arg1 + "KB/" + msg.arg2 + "KB");
		} else {
			
			Toast.makeText(context, "保存路径为:"+msg.obj, Toast.LENGTH_LONG).show();
			// Kept for onCancel, which installs the file once the cancel button reads 安装.
			apkPath = (String) msg.obj;
			ima.setVisibility(View.VISIBLE);
			ima.setImageResource(R.drawable.repair_ok);
			pro.setVisibility(View.GONE);
			tvTip.setText(" 升级成功完成！");
			okBtn.setVisibility(View.GONE);
			noBtn.setBackgroundColor(Color.rgb(0x37, 0x99, 0x08));
			noBtn.setText("安装");
			
		}
	}
	
	/**
	 * 点击确定处理的事件
	 * @param v
	 */
	public void onConfirm(View v){
		Message msg = new Message();
		msg.what = 1;
		// The file is named after the package and opened without append, so each download
		// overwrites the previous one at the storage root.
		new MyThread(apkUrl, context.getPackageName(), msg.what)
				.start();
	}

	// 开启下载apk的线程
	class MyThread extends Thread {
		private String ApkUrl;// apk下载地址
		private String ApkName;// apk的名字
		private int download_apk_num;

		public MyThread(String apkUrl, String apkName, int download_apk_num) {
			this.ApkUrl = apkUrl;
			this.ApkName = apkName;
			this.download_apk_num = download_apk_num;
		}

		public void run() {
			Log.i("TAG", "开启下载的线程：");
			Log.i("TAG", "下载路径为：" + apkUrl);
			DownloadApk dlapk = new DownloadApk(context);
			dlapk.downApk(handler, ApkUrl, ApkName + ".apk", download_apk_num);
			super.run();
		}
	};
	
	/**
	 * Set by msgMana on completion; empty before that.
	 */
	String apkPath = "";
	/*
	 * 打开SD卡上的文件进行安装
	 */
	public void doOpen(String file) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + file);
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					MimeTypeMap.getFileExtensionFromUrl(file));
			// A name ending in apk gets the package-archive type when the extension lookup finds
			// none.
			if (type == null && file.toLowerCase().endsWith("apk"))
				type = "application/vnd.android.package-archive";
			// Only APK types go through the signature check before the install intent starts.
			if ("application/vnd.android.package-archive".equals(type)
					&& !hasAppSignature(file)) {
				Toast.makeText(context, "安装包签名校验失败", Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setDataAndType(uri, type);
			context.startActivity(intent);
		} catch (Exception e) {
			// startActivity throws when no app handles the type, and that exception lands here.
			Toast.makeText(context, "没有找到适合打开这个文件的程序", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 安装包须与当前程序包名相同且签名一致
	 */
	private boolean hasAppSignature(String file) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file,
					PackageManager.GET_SIGNATURES);
			// Returns false unless the archive parses, has signatures and declares this app's
			// package name.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// The two signature sets must match exactly, in any order.
			return own.signatures != null
					&& new HashSet<Signature>(Arrays.asList(own.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			Log.e("TAG", "Exception", e);
			return false;
		}
	}

	/**
	 * 点击取消处理的事件
	 */
	public void onCancel(View view) {
		dialog.dismiss();// 关闭dialog
		// Before completion the label differs, so this only closes the dialog.
		if (noBtn.getText().toString().equals("安装")) {
			doOpen(apkPath);
		}
	}
}
