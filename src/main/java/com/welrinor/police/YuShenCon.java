/*
 * Shows the HTML file named by the "path" extra in a WebView and copies it into the 预审档案 folder as
 * the "name" extra plus ImportTxt.fileEndsWith. The copy runs only when the target resolves inside
 * that folder, and success is reported only if the target then exists.
 */
package com.welrinor.police;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.welrinor.util.R;

import java.io.File;
import java.io.IOException;

public class YuShenCon extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		WebView wv= (WebView)findViewById(R.id.webId);
		Log.i("TAG", "进入YuShenCon");
		Log.i("TAG", "getIntent().getExtras().getString=path=============" + getIntent().getExtras().getString("path"));
		wv.loadUrl("file://"+getIntent().getExtras().getString("path"));
		String toFile = Environment.getExternalStorageDirectory()+File.separator+"预审档案"+File.separator+getIntent().getExtras().getString("name")+ImportTxt.fileEndsWith;
		boolean inFolder = false;
		try {
			inFolder = isInsideFolder(new File(Environment.getExternalStorageDirectory()+File.separator+"预审档案"), new File(toFile));
			if (inFolder)
				ImportTxt.copyfile(getIntent().getExtras().getString("path"),toFile,true);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存失败", 2).show();
			return;
		}
		if(inFolder && new File(toFile).exists())
			Toast.makeText(this, "保存成功", 2).show();
		else
			Toast.makeText(this, "保存失败", 2).show();
	}

	/**
	 * Compares canonical paths, so "..", "." and links are resolved first. The trailing separator
	 * stops a sibling such as "预审档案2/x" from matching folder "预审档案" by prefix alone.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
}
