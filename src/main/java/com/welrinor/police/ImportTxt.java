/*
 * Static file helpers: copyfile delegates to YuShenActivity.copyfile, readTxt loads a whole text
 * file and picks its charset, and openFile hands a file to another app chosen by its MIME type.
 */
package com.welrinor.police;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

// 预审档案的文件工具：保存档案、读取谈话模板、打开其他文件
public class ImportTxt {
	// 保存的档案（预览页面）的后缀
	public static String fileEndsWith = ".html";

	// 复制文件，rewrite为false时不覆盖已有的文件
	public static void copyfile(String fromFile1, String toFile1, boolean rewrite) throws IOException {
		YuShenActivity.copyfile(fromFile1, toFile1, rewrite);
	}

	// 读取文本文件的内容，不是UTF-8的按GBK读
	public static String readTxt(String path) {
		// try-with-resources closes the stream on every path.
		try (FileInputStream fis = new FileInputStream(path)) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] bt = new byte[1024];
			int c;
			while ((c = fis.read(bt)) > 0) {
				baos.write(bt, 0, c);
			}
			String str = baos.toString("UTF-8");
			// A replacement character after UTF-8 decoding marks invalid UTF-8, so the same bytes
			// are decoded again as GBK.
			return str.contains("\uFFFD") ? baos.toString("GBK") : str;
		} catch (IOException e) {
			e.printStackTrace();
			// Read errors return an empty string rather than null.
			return "";
		}
	}

	// 按文件类型用手机上的程序打开
	public static void openFile(Context context, File file) {
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf(".") + 1).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed when the context passed in is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "没有找到合适的程序打开", Toast.LENGTH_LONG).show();
		}
	}
}
