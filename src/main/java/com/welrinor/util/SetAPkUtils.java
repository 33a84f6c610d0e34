package com.welrinor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

// 打开其他程序，未安装时安装同名apk
public class SetAPkUtils {
	// className: 要打开的界面，空串时打开该程序的启动界面
	public static void setApk(Context context, String packageName, String apkName, String className) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			if (!className.equals(""))
				intent.setClassName(packageName, className);
			context.startActivity(intent);
			return;
		}
		File apk = new File(Environment.getExternalStorageDirectory(), apkName);
		try {
			InputStream is = context.getAssets().open(apkName);
			FileOutputStream fos = new FileOutputStream(apk);
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			apk.delete();
		}
		if (!apk.exists()) {
			Toast.makeText(context, "未找到安装包" + apkName + "，无法安装该程序", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(install);
	}
}
