/*
 * Lets the user reorder a list of departments and save the new order. The list arrives as the
 * intent extra "list" of maps with ID and Name, and LvAdapter shows each entry as a row with up
 * and down arrows. An arrow click posts a message carrying the row index; the handler swaps that
 * row with its neighbour in datalist and sets a fresh adapter. The title button then sends each
 * department's index as its order on a worker thread and finishes on success.
 */
package com.welrinor.general38;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SortActivity extends Activity {

	ListView lv;
	ArrayList<HashMap<String, String>> datalist;

	MyProDialog dialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort);

		dialog = new MyProDialog(this);

		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView view1 = (TextView) findViewById(R.id.title_right);
		view1.setText("确定");

		titletv.setText("部门排序");
		lv = (ListView) findViewById(R.id.lv);

		// Each map needs ID and Name. The handler later mutates this same list object in place,
		// and onTitle reads it.
		datalist = (ArrayList<HashMap<String, String>>) getIntent().getExtras().get("list");

		lv.setAdapter(new LvAdapter(this, datalist));

	}

	/**
	 * Sends one request per row and stops at the first reply other than the success text. For [A,
	 * C, B] it sends A with 0, C with 1 and B with 2. With an empty list, str stays null, the
	 * check throws, and message 3 reports failure.
	 */
	public void onTitle(View v) {
		dialog.showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String str = null;
					for (int i = 0; i < datalist.size(); i++) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("sql", "5");
						params.put("ID", datalist.get(i).get("ID"));
						params.put("OrderNum", i + "");
						str = PostToJson.sendPostRequest("http://203.0.113.10:1118/" + getResources().getString(R.string.department), params, "UTF-8");
						if (!str.equals("更新成功"))
							break;
					}

					if (str.equals("更新成功"))
						handler.sendEmptyMessage(5);
					else
						handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	public class LvAdapter extends BaseAdapter {

		ArrayList<HashMap<String, String>> list;
		LayoutInflater inflater;
		Context c;

		public LvAdapter(Context c, ArrayList<HashMap<String, String>> items) {
			this.c = c;
			list = items;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call instead of reusing convertView, so the arrows
			// hidden on the first and last rows never carry over to other rows.
			convertView = inflater.inflate(R.layout.lv_item, null);
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			final ImageView up = (ImageView) convertView.findViewById(R.id.up);
			final ImageView down = (ImageView) convertView.findViewById(R.id.down);

			tv.setText(list.get(position).get("Name"));

			// Hiding the up arrow on the first row and the down arrow on the last keeps the
			// handler's position - 1 and position + 1 inside the list.
			if (position == 0) {
				up.setVisibility(View.GONE);
			}

			if (position == list.size() - 1) {
				down.setVisibility(View.INVISIBLE);
			}

			up.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("Moyu", "position=======" + position);
					Message msg = handler.obtainMessage();
					msg.arg1 = position;
					msg.what = 1;
					handler.sendMessage(msg);
				}
			});
			down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("Moyu", "position=======" + position);
					Message msg = handler.obtainMessage();
					msg.arg1 = position;
					msg.what = 2;
					handler.sendMessage(msg);
				}
			});
			return convertView;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dimissDialog();
			int position = msg.arg1;
			// tmplist refers to the same list as datalist, so the swaps below change the order
			// that onTitle will upload.
			ArrayList<HashMap<String, String>> tmplist = datalist;
			HashMap<String, String> tmpMap = null;
			if (msg.what == 1 || msg.what == 2) {
				tmpMap = tmplist.get(position);
				Log.i("Moyu", "-----------1--" + tmplist.get(position).get("Name"));
				Log.i("Moyu", "-----------1------" + datalist.get(position).get("Name"));
			}
			switch (msg.what) {
			// For [A, B, C] and an up click on row 2, rows 2 and 1 swap to give [A, C, B].
			case 1:
				/* 上移 */
				HashMap<String, String> prevMap = tmplist.get(position - 1);
				tmplist.set(position, prevMap);
				tmplist.set(position - 1, tmpMap);

				Log.i("Moyu", "-----------2--" + tmplist.get(position).get("Name"));
				Log.i("Moyu", "-----------2------" + datalist.get(position).get("Name"));
				lv.setAdapter(new LvAdapter(SortActivity.this, tmplist));
				break;
			case 2:
				/* 下移 */
				HashMap<String, String> nextMap = tmplist.get(position + 1);
				tmplist.set(position, nextMap);
				tmplist.set(position + 1, tmpMap);
				lv.setAdapter(new LvAdapter(SortActivity.this, tmplist));

				break;
			case 3:
				Toast.makeText(SortActivity.this, "操作失败", Toast.LENGTH_LONG).show();

				break;
			case 5:
				/* 更改部门排序 */
				Toast.makeText(SortActivity.this, "操作成功", Toast.LENGTH_LONG).show();
				// Sets PartActivity's static isAdd flag before closing.
				PartActivity.isAdd = true;
				finish();
				break;
			}

		};
	};
}
