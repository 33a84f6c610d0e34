/*
 * Serves both to create a build report and to view or delete an existing one. A "map" extra from
 * BuildActivity switches to view mode: fields are filled from the map, saved photo names are shown
 * from the server, and confirm just closes. In add mode, onPhoto starts the camera,
 * onActivityResult passes the photo to addBmp, and addBmp collects local paths plus a
 * separator-joined name string. onConfirm uploads each file, and the upload success code leads the
 * handler to call insertData, which posts the text fields and the name string. Background work
 * reports back through handler by what code, and the progress dialog is dismissed after every
 * message.
 */
package com.welrinor.buildreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ImageLoader;
import com.welrinor.util.MyGridView;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.R;
import com.welrinor.util.StaticString;
import com.welrinor.util.UploadManager;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
	MyGridView gv;
	TextView addtv;
	MyProDialog dialog;

	/**
	 * Must match the separator BuildActivity splits on, since names are joined here and split
	 * there.
	 */
	final String SEP = "_SEPARATOR_";
	EditText name, intro, time;
	/**
	 * Passed to each uploadMore call; it becomes true just before the last file's call.
	 */
	boolean isend = false;// 是否是最后一张上传
	boolean isAdd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		TextView title = (TextView) findViewById(com.welrinor.general38.R.id.title_tv);
		TextView left = (TextView) findViewById(R.id.title_left);
		TextView delete = (TextView) findViewById(R.id.title_right);
		title.setText("建筑上报");
		delete.setText("删除");
		gv = (MyGridView) findViewById(R.id.gv_ts);
		dialog = new MyProDialog(this);
		name = (EditText) findViewById(R.id.name);
		intro = (EditText) findViewById(R.id.intro);
		time = (EditText) findViewById(R.id.time);
		imageLoader = new ImageLoader(this);
		pathList = new ArrayList<String>();
		updatepathList = new ArrayList<String>();
		// The presence of extras alone selects view mode.
		if (getIntent().getExtras() != null) {
			final HashMap<String, String> map = (HashMap<String, String>) getIntent()
					.getExtras().get("map");
			datamap = map;
			Button btn = (Button) findViewById(R.id.btn);
			btn.setText("返　回");
			findViewById(R.id.look).setVisibility(View.GONE);
			isAdd = false;
			findViewById(R.id.timeLay).setVisibility(View.VISIBLE);
			findViewById(R.id.tvline).setVisibility(View.VISIBLE);
			name.setText(map.get("name"));
			intro.setText(map.get("intro"));
			time.setText(map.get("subdate"));
			// Each stored name becomes a grid item; ImgAdapter cannot decode a bare name as a
			// local file, so it loads that image from the server instead.
			String[] strs = map.get("photo").split(SEP);
			final List<String> list = new ArrayList<String>();
			for (int i = 0; i < strs.length; i++) {
				list.add(strs[i]);
				Log.i("Moyus", "strs[i]=========" + strs[i]);
			}
			gv.setAdapter(new ImgAdapter(this, list));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					String type = "image/*";
					// Uses the same server path pattern as ImgAdapter: the record's BelongID,
					// UserID and the URL-encoded file name.
					String urls = "http://203.0.113.10:1118/UpLoadImg/"+datamap.get("BelongID")+"/"+datamap.get("UserID")+"/" + URLEncoder.encode(list.get(position));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(urls), type);
					startActivity(intent);
				}
			});
		}
	}

	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			delete();
			break;
		}
	}

	/**
	 * After confirmation a worker thread posts the record ID. An exact "删除成功" reply sends 7, any
	 * other reply sends 6, and an exception sends 3. Code 7 sets StaticString.isRefresh so
	 * BuildActivity reloads on resume, then closes this screen.
	 */
	public void delete() {
		new AlertDialog.Builder(this).setTitle("提示信息").setMessage("确认删除吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						new Thread(new Runnable() {
							public void run() {
								Map<String,String> params = new HashMap<String,String>();
				        		params.put("sql", "4");// 执行判断删除sql语句
				        		params.put("ID", datamap.get("ID"));
								String url = "http://203.0.113.10:1118/"+ getResources().getString(R.string.build);
								try {
									String result = PostToJson.sendPostRequest(url, params,"UTF-8");
									if(result.equals("删除成功")){
										handler.sendEmptyMessage(7);
									}else{
										handler.sendEmptyMessage(6);
									}
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(3);
								}
							}
						}).start();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	List<HashMap<String, String>> dataList;
	HashMap<String, String> dataMap;
	HashMap<String, String> datamap;
	/**
	 * Each photo name is followed by SEP, so two photos give "a.jpg_SEPARATOR_b.jpg_SEPARATOR_";
	 * sent as the Photo field by insertData.
	 */
	String namearray = "";
	public static List<String> selectList;
	public List<String> pathList;
	public List<String> updatepathList;
	ImageLoader imageLoader;
	String imagePath = "";
	String lookpath = "";
	/**
	 * Camera output folder on external storage; onPhoto creates it when absent.
	 */
	public static final String IMAGE_FOLDER = Environment
			.getExternalStorageDirectory().getPath() + "/建筑拍照/";
	String imgName = "";

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "------------msg.what=====" + msg.what);
			switch (msg.what) {
			case 1:
				name.setText(dataMap.get("Name").trim());
				intro.setText(dataMap.get("RegName").trim());
				break;
			case 2:
				Toast.makeText(MainActivity.this, "添加成功", 2)
						.show();
				finish();
				startActivity(new Intent(MainActivity.this, BuildActivity.class));
				break;
			case 3:
				Toast.makeText(MainActivity.this, "操作失败", 2)
						.show();
				break;
			case 6:
				Toast.makeText(MainActivity.this, "删除失败", 2)
						.show();
				break;
			case 7:
				Toast.makeText(MainActivity.this, "删除成功", 2)
						.show();
				StaticString.isRefresh=true;
				finish();
				break;
			case 8:
				// Code 8 is the success code given to UploadManager.uploadMore, and the record is
				// inserted from here.
				Toast.makeText(MainActivity.this, "上报成功", 2)
						.show();
				isend = false;
				insertData();
				break;
			case 9:
				Toast.makeText(MainActivity.this, "上报失败", 2)
						.show();
				break;
			}
			dialog.dimissDialog();
		}
	};

	/**
	 * The camera writes to the imagePath set in onPhoto; on cancel nothing is added. requestCode
	 * is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 取消拍照时不添加图片
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		imgName = new File(imagePath).getName();
		// Scales and crops to 150x120; the bitmap is passed on, but addBmp does not keep it.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, 150, 120);
		lookpath = imagePath;
		addBmp(bitmap, lookpath, imgName);
	}

	public void addBmp(Bitmap bm, String path, String imgname) {
		// Appends the name and separator and stores the path; the grid gets a new adapter over
		// pathList, which decodes files itself.
		namearray += (imgname + SEP);
		Log.i("Moyu", "namearray===========" + namearray);
		pathList.add(path);
		updatepathList.add(path);
		gv.setAdapter(new ImgAdapter(this, pathList));
	}

	public void onPhoto(View v) {
		Intent intent = new Intent();
		// Names are second-resolution timestamps, so two photos in the same second share one file
		// path.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String name = format.format(new Date());
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		imagePath = IMAGE_FOLDER + name + ".jpg";
		File f = new File(IMAGE_FOLDER);
		if (!f.exists()) {
			f.mkdirs();
		}
		File file = new File(imagePath);
		Uri uri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}

	/**
	 * In view mode this only closes. In add mode a name is required. A non-empty imgName means at
	 * least one photo was taken, and each path is uploaded with 8 and 9 as the success and failure
	 * codes. With no photos the record is inserted directly.
	 */
	public void onConfirm(View v) {
		if (!isAdd) {
			finish();
			return;
		}
		if (name.getText().toString().trim().equals("")) {
			Toast.makeText(this, "上报人名称不可为空", Toast.LENGTH_LONG).show();
			return;
		}
		dialog.showDialog();
		if (!imgName.equals("")) {
			List<String> list = pathList;
			for (int i = 0; i < list.size(); i++) {
				File file = new File(list.get(i));
				// Only the last index sets isend.
				if (i == list.size() - 1) {
					isend = true;
				}
				UploadManager.uploadMore(file,
								"http://203.0.113.10:1118/"+ getResources().getString(R.string.build)+"?Uploadpath="+StaticString.user.getBeLong()+"/"+StaticString.user.getID()+"/&Photo="+URLEncoder.encode(file.getName())+"&sql=5",handler, isend,8, 9);
			}
		} else {
			insertData();
		}
	}

	/**
	 * The reply is parsed as an integer: greater than 0 sends 2, which closes and opens a new
	 * BuildActivity. Zero or less sends 3, and a non-numeric reply throws and also sends 3.
	 */
	public void insertData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "1");//sql语句执行标识
	        		params.put("Name", name.getText().toString().trim());
	        		params.put("Intro",intro.getText().toString().trim());
	        		params.put("Photo",namearray);
	        		params.put("User_Id", StaticString.user.getID()+"");
	        		params.put("Belong_Id", StaticString.user.getBeLong()+"");
					String url = "http://203.0.113.10:1118/"+ getResources().getString(R.string.build);
					String result = PostToJson.sendPostRequest(url, params,"UTF-8");
					Log.i("TAG", "添加的用户id" + result);
					if (Integer.parseInt(result) > 0) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	public class ImgAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<String> list;
		Context c;

		public ImgAdapter(Context c, List<String> list) {
			inflater = LayoutInflater.from(c);
			this.list = list;
			this.c = c;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse their ViewHolder. A path that decodes as a local file shows a
		 * 120x150 thumbnail, and a null result, such as a bare saved name, loads the image from
		 * the server instead.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Log.i("Moyus", "jj---------------" + position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.img_item, null);

				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.img_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Bitmap bm = BitmapFactory.decodeFile(list.get(position));
			bm = ThumbnailUtils.extractThumbnail(bm, 120, 150);
			if (bm == null) {
				String name = URLEncoder.encode(list.get(position));
				String urls = "http://203.0.113.10:1118/UpLoadImg/"+datamap.get("BelongID")+"/"+datamap.get("UserID")+"/"+name;
				imageLoader.DisplayImage(urls, holder.iv, 0);
			} else {
				holder.iv.setImageBitmap(bm);
			}
			return convertView;
		}

	}

	/**
	 * Holds the image view found when a row is inflated, so recycled rows skip the lookup.
	 */
	class ViewHolder {
		TextView content, title;
		ImageLoader imageLoader;
		ImageView iv;
		TextView time;
	}
}
