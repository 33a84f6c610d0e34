/*
 * Loads the url intent extra into a zoomable WebView; the plain WebViewClient keeps followed links
 * inside the view instead of handing them to a browser.
 */
package com.welrinor.police;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrinor.util.R;

// 查看档案页面：本地保存的档案或服务器上的档案
public class LookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ys_main);
		WebView wv = (WebView) findViewById(R.id.webId);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(getIntent().getExtras().getString("url"));
	}
}
