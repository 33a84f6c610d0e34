/*
 * Shows one event report form in two modes: creating a new event with camera photos, or viewing an
 * existing event passed in as a "map" extra, which can then be deleted. New photos go from onPhoto
 * through the camera result into addBmp, which records each path and file name. onConfirm uploads
 * every recorded file, and once the handler gets the upload success code, insertData posts the
 * form fields with the joined photo names. Network calls run on background threads and report back
 * only through integer codes to the handler, which updates the UI and dismisses the progress
 * dialog after every code.
 */
package com.welrinor.event;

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

public class EventActivity extends Activity {
	public static List<String> selectList;
	EditText name;
	EditText intro;
	EditText time;
	TextView addr;
	String addrStr;
	TextView addtv;
	MyProDialog dialog;
	MyGridView gv;
	/**
	 * Joins several photo file names into one string field; EventListActivity splits the same
	 * field with the identical literal.
	 */
	final String SEP="_SEPARATOR_";
	/**
	 * Folder on external storage where onPhoto asks the camera to write each picture.
	 */
	public static final String IMAGE_FOLDER = Environment
			.getExternalStorageDirectory().getPath() + "/建筑拍照/";
	String lat;
	String lon;
	/**
	 * Set to true only for the last file in the onConfirm upload loop, so just that upload call
	 * gets true; the handler resets it after success.
	 */
	boolean isend=false;
	ImageLoader imageLoader;
	/**
	 * True for a new report; cleared in view mode so onConfirm only closes the screen.
	 */
	boolean isAdd=true;
	List<HashMap<String, String>> dataList;
	HashMap<String, String> dataMap;
	HashMap<String, String> datamap;
	/**
	 * Every captured file name followed by SEP, e.g. "a.jpg_SEPARATOR_b.jpg_SEPARATOR_" after two
	 * photos; sent as the Photo field by insertData.
	 */
	String namearray="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event);
		((TextView) findViewById(com.welrinor.general38.R.id.title_tv)).setText("事件管理");
		TextView left = (TextView) findViewById(R.id.title_left);
		TextView right = (TextView) findViewById(R.id.title_right);
		right.setText("删除");
		addr = (TextView) findViewById(R.id.addr);
		gv=(MyGridView) findViewById(R.id.gv_ts);
		dialog = new MyProDialog(EventActivity.this);
		name = (EditText) findViewById(R.id.name);
		intro = (EditText) findViewById(R.id.intro);
		time = (EditText) findViewById(R.id.time);// 日期
		imageLoader = new ImageLoader(this);
		pathList=new ArrayList<String>();
		updatepathList=new ArrayList<String>();
		// Extras are present only when opened from the list, so this branch switches the form to
		// read-only view of an existing event.
		if (getIntent().getExtras() != null) {
			HashMap<String, String> m = (HashMap<String, String>) getIntent()
					.getExtras().get("map");
           datamap=m;
			addr.setText(m.get("addr") + "\n(经度:" + m.get("lon") + ",\n纬度 :"
					+ m.get("lat") + ")");
			((Button) findViewById(R.id.btn)).setText("返　回");
			findViewById(R.id.look).setVisibility(View.GONE);
			isAdd=false;
			findViewById(R.id.timeLay).setVisibility(View.VISIBLE);
			findViewById(R.id.tvline).setVisibility(View.VISIBLE);
			
			name.setText(m.get("name"));
			intro.setText(m.get("intro"));
			time.setText(m.get("subdate"));// 上报日期
			// The stored photo field holds server file names, not local paths, so ImgAdapter
			// cannot decode them from disk and loads them from the server. A trailing separator
			// gives no extra entry, because String.split drops trailing empty strings.
			final String[] strs=m.get("photo").split(SEP);
			final List<String> list=new ArrayList<String>();
			for(int i=0;i<strs.length;i++){
				list.add(strs[i]);
				Log.i("Moyus", "strs[i]========="+strs[i]);
			}
			gv.setAdapter(new ImgAdapter(this, list));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
		        	String type = "image/*";
					// Builds the server image URL from the event's owner ids and the URL-encoded
					// file name, then hands it to any app that can view images.
					String urls="http://203.0.113.10:1118/UpLoadImg/"+datamap.get("BelongID")+"/"+datamap.get("UserID")+"/"+URLEncoder.encode(list.get(position));
					
					Intent intents = new Intent("android.intent.action.VIEW");
					intents.setDataAndType(Uri.parse(urls), type);
					startActivity(intents);
				}
			});
		}
	}
	
	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			break;
		case R.id.title_right:
			delete();
			break;
		}
	}

	/**
	 * Asks for confirmation first. On confirm, a worker thread posts sql "4" with the event ID.
	 * Only the exact reply "删除成功" sends code 7, any other reply sends 6, and an exception sends 3.
	 */
	public void delete(){
	   new AlertDialog.Builder(EventActivity.this).setTitle("提示信息").setMessage("确认删除吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	new Thread(new Runnable() {
		    			@Override
		    			public void run() {
		    						Map<String, String> params = new HashMap<String, String>(); 
		    						params.put("sql", "4");
		    						params.put("ID", datamap.get("ID"));
		    						String myurl = "http://203.0.113.10:1118/"+getResources().getString(R.string.event);

		    						try {
		    									String result = PostToJson.sendPostRequest(myurl,
		    											params, "UTF-8");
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
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 取消拍照时没有图片文件
		if (resultCode != RESULT_OK) {
			return;
		}
		// imagePath was set by onPhoto before the camera started, and the camera wrote the picture
		// there, so this only works after an onPhoto call in this activity instance.
		Bitmap bm = BitmapFactory.decodeFile(imagePath);
		imgName = new File(imagePath).getName();
		Bitmap iconBit;
		iconBit = ThumbnailUtils.extractThumbnail(bm, 150, 120);
		lookpath = imagePath;
		addBmp(iconBit, lookpath, imgName);
	}

	/**
	 * Appends the name to namearray and the path to pathList, then rebuilds the grid adapter so
	 * the new picture shows up.
	 */
	public void addBmp(Bitmap bm, String path, String imgname) {
		namearray=namearray+imgname+SEP;
		Log.i("Moyu", "namearray==========="+namearray);
		pathList.add(path);
		updatepathList.add(path);
		gv.setAdapter(new ImgAdapter(EventActivity.this, pathList));
	}
	
	public List<String> pathList;  //上传选择图片地址
	public List<String> updatepathList;  //上传选择图片地址
	/**
	 * Shows each entry either as a local file thumbnail or, when it is not a readable local image,
	 * as an image fetched from the server through imageLoader.
	 */
	public class ImgAdapter extends BaseAdapter{
		LayoutInflater inflater;
		List<String> list;
		Context c;
		public ImgAdapter(Context c,List<String> list){
			inflater = LayoutInflater.from(c);
			this.list=list;
			this.c=c;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Reuses the holder stored in the tag of a recycled cell, so findViewById runs only
			// when a cell is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.img_item, null);
				holder = new ViewHolder();
				
				holder.iv=(ImageView) convertView.findViewById(R.id.img_iv);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Log.i("Moyus", "jj---------------"+position);
			Bitmap bm = BitmapFactory.decodeFile(list.get(position));
			Bitmap iconBit = ThumbnailUtils.extractThumbnail(bm, 120, 150);
			// decodeFile returns null when the entry is not a decodable local file, as with the
			// server names shown in view mode. The URL is then built from datamap, which is set
			// only in view mode.
			if(bm==null){
				String name=URLEncoder.encode(list.get(position));
				String urls="http://203.0.113.10:1118/UpLoadImg/"+datamap.get("BelongID")+"/"+datamap.get("UserID")+"/"+name;
				imageLoader.DisplayImage(urls, holder.iv, 0);
			}else{
				holder.iv.setImageBitmap(iconBit);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Launches the camera with a fresh timestamped target file under IMAGE_FOLDER and creates the
	 * folder first if it is absent. Timestamps have one-second resolution.
	 */
	public void onPhoto(View v) {
			Intent i = new Intent();
			// 每次都生成当前时间的照片
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			imagePath = IMAGE_FOLDER + format.format(new Date()) + ".jpg";
			// 若该文件夹路径不存在,新建文件夹
			File file = new File(IMAGE_FOLDER);
			if (!file.exists()) {
				file.mkdirs();
			}
			File imageFile = new File(imagePath);
			Uri imageUri = Uri.fromFile(imageFile);
			i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(i, 1);
	}
    String lookpath="";
	private String imagePath = "";
	private String imgName="";
	public void onConfirm(View v) {
		if(!isAdd){
			this.finish();
			return;
		}
		if (name.getText().toString().trim().equals("")) {
			Toast.makeText(EventActivity.this, "上报人名称不可为空", Toast.LENGTH_LONG).show();
			return;
		}
		// The address view still holds its prompt text when no location has been set.
		if (addr.getText().toString().contains("点击一键定位")) {
			Toast.makeText(EventActivity.this, "请先点击定位", Toast.LENGTH_LONG).show();
			return;
		}
		
		dialog.showDialog();
		// imgName is non-empty only after at least one camera result. Without photos the record is
		// inserted directly; with photos, insertData waits for the handler's code 8.
		if(!imgName.equals("")){
			final List<String> list = pathList;// 所选照片的地址
			for (int i = 0; i < list.size(); i++) {
				File file = new File(list.get(i));// 本地地址
				// Only the last iteration sees true, e.g. with three paths, indexes 0 and 1 pass
				// false and index 2 passes true.
				if (i == list.size() - 1) {
					isend = true;
				}
				UploadManager.uploadMore(
						file,
						"http://203.0.113.10:1118/"
								+ getResources().getString(R.string.event) + "?Uploadpath="
								+ StaticString.user.getBeLong() + "/"
								+ StaticString.user.getID() + "/" + "&Photo="
								+ URLEncoder.encode(file.getName()) + "&sql=5", handler,
								isend, 8, 9);
			}
		}else{
			insertData();
		}

	}

	/**
	 * Runs on the main thread and turns the worker codes into UI actions: 6/7 delete result, 8/9
	 * upload result, 2 insert success, 3 generic failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "------------msg.what====="+msg.what);
			switch (msg.what) {
			case 6:
				Toast.makeText(EventActivity.this, "删除失败", 2).show();
				break;
			case 7:
				Toast.makeText(EventActivity.this, "删除成功", 2).show();
				// Tells EventListActivity to reload in onResume, so the deleted row disappears.
				StaticString.isRefresh=true;
				finish();
				break;
			case 1:
				name.setText(dataMap.get("Name").trim());
				intro.setText(dataMap.get("RegName").trim());
				break;
			case 8:
				Toast.makeText(EventActivity.this, "上报成功", 2).show();
				// Cleared before inserting so a later onConfirm starts the upload loop fresh.
				isend = false;
				insertData();
				break;
			case 9:
				Toast.makeText(EventActivity.this, "上报失败", 2).show();
				break;
			case 2:
				Toast.makeText(EventActivity.this, "添加成功", 2).show();
				finish();
				startActivity(new Intent(EventActivity.this,EventListActivity.class));
				break;
				
			case 3:
				Toast.makeText(EventActivity.this, "操作失败", 2).show();
				break;
			default:
				break;
			}
			dialog.dimissDialog();
		}
	};

	
	/**
	 * Posts sql "1" with the form fields, the joined photo names and the user's ids. The reply
	 * must parse as an integer: "15" gives code 2, "0" gives 3, and a non-numeric reply throws
	 * NumberFormatException, which is caught and also gives 3.
	 */
	public void insertData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "1");
					params.put("Name", name.getText().toString().trim());
					params.put("Intro", intro.getText().toString().trim());
					params.put("Photo", namearray);
					params.put("User_Id", ""+StaticString.user.getID());
					params.put("Belong_Id", ""+StaticString.user.getBeLong());
					String myurl = "http://203.0.113.10:1118/"
							+ getResources().getString(R.string.event);

					try {
						String result = PostToJson.sendPostRequest(myurl,
								params, "UTF-8");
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
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Caches the cell's image view; getView reads only iv.
	 */
	class ViewHolder {
		ImageView iv;
		TextView title;
		TextView content;
		TextView time;
		ImageLoader imageLoader;
	}
}
