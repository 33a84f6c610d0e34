/*
 * Lists documents submitted for review and lets the user filter them by review state. Each
 * document can be opened as downloaded page images, as a generated PDF, or as an exported PDF.
 * Every network step runs on a new background thread and reports back to the handler with an
 * integer message code, so list refreshes, toasts and navigation all happen on the main thread.
 * getData fills partlist, which the adapter, open and the handler all index by list position. open
 * downloads the numbered PNG pages of a document into IMAGE_FOLDER before showing them or passing
 * them to CreatPDF.
 */
package com.welrinor.general38;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornevel.CheckActivity;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.StaticString;
import com.welrinor.util.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FileActivity extends Activity {
	ListView lv;
	private ArrayList<HashMap<String, String>> partlist;
	MyProDialog dialog;
	/**
	 * Public and static so another screen can set it; onResume reloads the unfiltered list once
	 * when it is true and then clears it.
	 */
	public static boolean isComplete = false;// 批阅完成回调
	/**
	 * Shared folder on external storage for page images and generated PDFs; saveUrlFile creates it
	 * when it is missing, and cases 7 and 8 rebuild each PDF path as this folder + filename +
	 * ".pdf".
	 */
	public static final String IMAGE_FOLDER = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "管理之星/temp/";

	/**
	 * Runs on the main thread and turns each code from the worker threads into a UI action: 1 only
	 * hides the sTv hint, 2, 3 and 9 show toasts, 4 clears the list, 5 binds partlist, 6 opens the
	 * page viewer, 7 opens a PDF and 8 offers it for export.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Code 1 comes from the ten-second timer in onCreate, which can fire while a load is
			// still running, so it must not close the progress dialog; every other code ends a
			// background task.
			if (msg.what != 1)// 1 只隐藏提示文字，不关加载框
				dialog.dimissDialog();
			switch (msg.what) {
			case 1:// 上传成功
				findViewById(R.id.sTv).setVisibility(View.GONE);
				break;
			case 2:
				Toast.makeText(FileActivity.this, "审批失败", 2)
						.show();
				break;
			case 3:
				Toast.makeText(FileActivity.this, "审批成功", 2)
						.show();
				break;
			case 4:// 获取数据为空
				Toast.makeText(FileActivity.this, "获取数据为空",
						2).show();
				// Clears rows from an earlier load, so a filter that matches nothing or a failed
				// request leaves no stale rows for open to index.
				lv.setAdapter(null);
				break;
			case 5:// 获取数据成功
				lv.setAdapter(new LvAdapter(FileActivity.this, partlist));
				break;
			case 6:// 以图片方式打开
				Log.i("TAG", "------------size-----"
						+ ((String[]) msg.obj).length);
				// Copies the page paths sent by open; entry k is page k+1, e.g. three pages give
				// .../name_1.png, .../name_2.png and .../name_3.png.
				String[] imagePaths = new String[((String[]) msg.obj).length];
				for (int i = 0; i < imagePaths.length; i++) {
					imagePaths[i] = ((String[]) msg.obj)[i];
					Log.i("TAG", "------------i-----" + i);
				}
				boolean falg = false;
				// msg.arg1 is the list position chosen in open; State "1" tells CheckActivity the
				// document is already reviewed, and any other value opens it for review.
				if (partlist.get(msg.arg1).get("State").equals("1")) {
					falg = true;// 已批阅
				} else {
					falg = false; // 待批阅
				}
				Intent intent = new Intent(FileActivity.this,
						CheckActivity.class);
				intent.putExtra("imgarray", imagePaths);
				intent.putExtra("isCheck", falg);
				intent.putExtra("ID", partlist.get(msg.arg1).get("ID"));
				intent.putExtra("UserID", partlist.get(msg.arg1).get("UserID"));
				startActivity(intent);
				break;
			case 7:
				Toast.makeText(FileActivity.this, "操作成功", Toast.LENGTH_LONG)
						.show();
				try {
					// msg.obj is the DocName prefix passed to createPDF after
					// setPdfPath(IMAGE_FOLDER), so for "plan.doc" this path is IMAGE_FOLDER +
					// "plan.pdf".
					String path = IMAGE_FOLDER + (String) msg.obj + ".pdf";
					Intent i = new Intent("android.intent.action.VIEW");
					i.setDataAndType(Uri.fromFile(new File(path)),
							"application/pdf");
					startActivity(i);
				} catch (Exception e) {
					Toast.makeText(FileActivity.this, "没有找到合适的程序打开",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case 8:
				exportView(IMAGE_FOLDER + (String) msg.obj + ".pdf");
				break;
			case 9:
				Toast.makeText(FileActivity.this, "操作失败", 2).show();
				break;
			}
		}
	};

	/**
	 * Shows the PDF path with an open button and a back button; path is final so the click
	 * listener can reuse it, and opening works the same way as in case 7.
	 */
	public void exportView(final String path) {
		AlertDialog builder = new AlertDialog.Builder(FileActivity.this)
				.setTitle("文件保存路径为")
				.setMessage(
						path
								+ "\n"
								+ "(请确保您的手机上装有pdf阅读器,否则将不能打开)")
				.setPositiveButton("打开", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent i = new Intent("android.intent.action.VIEW");
							i.setDataAndType(Uri.fromFile(new File(path)),
									"application/pdf");
							startActivity(i);
						} catch (Exception e) {
							Toast.makeText(FileActivity.this, "没有找到合适的程序打开",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				}).setNegativeButton("返回", null).create();
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isComplete) {
			getData(-1);
			isComplete = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part);
		dialog = new MyProDialog(this);
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView titletv2 = (TextView) findViewById(R.id.title_left);
		TextView titletv3 = (TextView) findViewById(R.id.title_right);

		titletv.setText("文件审批");
		titletv2.setText("返回");
		titletv3.setText("检索");
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				open(position);
			}

		});
		// Shows the sTv hint, and code 1 hides it after 10000 ms; the one-shot Timer cancels
		// itself after firing so its thread ends.
		findViewById(R.id.sTv).setVisibility(View.VISIBLE);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				timer.cancel();

			}
		}, 10000);
		// -1 means the first load sends no State filter.
		getData(-1);
	}

	// 下载文件到本地
	public void saveUrlFile(String fileUrl, File fileSave) throws Exception {
		// Streams the HTTP response body in 10240-byte chunks into fileSave, replacing any
		// existing file; connection and write exceptions reach the caller, which counts them as a
		// failed page.
		if (!new File(IMAGE_FOLDER).exists()) {
			new File(IMAGE_FOLDER).mkdirs();
		}
		URL url = new URL(fileUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		InputStream inStream = conn.getInputStream();
		if (inStream != null) {
			FileOutputStream fs = new FileOutputStream(fileSave);

			int byteread = 0;

			byte[] buffer = new byte[10240];
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			fs.flush();
			fs.close();
			inStream.close();
			conn.disconnect();
		}
	}

	public void open(final int position) {// 未审批的直接以图片打开；已审批的可选择图片打开、生成PDF打开或导出到文件夹
		// State "0" skips the chooser and always downloads the pages for image viewing; every
		// other State gets the three-way chooser.
		if (partlist.get(position).get("State").equals("0")) {
			dialog.showDialog();

			new Thread(new Runnable() {

				@Override
				public void run() {
					String docname = partlist.get(position).get("DocName");
					// Keeps DocName up to its first dot, e.g. "plan.v2.doc" gives "plan"; DocName
					// must contain a dot or substring throws.
					final String filename = docname.substring(0,
							docname.indexOf("."));
					Log.i("Moyu", "filename======" + filename);
					int count = Integer.parseInt(partlist.get(position).get(
							"PngCount"));
					final String[] strItem = new String[count];

					// Pages are numbered 1 to PngCount. The server path is
					// BeLong/UserID/encoded-prefix_i.png, while the local file keeps the unencoded
					// name. Page i is stored in strItem[i - 1].
					for (int i = 1; i <= count; i++) {
						String name = filename + "_" + i + ".png";
						String url = "http://203.0.113.10:1118/UpLoadWord/"
								+ StaticString.user.getBeLong() + "/"
								+ partlist.get(position).get("UserID")
								+ File.separator + URLEncoder.encode(filename)
								+ "_" + i + ".png";
						try {
							saveUrlFile(
									url,
									new File(IMAGE_FOLDER + name));
						} catch (Exception e) {
							e.printStackTrace();
							// Stops at the first failed page; code 9 closes the dialog and shows a
							// failure toast, and no code 6 follows.
							handler.sendEmptyMessage(9);
							return;
						}
						strItem[i - 1] = IMAGE_FOLDER + name;
					}
					Message msg = new Message();
					msg.what = 6;
					msg.obj = strItem;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}).start();

		} else {
			new AlertDialog.Builder(this)
					.setItems(new String[] { "图片打开", "文件打开", "导出到文件夹" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										final int which) {
									String docname = partlist.get(position)
											.get("DocName");
									final String filename = docname.substring(0,
											docname.indexOf("."));
									Log.i("Moyu", "filename======" + filename);
									final int count = Integer
											.parseInt(partlist.get(position)
													.get("PngCount"));
									final String[] strItem = new String[count];
									// Qualified with FileActivity.this because the listener's
									// dialog parameter hides the field.
									FileActivity.this.dialog.showDialog();
									new Thread(new Runnable() {

										@Override
										public void run() {
											for (int i = 1; i <= count; i++) {
												String name = filename + "_"
														+ i + ".png";
												String url = "http://203.0.113.10:1118/UpLoadWord/"
														+ StaticString.user
																.getBeLong()
														+ "/"
														+ partlist
																.get(position)
																.get("UserID")
														+ File.separator
														+ URLEncoder
																.encode(filename)
														+ "_" + i + ".png";
												try {
													saveUrlFile(
															url,
															new File(
																	IMAGE_FOLDER
																			+ name));
												} catch (Exception e) {
													e.printStackTrace();
													handler.sendEmptyMessage(9);
													return;
												}
												strItem[i - 1] = IMAGE_FOLDER
														+ name;
											}
											// which is the chooser index: 0 shows the images, 1
											// builds and opens a PDF, and 2 builds a PDF and
											// offers the export dialog.
											if (which == 0) {
												Message msg = new Message();
												msg.what = 6;
												msg.obj = strItem;
												msg.arg1 = position;
												handler.sendMessage(msg);
											} else if (which == 1) {
												CreatPDF mCreatPDF = new CreatPDF();
												mCreatPDF
														.setPdfPath(IMAGE_FOLDER);
												// If createPDF returns false, code 9 is sent and the
												// thread ends before any open or export message.
												if (!mCreatPDF.createPDF(strItem,
														filename)) {
													handler.sendEmptyMessage(9);
													return;
												}

												Message msg = new Message();
												msg.what = 7;
												msg.obj = filename;
												handler.sendMessage(msg);
											} else {
												CreatPDF mCreatPDF = new CreatPDF();
												mCreatPDF
														.setPdfPath(IMAGE_FOLDER);
												if (!mCreatPDF.createPDF(strItem,
														filename)) {
													handler.sendEmptyMessage(9);
													return;
												}

												Message msg = new Message();
												msg.what = 8;
												msg.obj = filename;
												handler.sendMessage(msg);
											}
										}
									}).start();
								}

							}).create().show();
		}
	}

	/**
	 * Left title view closes the screen; right offers a state filter whose index goes straight
	 * into getData as State, 0 for unreviewed and 1 for reviewed.
	 */
	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			new AlertDialog.Builder(this)
					.setItems(new String[] { "未审批", "已审批" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getData(which);
								}

							}).create().show();
			break;
		}
	}

	// 上传文件
	public void updoc(String path) {
		// Uploads the file through UploadManager with query parameters sql=5, the user's BeLong
		// and ID, State=0 and the URL-encoded file name. The handler and codes 1 and 2 are handed
		// over with it, and the file name is kept in docName.
		File file = new File(path);
		docName = file.getName();
		UploadManager
				.uploadFile(
						file,
						"http://203.0.113.10:1118/UpLoadFile.ashx?Uploadpath="
								+ StaticString.user.getBeLong()
								+ "/"
								+ StaticString.user.getID()
								+ "/&sql=5&BelongID="
								+ StaticString.user.getBeLong()
								+ "&UserID="
								+ StaticString.user.getID()
								+ "&State=0&DocName="
								+ URLEncoder.encode(file.getName()),
						handler, 1, 2);
	}

	String docName = "";

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled; its extras must carry a "path" string,
		// and that file is uploaded.
		if (requestCode == 1 && resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();
			String path = bundle.getString("path");
			updoc(path);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 获取数据
	private void getData(final int state) {
		dialog.showDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "2");
					params.put("BelongID",
							StaticString.user.getBeLong() + "");
					// -1 sends no State parameter, so every state is returned; 0 or 1 filters the
					// list.
					if (state != -1) {
						params.put("State", state + "");
					}
					String str = PostToJson.sendPostRequest(
							"http://203.0.113.10:1118/"
									+ getResources().getString(
											R.string.updoc), params, "UTF-8");

					// The body must be a JSON array. A parse error, a network failure, or an
					// object missing any of the nine keys throws, and the catch reports it as code
					// 4, the same as an empty result.
					JSONArray jarray = new JSONArray(str);
					if (jarray.length() != 0) {
						List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jso = jarray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ID", jso.getString("ID"));
							map.put("UserID", jso.getString("UserID"));
							map.put("DocName", jso.getString("DocName"));
							map.put("BelongID", jso.getString("BelongID"));
							map.put("PngCount", jso.getString("PngCount"));
							map.put("SubTime", jso.getString("SubTime"));
							map.put("CheckID", jso.getString("CheckID"));
							map.put("CheckTime", jso.getString("CheckTime"));
							map.put("State", jso.getString("State"));
							list.add(map);
						}

						// partlist is replaced on this worker thread before code 5 is posted, so
						// the handler binds the new list.
						partlist = (ArrayList<HashMap<String, String>>) list;
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				}
			};
		}).start();
	}

	public class LvAdapter extends BaseAdapter {
		Context c;
		List<HashMap<String, String>> list;
		LayoutInflater inflater;

		public LvAdapter(Context c, List<HashMap<String, String>> list) {
			super();
			this.c = c;
			this.list = list;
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			View view = inflater.inflate(R.layout.item_check, null);
			TextView tv = (TextView) view.findViewById(R.id.name_tv);
			TextView tv2 = (TextView) view.findViewById(R.id.info_tv);
			TextView tv3 = (TextView) view.findViewById(R.id.state);
			tv.setText(list.get(position).get("DocName"));
			tv2.setText(list.get(position).get("SubTime"));
			tv3.setText(getState(list.get(position).get("State")));
			return view;
		}
	}

	/**
	 * Only "0" maps to the unreviewed label; every other value reads as reviewed.
	 */
	public String getState(String state) {
		return state.equals("0") ? "未审批" : "已审批";
	}
}
