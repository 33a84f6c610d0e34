/*
 * Streams a file from a URL into the external storage root and reports progress to a Handler.
 * downApk opens the connection, records the content length in ApkSize and hands the stream to
 * saveToSd. saveToSd writes the stream in 10 KB chunks and posts one message per chunk carrying
 * the saved path, the downloaded KB and the total KB. Failures are reported as a message with what
 * 67890, and seekProNum stays on the instance across calls.
 */
package com.welrinor.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadApk {
	/**
	 * Content length reported by the connection; URLConnection gives -1 when the server sends
	 * none.
	 */
	public int ApkSize;// apk的真实大小
	/**
	 * Bytes written so far; it is only ever increased, so reusing one instance carries the count
	 * over into the next download.
	 */
	public int seekProNum = 0;// 进度条的当前的下载长度
	InputStream is = null;
	Context context = null;

	public DownloadApk(Context context) {
		Log.i("TAG", "实例化DownloadApk");
		this.context = context;
	}

	/**
	 * 
	 * @param handler
	 *            接受消息处理的句柄
	 * @param UrlStr
	 *            网络地址路径
	 * @param filename
	 *            保存的文件名
	 * @param msg_what
	 *            要发送的消息
	 */
	public void downApk(Handler handler, String UrlStr, String filename,
			int msg_what) {
		try {
			URL url = new URL(UrlStr);
			URLConnection urlCon = url.openConnection();
			ApkSize = urlCon.getContentLength();
			Log.i("TAG", "获取apk的大小" + ApkSize);
			is = urlCon.getInputStream();
			saveToSd(handler, filename, is, msg_what);
		} catch (Exception e) {
			// Runtime exceptions thrown out of saveToSd also land here and are reported with the
			// same 67890 code.
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 67890;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 保存文件流到文件
	 * 
	 * @param handler
	 *            处理消息的句柄
	 * @param filename
	 *            保存的文件名
	 * @param is
	 *            输入流
	 * @param msg_what
	 *            发送给主activity的信息标志位
	 */
	public void saveToSd(Handler handler, String filename, InputStream is,
			int msg_what) {
		// 1,取得sdcard文件路径
		File file = Environment.getExternalStorageDirectory();
		// When the directory does not exist, only a log line is written and the handler receives
		// no message at all.
		if (file.exists()) {// 判断sdcard是否可读
			File newFile = new File(file.getAbsolutePath() + File.separator
					+ filename);
			try {
				// 2，创建保存文件
				newFile.createNewFile();
				if (newFile.exists() && newFile.canWrite()) {
					FileOutputStream fos = new FileOutputStream(newFile);
					byte[] buff = new byte[1024 * 10];
					int line = 0;
					while ((line = is.read(buff)) != -1) {
						fos.write(buff, 0, line);
						seekProNum += line;// 当前已完成的进度
						Message msg = new Message();
						msg.what = msg_what;
						msg.obj = newFile.getAbsolutePath();
						// Example: 25,000 bytes arrive as chunks of 10240, 10240 and 4520 bytes,
						// giving arg1 of 10, 20 and 24 against an arg2 of 24.
						msg.arg1 = seekProNum / 1024;// kb
						msg.arg2 = ApkSize / 1024;// kb
						handler.sendMessage(msg);
					}
					fos.flush();
					fos.close();
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(67890);
			}

		} else
			Log.i("TAG", "sd卡bu可读");
	}

}
