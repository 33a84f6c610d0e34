/*
 * A small in-app browser. It opens a home page (the "url" saved in the "sp" preferences, or the
 * built-in default), and has back and forward buttons, a bookmark button, a set-as-home button, a
 * bookmark list and an address bar. Bookmarks are kept as one string set named "set" in "sp". Each
 * entry is the page title, SEP, then the URL; LookCollectActivity splits these entries, and a
 * bookmark chosen there comes back through onActivityResult. A one-shot ten-second timer posts
 * message 2 so the handler hides the sTv view.
 */
package com.welrinor.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ProgressWebView;
import com.welrinor.util.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class GovActivity extends Activity {

    WebView webview;
    String strWebkey = "网址";
    /**
     * Starts as the default home page. onCreate replaces it with a saved home page, and the
     * address bar replaces it with typed text.
     */
    String strWeb = "http://www.gov.cn";
    String geturi = "http://www.gov.cn";
    List<String> urlList;
    EditText et;

    Set<String> set;
    SharedPreferences.Editor editor;
    /**
     * Joins a title and a URL in one bookmark entry. LookCollectActivity splits on the same
     * literal, so the two must stay identical.
     */
    public static final String SEP = "_SEPARATOR_";
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_main);

        et = (EditText) findViewById(R.id.et);

        sp = getSharedPreferences("sp", MODE_PRIVATE);
        editor = sp.edit();
        // An empty string means no home page was saved, so the default stays.
        String url = sp.getString("url", "");
        if (!url.equals("")) {
            strWeb = url;
        }

        TextView titletv = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
        TextView titleLeftTv = (TextView) findViewById(R.id.title_left);
        TextView
                titleRightTv = (TextView) findViewById(R.id.title_right);
        titletv.setText("新闻热点");
        // The cast needs the R.id.wv view in help_main to be a ProgressWebView, or it throws
        // ClassCastException.
        webview = (ProgressWebView) findViewById(R.id.wv);
        WebSettings settings = webview.getSettings();
        // A scale of 0 leaves the initial zoom to the WebView's default.
        webview.setInitialScale(0);
        // 设置支持手动缩放控件
        settings.setBuiltInZoomControls(true);
        // Keeps link taps inside this WebView instead of handing them to another app.
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        set = new HashSet<String>();
        // Copies the stored set into a new HashSet. Later additions then change this copy, not the
        // instance that getStringSet returned; the copy is written back in full on each bookmark.
        set = new HashSet<String>(sp.getStringSet("set", set));

        settings.setJavaScriptEnabled(true);
        webview.loadUrl(strWeb);

        findViewById(R.id.sTv).setVisibility(View.VISIBLE);

        // Fires once after 10 000 ms and then cancels its own Timer. The TimerTask runs on the
        // timer's thread, so it only posts to the handler, which changes the view on the main
        // thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
                timer.cancel();
            }
        }, 1000 * 10);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv1:
                // Back moves through the page history first and closes the browser only when there
                // is no history left.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    this.finish();
                }
                break;
            case R.id.iv2:
                webview.goForward();
                break;
            case R.id.iv3:
                String url2 = webview.getUrl();
                String title = webview.getTitle();
                Log.i("Moyu", "set==" + set);
                // Because this is a set, bookmarking the same title and URL twice keeps one entry.
                // A null title is stored as the text "null".
                set.add(title + SEP + url2);
                editor = sp.edit();
                editor.putStringSet("set", set);
                Log.i("Moyu", "editor===" + editor.commit());

                Toast.makeText(GovActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
                break;
            case R.id.iv4:
                String url = webview.getUrl();
                Log.i("Moyu", "url==" + url);
                editor = sp.edit();
                editor.putString("url", url);
                Log.i("Moyu", "editor===" + editor.commit());

                Toast.makeText(GovActivity.this, "设置首页成功", Toast.LENGTH_LONG).show();
                break;
            case R.id.iv5:
                Intent intent1 = new Intent(GovActivity.this, LookCollectActivity.class);
                startActivityForResult(intent1, 5);
                break;
            case R.id.com:
                strWeb = et.getText().toString();
                webview.loadUrl(strWeb.contains("://") ? strWeb : "http://" + strWeb);
                break;
            default:
                break;
        }
    }

    public void onTitle(View v) {
        switch (v.getId()) {
            case R.id.title_left:

                break;
            default:
                break;
        }
    }

    public void onExit(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 matches the iv5 start, and result code 5 is set only when a bookmark row
        // is tapped. Backing out of the list returns a different result code, so nothing is
        // loaded. The "url" extra holds the URL part of the entry.
        if (requestCode == 5 && resultCode == 5) {
            Bundle bundle = data.getExtras();
            String url = bundle.getString("url");

            webview.loadUrl(url);

        }
    }

    /**
     * Message 2, from the startup timer, hides sTv.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("Moyu", "进入handler--------------" + msg.what);
            switch (msg.what) {
                case 2:
                    findViewById(R.id.sTv).setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
