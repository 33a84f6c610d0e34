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

public class ShowVacActivity extends Activity {
	EditText userName, end_address;
	TextView startDate, endDate,state_tv;
	TextView cause;
	EditText reason, start_address,phone;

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
	private EditText cause_qj;
	private Spinner vacaCategory;
	private EditText vacaCon;
	private TextView state_qj;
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
				Toast.makeText(ShowVacActivity.this, (CharSequence) msg.obj,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				Toast.makeText(ShowVacActivity.this, "操作失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:

			}
			dialog.dimissDialog();

		}

	};
	private TextView vaca_start;
	private TextView vaca_end;
	private Spinner VacationCategory;
	QianziDialog qzdialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_layout);
		dialog = new MyProDialog(this);
		datamap = (HashMap<String, String>) getIntent().getExtras().get("map");
		TextView titletv = (TextView) this
				.findViewById(com.welrinor.general38.R.id.title_tv);
		TextView view = (TextView) this.findViewById(R.id.title_left);
		TextView view1 = (TextView) this.findViewById(R.id.title_right);
		titletv.setText("请假审批");
		userName = (EditText) findViewById(R.id.userName);
		vacaCategory = (Spinner) findViewById(R.id.vacaCategory);
		vaca_start = (TextView) findViewById(R.id.vaca_start);
		vaca_end = (TextView) findViewById(R.id.vaca_end);
		cause_qj = (EditText) findViewById(R.id.cause_qj);
		qianZi = (ImageView) findViewById(R.id.qianZi_qj);
		vacaCon = (EditText) findViewById(R.id.vacaCon);
   
		state_qj = (TextView) findViewById(R.id.state_qj);

		SetSpinner.setSpinnerAdpter(vacaCategory, strVacaCato, this);
		HashMap<String, String> map = (HashMap<String, String>) getIntent()
				.getExtras().get("map");
		vacaCategory.setSelection(Integer.parseInt(map.get("VacType")));
		vaca_start.setText(map.get("StartDate"));
		vaca_end.setText(map.get("EndDate"));
		vacaCon.setText(map.get("Reason"));
		userName.setText(map.get("UserName"));
		state_qj.setText(map.get("State"));
		cause_qj.setText(datamap
				.get("Cause"));
		// Already decided: show the result area instead of the approval buttons
		if (!map.get("State").equals("未审批")) {
			findViewById(R.id.lay2).setVisibility(View.VISIBLE);
			findViewById(R.id.lay).setVisibility(View.GONE);
		} 
		ImageLoader load = new ImageLoader(this);
		String urls = "http://203.0.113.10:1118/UpLoadImg/"
				+ datamap.get("BelongID") + "/" + datamap.get("ApproverID")
				+ "/" + datamap.get("ApproverSX");
		load.DisplayImage(urls, qianZi, 0);
	}

	public void onSignWord(View v) {
		qzdialog = new QianziDialog(this, handler, "", "");
		qzdialog.showDialog();
	}

	public void onCancel(View v) {
		finish();
	}

	String strVacaCato[] = new String[] { "事假", "病假", "婚假", "产假", "调休", "其他", };

	
	// Uploads the signature image together with the approval result
	private void upload(String state) {
		File file = new File(imgPath);
		if (!imgPath.equals("")) {
			dialog.showDialog();
			UploadManager.uploadFile(
					file,
					"http://203.0.113.10:1118/"
							+ getResources().getString(R.string.Vacation)
							+ "?Uploadpath="+StaticString.user.getBeLong()+"/"+StaticString.user.getID()+"/&ID=" + datamap.get("ID")
							+ "&ApproverSX=" + file.getName() + "&Cause="
							+ URLEncoder.encode(cause_qj.getText().toString().trim()) + "&State="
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
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示信息")
				.setMessage("确认删除吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						ShowVacActivity.this.dialog.showDialog();
						new Thread(new Runnable() {
							@Override
							public void run() {
								Map<String, String> params = new HashMap<String, String>();
								params.put("sql", "4");//删除

								params.put("ID",datamap.get("ID"));
								String url = "http://203.0.113.10:1118/"
										+ ShowVacActivity.this.getResources()
												.getString(R.string.Vacation);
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

	}// 删除方法

	Handler handlerAdd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "------------" + msg.what);
			ShowVacActivity.this.dialog.dimissDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(ShowVacActivity.this, "上传失败", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(ShowVacActivity.this, "审批成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 2:
				Toast.makeText(ShowVacActivity.this, "审批失败", Toast.LENGTH_LONG).show();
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
					params.put("Cause", "");
					params.put("State", state);
					params.put("ApproverID", StaticString.user.getID()+"");
					String url = "http://203.0.113.10:1118/"
							+ ShowVacActivity.this.getResources().getString(
									R.string.Vacation);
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
