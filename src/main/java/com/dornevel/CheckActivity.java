/*
 * Shows each page image of a document in a list, lets the user open a page to annotate it, and
 * uploads the annotated pages one by one. The page paths, the read-only flag and the ids used in
 * the upload query come from intent extras. A page counts as annotated when its file's
 * last-modified time differs from the one recorded in onCreate. Submitting gathers those pages
 * into marked, and upload and the handler then walk that list through sent until every page is
 * sent or one fails.
 */
package com.dornevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.general38.FileActivity;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;
import com.welrinor.util.UploadManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件批阅：显示文件的各页，点击某页进行批注，提交批注过的页
 */
public class CheckActivity extends Activity {
	ListView lv;
	String[] imgs;
	long[] times;// 打开时各页的修改时间，用来判断哪些页批注过
	/**
	 * True when the document was already reviewed; taps on pages are then ignored and the submit
	 * button does nothing.
	 */
	boolean isCheck;
	String docId, userId;
	/**
	 * Paths of pages whose files changed since onCreate, rebuilt on each submit; upload sends
	 * marked.get(sent).
	 */
	List<String> marked = new ArrayList<String>();
	/**
	 * Count of marked pages uploaded so far, which is also the index of the next page to send.
	 */
	int sent = 0;
	MyProDialog dialog;
	PageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part);
		dialog = new MyProDialog(this);
		imgs = getIntent().getStringArrayExtra("imgarray");
		isCheck = getIntent().getBooleanExtra("isCheck", false);
		docId = getIntent().getStringExtra("ID");
		userId = getIntent().getStringExtra("UserID");
		// Record each page's modification time now so onTitle can later tell which files were
		// rewritten; a missing file records 0.
		times = new long[imgs.length];
		for (int i = 0; i < imgs.length; i++)
			times[i] = new File(imgs[i]).lastModified();
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView left = (TextView) findViewById(R.id.title_left);
		TextView right = (TextView) findViewById(R.id.title_right);
		titletv.setText(isCheck ? "已批阅" : "文件批阅");
		left.setText("返回");
		if (!isCheck)
			right.setText("提交");
		lv = (ListView) findViewById(R.id.lv);
		adapter = new PageAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isCheck)
					return;
				WriteView.mBitmap = null;// 按本页大小重新建画布
				startActivity(new Intent(CheckActivity.this, ImgActivity.class).putExtra("img", imgs[position]));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebind the rows on return from the page editor so that annotated pages are decoded again
		// from their files.
		adapter.notifyDataSetChanged();
	}

	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			if (isCheck)
				break;
			marked.clear();
			// Compare current times with the snapshot; if only the third page's time changed,
			// marked holds one path and a single upload runs.
			for (int i = 0; i < imgs.length; i++)
				if (new File(imgs[i]).lastModified() != times[i])
					marked.add(imgs[i]);
			if (marked.size() == 0) {
				Toast.makeText(this, "请先点击页面进行批阅", Toast.LENGTH_SHORT).show();
				break;
			}
			dialog.showDialog();
			// Reset before the first upload so the chain starts at marked.get(0).
			sent = 0;
			upload();
			break;
		}
	}

	// 逐页上传批注过的页面，最后一页传完即批阅完成
	private void upload() {
		File file = new File(marked.get(sent));
		// The handler reads what 1 as this file sent and what 2 as a failure, and chains the next
		// call itself.
		UploadManager.uploadFile(file, "http://203.0.113.10:1118/" + getString(R.string.updoc)
				+ "?Uploadpath=" + StaticString.user.getBeLong() + "/" + userId
				+ "/&ID=" + docId + "&CheckID=" + StaticString.user.getID()
				+ "&FileName=" + URLEncoder.encode(file.getName()) + "&sql=6", handler, 1, 2);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Advance and send the next page; with three marked pages, upload runs for indexes
				// 1 and 2 and the third success finishes.
				sent++;
				if (sent < marked.size()) {
					upload();
				} else {
					dialog.dimissDialog();
					Toast.makeText(CheckActivity.this, "审批成功", Toast.LENGTH_SHORT).show();
					FileActivity.isComplete = true;
					finish();
				}
				break;
			case 2:
				// A failure stops the chain; the next submit resets sent to 0 and sends every
				// marked page again.
				dialog.dimissDialog();
				Toast.makeText(CheckActivity.this, "审批失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	class PageAdapter extends BaseAdapter {
		Context c;

		PageAdapter(Context c) {
			this.c = c;
		}

		public int getCount() {
			return imgs.length;
		}

		public Object getItem(int position) {
			return imgs[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built for every row and convertView is not reused, so each bind
			// decodes the file again and shows its current contents.
			ImageView iv = new ImageView(c);
			iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setAdjustViewBounds(true);
			iv.setPadding(10, 10, 10, 10);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decode at half width and half height, a quarter of the pixels, to keep the list's
			// memory use down.
			options.inSampleSize = 2;
			iv.setImageBitmap(BitmapFactory.decodeFile(imgs[position], options));
			return iv;
		}
	}
}
