package com.welrinor.show;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.qianzi.QianziDialog;
import com.welrinor.util.ImageLoader;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.R;
import com.welrinor.util.SetSpinner;
import com.welrinor.util.StaticString;
import com.welrinor.util.UploadManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ShowTraActivity extends Activity {
	EditText userName, phone, end_address;
	TextView startDate, endDate, state_tv;
	EditText reason, start_address, cause;
	private Spinner travelCategory;
	private ImageView qianZi;
	private HashMap<String, String> datamap;
	private String imgPath = "";
	private String state = "";
	private String cause_str = "";
	private String TableName = "9";
	private String strIDs = "";
	private Button shenpi_y;
	private Button shenpi_n;
	MyProDialog dialog;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what);
			switch (msg.what) {
			case 6:
				qzdialog.dismissDialog();
				Bitmap bmp = (Bitmap) msg.obj;
				Bundle bundle = msg.getData();
				imgPath = bundle.getString("path");
				Log.i("Moyu", "获取的path+++++++" + imgPath);
				qianZi.setImageBitmap(bmp);
				break;
			case 2:
				Toast.makeText(ShowTraActivity.this, (CharSequence) msg.obj,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				Toast.makeText(ShowTraActivity.this, "操作失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:

			}
			dialog.dimissDialog();

		}

	};
	QianziDialog qzdialog = null;

	public void onSignWord(View v) {
		qzdialog = new QianziDialog(this, handler, "", "");
		qzdialog.showDialog();
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chailv_layout);
		dialog = new MyProDialog(this);
		datamap = (HashMap<String, String>) getIntent().getExtras().get("map");
		TextView titletv = (TextView) this
				.findViewById(com.welrinor.general38.R.id.title_tv);
		TextView view = (TextView) this.findViewById(R.id.title_left);
		TextView view1 = (TextView) this.findViewById(R.id.title_right);
		titletv.setText("差旅审批");
		shenpi_y = (Button) this.findViewById(R.id.shenpi_y);
		shenpi_n = (Button) this.findViewById(R.id.shenpi_n);
		userName = (EditText) findViewById(R.id.userName);
		phone = (EditText) findViewById(R.id.phone);
		startDate = (TextView) findViewById(R.id.startDate);
		reason = (EditText) findViewById(R.id.reason);
		endDate = (TextView) findViewById(R.id.endDate);
		travelCategory = (Spinner) findViewById(R.id.travelCategory);// 交通工具
		start_address = (EditText) findViewById(R.id.start_address);
		end_address = (EditText) findViewById(R.id.end_address);
		qianZi = (ImageView) findViewById(R.id.qianzi_cl);
		cause = (EditText) findViewById(R.id.cause);
		state_tv = (TextView) findViewById(R.id.state);

		
		Log.i("TAG", "--------1----" + datamap.get("Name"));
		Log.i("Moyus", "-------2-----" + datamap.get("Name"));
		Log.i("Moyu", "-------3-----" + datamap.get("Name"));
		Log.i("Moyu", "--------4----" + datamap.get("Name"));
		
		userName.setText(datamap.get("Name"));
		phone.setText(datamap.get("Phone"));
		startDate.setText(datamap.get("StartDate"));
		endDate.setText(datamap.get("EndDate"));
		start_address.setText(datamap.get("StartAddress"));
		end_address.setText(datamap.get("EndAddress"));
		reason.setText(datamap.get("Reason"));
		cause.setText(datamap.get("Cause"));
  
  
		state_tv.setText(datamap.get("State"));
		
		ImageLoader load = new ImageLoader(this);
		String urls = "http://203.0.113.10:1118/UpLoadImg/"
				+ datamap.get("BelongID") + "/" + datamap.get("ApproverID")
				+ "/" + datamap.get("ApproverSX");
		load.DisplayImage(urls, qianZi, 0);

		SetSpinner.setSpinnerAdpter(travelCategory, new String[] { "火车", "汽车",
				"飞机", "自驾", }, this);
		travelCategory.setSelection(Integer.parseInt(datamap.get("Traffic")));

		HashMap<String, String> map = (HashMap<String, String>) getIntent()
				.getExtras().get("map");

		// Already decided: show the result area instead of the approval buttons
		if (!map.get("State").equals("未审批")) {
			findViewById(R.id.lay2).setVisibility(View.VISIBLE);
			findViewById(R.id.lay).setVisibility(View.GONE);
		} 

	}

	public void onTitle(View v) {
		switch (v.getId()) {
		default:
			return;
		}
	}

	// Uploads the signature image together with the approval result
	private void upload(String state) {
		File file = new File(imgPath);
		if (!imgPath.equals("")) {
			dialog.showDialog();
			UploadManager.uploadFile(
					file,
					"http://203.0.113.10:1118/"
							+ getResources().getString(R.string.Travel)
							+ "?Uploadpath="+StaticString.user.getBeLong()+"/"+StaticString.user.getID()+"/&ID=" + datamap.get("ID")
							+ "&ApproverSX=" + file.getName() + "&Cause="
							+ URLEncoder.encode(cause.getText().toString().trim()) + "&State="
							+ state+"&ApproverID="+StaticString.user.getID()+"&sql=5", handlerAdd);
		} else {
			Toast.makeText(this, "请先签字", Toast.LENGTH_SHORT).show();
		}
	}
	public void onAgree(View v) {
		upload("1");
	}

	public void onRefuse(View v) {
		upload("2");
	}
	
	public void onDel(View v) {
		delete();
	}

	public void delete() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示信息").setMessage("确认删除吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						ShowTraActivity.this.dialog.showDialog();
						new Thread(new Runnable() {

							@Override

							public void run() {
								Map<String, String> params = new HashMap<String, String>();
								params.put("sql", "4"); 
								params.put("ID",datamap.get("ID"));
								String url = "http://203.0.113.10:1118/"
										+ ShowTraActivity.this.getResources()
												.getString(R.string.Travel);
								try {
									if (PostToJson.sendPostRequest(url, params,
											"UTF-8").equals("删除成功")) {
										handler.sendMessage(handler.obtainMessage(2, "删除成功"));
									} else
										handler.sendEmptyMessage(3);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(3);
								}
							}
						}).start();
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();

	}

	Handler handlerAdd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "------------" + msg.what);
			ShowTraActivity.this.dialog.dimissDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(ShowTraActivity.this, "上传失败", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(ShowTraActivity.this, "审批成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 2:
				Toast.makeText(ShowTraActivity.this, "审批失败", Toast.LENGTH_LONG).show();
				break;
			default:

			}
		}
	};

	public void edit(final String state) {
		dialog.showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "5");
					
					params.put("ID", datamap.get("ID"));
					params.put("ApproverSX", "");
					params.put("Cause", cause.getText().toString().trim());
					params.put("State", state);
					params.put("ApproverID", StaticString.user.getID()+"");
					String url = "http://203.0.113.10:1118/"
							+ ShowTraActivity.this.getResources().getString(
									R.string.Travel);
					String result = PostToJson.sendPostRequest(url, params,
							"UTF-8");
					if (result.equals("更新成功")) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = result;
						handler.sendMessage(msg);
					} else{
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

}
