/*
 * Lists case records, either from a folder on external storage or from a server, and lets the user
 * open, upload, delete or create them. Local mode fills the list from file names without their
 * extension; net mode fetches a JSON array on a worker thread, stores it in partlist and sends
 * message 5 to handler, which fills the list on the main thread. isNet tells onItemClick whether a
 * row position indexes partlist or fileNames. Creating a record asks for a type and a name, may
 * start recording through recordOC, and opens YuShenTMActivity for request 1, after which the
 * local list is reloaded.
 */
package com.welrinor.police;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.main.LoginActivity;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;
import com.welrinor.util.UploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class YuShenActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Set true only by a successful server load and reset by getLocal.
	 */
	boolean				isNet	= false;
	OpenOrClose			recordOC= new OpenOrClose();
	ListView			lv		= null;
	boolean				flag	= false;
	/**
	 * Kept in the same order as the local list rows, so a clicked position indexes it directly.
	 */
	String				fileNames[];
	/**
	 * When true, creating a record also opens a recording file next to it.
	 */
	public static Boolean	isRecord = false;

	// Polls every 500 ms while flag is set
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			while (flag) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				new Message();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yushen_main);
		createFolder("预审档案");
		dialog = new MyProDialog(this);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		TextView titletv = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
		TextView titletv2 = (TextView) findViewById(R.id.title_left);
		TextView titletv3 = (TextView) findViewById(R.id.title_right);
		titletv.setText("案件审理");
		titletv2.setText("返回");
		titletv3.setText("新建");

		// Must be set before getLocal below, since the field starts as an empty string.
		toFilePath = Environment.getExternalStorageDirectory()
				.getAbsoluteFile()
				+ File.separator
				+ "预审档案";

		getLocal();
	}

	/**
	 * Creates the folder if needed, then rebuilds the list from its entries; if list() returns
	 * null the old adapter stays.
	 */
	private void getLocal() {
		File file = new File(toFilePath);
		if (!file.exists()) {
			file.mkdir();
		}

		fileNames =file.list();
		if (fileNames != null) {
			String[] strs = new String[fileNames.length];
			for (int i = 0; i < fileNames.length; i++) {
				// Strips everything from the last dot, so "case1.txt" shows as "case1"; each name
				// needs a dot, because lastIndexOf returns -1 otherwise and substring throws.
				strs[i] = fileNames[i].substring(0,fileNames[i].lastIndexOf("."));
			}
			lv.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, strs));
		}
		// Row clicks now index fileNames.
		isNet = false;
	}

	String	fileName;
	/**
	 * The file is sent under a server name made of the current time plus ".html", with the encoded
	 * display name passed separately; the progress dialog shown here is dismissed by handler on
	 * any reply.
	 */
	public void upfile(String path) {
		File file = new File(path);
		fileName = file.getName();
		String name = URLEncoder.encode(file.getName());
		// URLEncoder leaves "." unchanged, so cutting at the last dot of the encoded name still
		// drops the extension.
		name = name.substring(0, name.lastIndexOf("."));
		Log.i("Moyu", "fileName==" + fileName);
		dialog.showDialog();
		UploadManager
				.uploadFile(
						file,
						"http://203.0.113.10:1118/CaseTrial.ashx?Uploadpath="
								+ StaticString.user.getBeLong() + "/"
								+ StaticString.user.getID() + "/&sql=5&Path="
								+ System.currentTimeMillis() + ".html"
								+ "&Belong_Id="
								+ StaticString.user.getBeLong()
								+ "&User_Id="
								+ StaticString.user.getID() + "&Name=" + name,
						handler, 1, 2);
	}

	/**
	 * Both tab buttons get the plain background before the tapped one is highlighted; the local
	 * tab reloads files, any other view loads from the server.
	 */
	public void onType(View v) {

		findViewById(R.id.local).setBackgroundResource(R.drawable.i_bg2);
		findViewById(R.id.net).setBackgroundResource(R.drawable.i_bg2);
		v.setBackgroundResource(R.drawable.cheng);
		if (v.getId() == R.id.local) {
			getLocal();
		} else
			getData();

	}

	/**
	 * Network work runs off the main thread; the result reaches the UI only through handler, with
	 * 5 for a non-empty array and 4 for an empty one or any exception.
	 */
	private void getData() {
		dialog.showDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "2");
					params.put("Belong_Id",
							String.valueOf(StaticString.user.getBeLong()));
					String response = PostToJson.sendPostRequest(
							"http://203.0.113.10:1118/"
									+ getResources().getString(R.string.cases),
							params, "UTF-8");
					JSONArray jarray = new JSONArray(response);
					if (jarray.length() != 0) {
						List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jso = jarray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ID", jso.getString("Id"));
							map.put("UserID", jso.getString("User_Id"));
							map.put("Name", jso.getString("Name"));
							map.put("BelongID", jso.getString("Belong_Id"));
							map.put("Path", jso.getString("Path"));
							list.add(map);
						}
						// partlist is assigned before message 5 is sent, so the handler reads the
						// new list.
						partlist = (ArrayList<HashMap<String, String>>) list;
						handler.sendEmptyMessage(5);
					} else
						handler.sendEmptyMessage(4);

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}).start();

	}

	/**
	 * The left title button closes the screen; the right one starts creating a record whose type
	 * index 0 to 5 is passed on as the "flag" extra.
	 */
	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			AlertDialog.Builder dia = new AlertDialog.Builder(this);
			dia.setItems(new String[] {"询（讯）问笔录", "刑事通用笔录", "行政通用笔录", "行政处罚告知笔录", "交通事故现勘笔录", "刑事现场勘验笔录"}, new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog,final int which) {
							// Copied out because the inner button listener has its own which
							// parameter that hides this one.
							final int flag = which;
							final EditText input = new EditText(YuShenActivity.this);
							AlertDialog.Builder builder = new AlertDialog.Builder(YuShenActivity.this);
							builder.setTitle("为新建档案命名");
							builder.setView(input);
							builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										String inputName = input.getText().toString();
										
										// A name already used by a record file in the folder is
										// rejected with a toast and nothing is started.
										if (!new File(toFilePath + File.separator + inputName+ ImportTxt.fileEndsWith).exists()) {
										
								        if (isRecord) {
								        	// The recording goes in the same folder under the
								        	// record name plus "_录音".
								        	if(recordOC.open(toFilePath, inputName + "_录音")) {
								        	 Toast.makeText(YuShenActivity.this, "开启录音", 3).show();
								        	 Log.i("TAG", "开启录音");
								        	 }
								        	 else {
								        	 Toast.makeText(YuShenActivity.this, "no开启录音", 3).show();
								        	 Log.i("TAG", "no开启录音");
								        	 }
								        	 }
            								Intent intent = new Intent(YuShenActivity.this, YuShenTMActivity.class);
            								Log.i("TAG", "传入的标志"+flag);
            								intent.putExtra("flag", flag);
            								intent.putExtra("name", inputName);
            								startActivityForResult(intent,1);
										}
										else
										Toast.makeText(YuShenActivity.this, "文件已存在，请重新命名",2).show();
									}
								}).setNegativeButton("取消", null).show();
						}
					}).create().show();

			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for request 1 whatever the result code, so a newly saved record appears.
		if(requestCode == 1)
			getLocal();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing flag ends the polling loop in task.
		flag = false;
	}
	/**
	 * mkdir creates only the last level, so the storage root must already exist.
	 */
	public void createFolder(String folderName) {
		File folder = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + File.separator + folderName);
		if (!folder.exists())
			folder.mkdir();
	}

	public void createFile(View view) {
		switch (view.getId()) {
		case R.id.lv:
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("flag", "1");
			startActivity(intent);
			break;
		}
	}

	MyProDialog		dialog;

	private ArrayList<HashMap<String, String>>	partlist;
	/**
	 * Runs on the main thread; the progress dialog is dismissed first for every message code.
	 */
	Handler	handler	= new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dialog.dimissDialog();
			switch (msg.what) {
			case 1:
				Toast.makeText(YuShenActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(YuShenActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Rows show each entry's Name in partlist order, keeping positions aligned for
				// onItemClick.
				String[] strs = new String[partlist.size()];
				for (int i = 0; i < partlist.size(); i++) {
					strs[i] = partlist.get(i).get("Name");
				}
				lv.setAdapter(new ArrayAdapter<String>(YuShenActivity.this,
						android.R.layout.simple_dropdown_item_1line, strs));
				isNet = true;
				break;
			case 4:
				Toast.makeText(YuShenActivity.this, "获取数据为空", 2)
						.show();
				lv.setAdapter(null);
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (isNet) {
			startActivity(new Intent(YuShenActivity.this, LookActivity.class).putExtra(
							"url",
							"http://203.0.113.10:1118/UpLoadHTML/"
									+ partlist.get(position).get("BelongID")
									+ File.separator
									+ partlist.get(position).get("UserID")
									+ File.separator
									+ partlist.get(position).get("Path")));	
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("对档案‘"
					+ fileNames[position]
							.substring(0, fileNames[position].lastIndexOf(".")) + "’进行操作");
			dialog.setItems(new String[] { "打开", "上传", "删除" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// Files with ImportTxt.fileEndsWith open as a file URL in
								// LookActivity; any other file goes to ImportTxt.openFile.
								if (fileNames[position].endsWith(ImportTxt.fileEndsWith)) {
									fileNames[position]
											.replace(ImportTxt.fileEndsWith, ".html");
									Intent intent = new Intent(
											YuShenActivity.this,
											LookActivity.class);
									intent.putExtra("url", "file://"+ toFilePath + File.separator
												+ fileNames[position]);
									startActivity(intent);
								} else {
									ImportTxt.openFile(YuShenActivity.this,
											new File(toFilePath
													+ File.separator
													+ fileNames[position]));
								}
								break;
							case 1:
								upfile(toFilePath + File.separator
										+ fileNames[position]);
								break;
							case 2:
								Toast.makeText(YuShenActivity.this, "删除",
										3).show();
								new AlertDialog.Builder(YuShenActivity.this).setMessage(
										"确定删除吗?").setPositiveButton("确定",new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																// Runs only after the second confirmation; deleting
																// a missing file is skipped.
																File file = new File(
																		toFilePath
																				+ File.separator
																				+ fileNames[position]);
																if (file.exists())
																	file.delete();
																// Reloading rebuilds both the rows and fileNames so
																// later positions still match.
																handlerList.post(new Runnable() {
																	
																	@Override
																	public void run() {
																		getLocal();																		
																	}
																});
															}
														}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {

															}
														}).create().show();
								break;
							}
						}
					}).create().show();
		}
	}
	
	Handler handlerList = new Handler();
	TextView		tvTipList	= null;
	InputStream is = null;
	FileOutputStream fos = null;
	String					toFilePath	= "";

	
    /**
     * Returns without copying when the source is missing, not a plain file or unreadable, or when
     * the target exists and rewrite is false; otherwise it creates the parent folders, deletes any
     * old target and copies in 1024-byte chunks. The loop stops when read returns -1 at end of
     * stream, and both streams are closed by try-with-resources.
     */
    public static void copyfile(String fromFile1,String toFile1,Boolean rewrite ) throws IOException{
    	
        File fromFile = new File(fromFile1);
        File toFile = new File(toFile1);
            if(!fromFile.exists()||!fromFile.isFile()||!fromFile.canRead()){
                return;
            }
            if(!toFile.getParentFile().exists()){
                toFile.getParentFile().mkdirs();
            }
            if(toFile.exists()&&rewrite){
                toFile.delete();
            }else if(toFile.exists()){
                return;
            }
              
        
            try(FileInputStream fosfrom = new FileInputStream(fromFile);  
            FileOutputStream fosto = new FileOutputStream(toFile)){  
              
                byte[] bt = new byte[1024];  
                int c;  
                while((c=fosfrom.read(bt))>0){  
                    fosto.write(bt,0,c);  
                }
            }
    }
    
}
