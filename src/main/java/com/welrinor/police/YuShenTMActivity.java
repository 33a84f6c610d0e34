/*
 * Shows one of several record forms in a WebView, chosen by the "flag" intent extra, and copies
 * bundled raw templates to external storage on a background thread. Page script calls the SetField
 * bridge. The bridge loads javascript: URLs that read form fields and send their values back into
 * other bridge methods, which append to the HtmlCon string. When the last expected value arrives,
 * message 0 goes to prehandler, which writes HtmlCon to a preview file and opens YuShenCon with
 * its path. Split results (anjian, dizhi, names, s) are kept between separate callbacks, so the
 * page must call them in the expected order.
 */
package com.welrinor.police;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.dornevel.WriteView;
import com.welrinor.util.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class YuShenTMActivity extends Activity{
	/**
	 * Chooses the form: values 0 to 5 each load a page in onCreate, and any other value loads
	 * none. Many bridge methods branch on it.
	 */
	private int FLAG=0;
	private WebView webView;
	private String NAME="未命名";
	/**
	 * Labels for the first block of fields; index i matches the page element "muban"+i and the map
	 * key i. Empty labels are padding that insertTxt and insertMap skip. It is set only for FLAG 0
	 * to 3 and stays null otherwise.
	 */
	String[] txtField = null;
	/**
	 * Extra labels used only when FLAG is 0; they map to elements "muban_"+i and to map keys
	 * "_"+i.
	 */
	String[] txtField1={"姓名","曾用名","性别","出生年月","文化程度","政治面貌","国籍","民族","户籍地","现住址","单位/职业","联系电话"};

	int[] txtWidth = new int[] { 200, 200, 220, 210, 205, 50, 110, 117, 127,
			117, 200, 225, 520, 100, 115, 130 };
	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread,
	 * while bridge methods are called from the WebView's own JavaScript thread.
	 */
	Handler handler = new Handler();
	/**
	 * Reassigned on each createTemplateFile call, so they only refer to the streams of the most
	 * recent copy.
	 */
	InputStream is = null;
	FileOutputStream fos = null;
	/**
	 * Paired by index with the names in R.array.muban; the copy loop needs that array to have no
	 * more entries than this one.
	 */
	int[] templateIds = new int[] {R.raw.muban_0,R.raw.muban_1,R.raw.muban_2,R.raw.muban_3,R.raw.muban_4,R.raw.muban_5};
	/**
	 * Title and body that insertTxt pushes into the page through setmuban. FLAG 3 and a txt import
	 * replace these defaults.
	 */
	String strTitle="无谈话模板";
	String strCon="谈话内容未定义";
	/**
	 * Reads the signer name and form flag, marks the title with the recording state from
	 * YuShenActivity.isRecord, starts the template copy, then loads the page for FLAG and installs
	 * the bridge.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ys_main);
		Intent intent=getIntent();
		NAME=intent.getStringExtra("name");
		// Bundle.getInt returns 0 for a missing key, so an intent without "flag" opens the FLAG 0
		// form.
		FLAG=intent.getExtras().getInt("flag");
		Log.i("TAG", "标志："+FLAG);
		if(!YuShenActivity.isRecord){
			setTitle(NAME+"(没有录音)");
		}else{
			setTitle(NAME+"(正在录音...)");
		}
		// Copying runs off the UI thread, concurrently with page loading; nothing here waits for
		// it to finish.
		ReadTemplatesThread rt=new ReadTemplatesThread();
		rt.start();
	
		webView=(WebView)findViewById(R.id.webId);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// FLAG 1, 2 and 3 share muban1.html and differ only in their labels. Their arrays are
		// padded with empty strings to 16 entries, so getValues still asks for all sixteen
		// elements, but the padding produces no rows or preview entries.
		if(FLAG==0){
			txtField = new String[] { "案(事)件名称", "性质", "开始时间", "结束时间", "到案方式", "问话地址", "询问人工作单位",
					"记录人工作单位" };
			webView.loadUrl("file:///android_asset/muban2.html");
		}else if(FLAG==1){
			txtField = new String[] { "案件名称", "性质", "开始时间", "结束时间", "侦查人员姓名", "记录人员姓名", "侦查人员单位", "记录人员单位", "当事人", "对象", "见证人", "其他在场人员", "事由和目的", "地点" ,"",""};
			webView.loadUrl("file:///android_asset/muban1.html");
		}else if(FLAG==2){
			txtField = new String[] { "案件名称", "笔录格式", "开始时间", "结束时间", "地点", "办案人员姓名", "办案人员单位", "当事人/辨认人", "检查或者辨认对象", "见证人", "事由和目的","","","","","" };
			webView.loadUrl("file:///android_asset/muban1.html");
		}else if(FLAG==3){
			txtField = new String[] { "公安机关名称","执行告知单位","告知人","被告知人","法定代表人","","","","","","","","","","","" };
			webView.loadUrl("file:///android_asset/muban1.html");
			strTitle="行政处罚告知";
			strCon="处罚前告知<br/>根据《中华人民共和国行政处罚法》第三十一条之规定，现将拟作出行政处罚决定的事实、理由、依据告知如下:<br/><br/><br/>问：对上诉告知事项，你（单位）是否提出陈诉和申辩？（对被告知人的陈诉和申辩可附页记录，被告知人提供书面陈诉、神秘按材料的，应当附上，并在本告知笔录中注明）<br/>答：不提出陈诉和申辩。<br/><br/><br/><br/><br/>听证告知<br/>需要听证的处罚决定<br/>听证提请单位<br/>问：对上诉告知事项，你是否要求听证？<br/>答：不要求听证。";
		}else if(FLAG==4){
			webView.loadUrl("file:///android_asset/muban33_kancha.html");
		}else if(FLAG==5){
			webView.loadUrl("file:///android_asset/muban44_kanyan.html");
		}
		// Page scripts reach the bridge as window.SetField, and the javascript: URLs built below
		// call back into it under that name.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new SetField(), "SetField");
		webView.setVerticalScrollBarEnabled(false);
		webView.setSelected(true);
	}
	@Override
	@SuppressLint("JavascriptInterface")
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Path of the last template written; each call to createTemplateFile overwrites it.
	 */
	String templatePath;
	// Copies a raw template resource into the template folder on external storage; returns 1 if closing the streams failed.
	public int createTemplateFile(String templateName, int id) {
		int flag = 0;
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile()
				+ File.separator
				+ "预审谈话模板");  
		// mkdir creates only this last folder, so the external storage root must already exist.
		if (!file.exists()) {
			file.mkdir();
		}
		File templateFile = new File(file.getAbsolutePath() + File.separator
				+ templateName); 
		templatePath = templateFile.getAbsolutePath();
		Log.i("TAG", templatePath);
		// FileOutputStream opens without append, so an existing copy is rewritten from the start
		// on each run and picks up the current resource contents.
		try {
			if (!templateFile.exists()) {
				templateFile.createNewFile();
			}
			Log.i("TAG", "开始复制");
			is = this.getResources().openRawResource(id);
			fos = new FileOutputStream(templateFile);
			byte[] buffer = new byte[1024 * 8];
			int count = 0;
			// The loop ends when read returns -1 at end of stream. Example: a 20000-byte resource
			// is copied in chunks of 8192, 8192 and 3616 bytes.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.toString();
			Log.i("TAG", "数据加载失败");
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				flag = 1;
			}
		}
		return flag;
	}
	/**
	 * Copies each template named in R.array.muban, in array order, from the raw resource at the
	 * same index in templateIds.
	 */
	class ReadTemplatesThread extends Thread {
		@Override
		public void run() {
			super.run();
			String[] str = getResources().getStringArray(R.array.muban);
			for (int i = 0; i < str.length; i++) {
				createTemplateFile(str[i], templateIds[i]);
			}
		}
	}

	/**
	 * JavaScript bridge. Methods that touch views or the page mostly post work to handler, because
	 * the WebView calls the bridge off the UI thread.
	 */
	private final class SetField {

		/**
		 * Lists the template folder in a picker. Choosing a name that ends in "txt", in any case,
		 * sets the title to the name minus its last four characters and the body to the file text,
		 * then sends both to the page's setmuban.
		 */
		public void daoruMuban() {
			final String path= Environment.getExternalStorageDirectory()
					.getAbsoluteFile()
					+ File.separator
					+ "预审谈话模板";
			final String[] str1 = new File(path).list();
			new AlertDialog.Builder(YuShenTMActivity.this)
			.setTitle("请把将要使用的谈话文件放到\"" + path+"\"目录下")
			.setItems(str1, 
					new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				if(str1[which].toLowerCase().endsWith("txt")){
					handler.post(new Runnable() {
						@Override
						public void run() {
								strTitle=str1[which].substring(0, str1[which].length()-4);
								ImportTxt it=new ImportTxt();
								// HTML escaping runs before the line-break replacement, so the
								// inserted <br/> tags survive while any markup in the file shows
								// as plain text. Only "\r\n" pairs become breaks. Example:
								// "问\r\n答<b>" becomes "问<br/>答&lt;b&gt;".
								strCon=TextUtils.htmlEncode(it.readTxt(path+File.separator+str1[which]));
								strCon=strCon.replace("\r\n", "<br/>");
								Log.i("TAG","模板标题："+strTitle+"模板内容："+strCon+strCon.length()+"---"+strCon.indexOf("\n"));
								// JSONObject.quote wraps each value in double quotes and escapes
								// quotes, backslashes and control characters, so the text forms a
								// valid JavaScript string argument.
								webView.loadUrl("javascript:setmuban("+JSONObject.quote(strTitle)+","+JSONObject.quote(strCon)+")");
						}
					});
				}else{
					Toast.makeText(YuShenTMActivity.this, "只能导入txt格式文件模板", 4).show();
				}
				
			}}).setNegativeButton("取消", null).show();
		}
		/**
		 * Element id picked by the latest ShouXie call and read later inside the posted runnable;
		 * any i other than 1 or 2 keeps the previous id.
		 */
		String strId = "";
		/**
		 * Makes the page read the name in field "one" (i=1) or "two" (i=2) and pass it back with i
		 * to toastShouxie.
		 */
		public void ShouXie(final int i) {
			
			if(i==1){
				strId="one";
			}else if(i==2){
				strId="two";
			}
			handler.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:window.SetField.toastShouxie("
							+ i
							+ ",document.getElementById(\""
							+ strId
							+ "\").value)");
				}
			});
		}

		/**
		 * Only shrinks: each axis is scaled on its own, and only when it exceeds its target, so
		 * the aspect ratio can change. Example: 600x200 with w=270, h=90 gives scales 0.45 and
		 * 0.45, so 270x90. A 200x50 input is returned at its own size.
		 */
		public Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();

			float scaleWidht = 1;
			float scaleHeight = 1;
			if (w < width) {
				scaleWidht = ((float) w / width);
			}
			if (h < height) {
				scaleHeight = ((float) h / height);
			}
			matrix.postScale(scaleWidht, scaleHeight);
			Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
			return newbmp;
		}

		/**
		 * Target size per written character. TegeWord is set to the name length by toastShouxie,
		 * so a three-character name targets 270x90 pixels.
		 */
		public int wordWidth = 90;
		public int wordHeight = 90;
		public int TegeWord = 3;
		/**
		 * i picks the role label and later the image slot. An empty name only shows a toast asking
		 * for it to be filled in; otherwise a signing dialog opens, and its button crops and saves
		 * the drawing through cutPic.
		 */
		public void toastShouxie(final int i, final String str) {
			TegeWord=str.length();
			String to="";
			if(i==1){
				to="记录人";
			}else if(i==2){
				to="谈话人";
			}
			if (str.equals("")) {
				Toast.makeText(YuShenTMActivity.this, "请先填写"+to+"的姓名", 3).show();
			} else {
				LayoutInflater layoutinfl = LayoutInflater
						.from(YuShenTMActivity.this);
				View text = layoutinfl.inflate(R.layout.ys_shouwrite, null);
				new AlertDialog.Builder(YuShenTMActivity.this)
						.setTitle(to+"'"+str+"'正在进行原笔迹签名")
						.setView(text)
						.setNegativeButton("录入笔记库",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										cutPic(i, str);
									}
								}).show();
			}
		}

		/**
		 * Reads WriteView.cutNum as left, right, top and bottom bounds of the drawing, crops
		 * WriteView.mBitmap to them, shrinks the crop, and saves it as a JPEG named after the
		 * signer. It then puts the file path into the matching page image.
		 */
		public void cutPic(final int i, final String str) {
			Bitmap bmCut = null;
			// Adding 0.9 before truncating lets a span just under a whole pixel count as one; zero
			// or negative spans mean nothing was drawn and the method returns. Example: left
			// 100.0, right 400.0, top 50.0, bottom 170.0 give w=300, h=120, and a crop at (101,51)
			// sized 300x120.
			int w = (int) (WriteView.cutNum[1] - WriteView.cutNum[0] + 0.9);
			int h = (int) (WriteView.cutNum[3] - WriteView.cutNum[2] + 0.9);
			if (w <= 0 || h <=0) {
				return;
			}
			bmCut = Bitmap.createBitmap(WriteView.mBitmap,
					(int) WriteView.cutNum[0] + 1, (int) WriteView.cutNum[2] + 1,
					(int) (WriteView.cutNum[1] - WriteView.cutNum[0] + 0.1),
					(int) (WriteView.cutNum[3] - WriteView.cutNum[2] + 0.1));
			Bitmap bm = zoomBitmap(bmCut, wordWidth * TegeWord, wordHeight);
			// Stored as 签名库/NAME/<signer name>.jpg, so signing again with the same name under the
			// same NAME replaces the file.
			File f = new File(Environment.getExternalStorageDirectory(), "签名库");
			if (!f.exists()) {
				f.mkdir();
			}
			File f1 = new File(f.getAbsolutePath(), NAME);
			if (!f1.exists()) {
				f1.mkdir();
			}
			final File n = new File(f1, str + ".jpg");
			FileOutputStream bos = null;
			try {
				bos = new FileOutputStream(n.getAbsolutePath());
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				// Success is judged only by the file existing after the write attempt.
				if (n.exists()) {
					handler.post(new Runnable() {
						public void run() {
							// The page shows 80 pixels per character. Example: three characters
							// give 240px, slightly narrower than the 270-pixel target of the saved
							// image.
							int td=TegeWord*80;
							if(i==1){
								webView.loadUrl("javascript:document.getElementById(\"one_img\").src=\"" + n.getAbsolutePath()+"\"");
								webView.loadUrl("javascript:document.getElementById(\"one_img\").style.width=\"" +td+"px"+ "\"");

							}else if(i==2){
								webView.loadUrl("javascript:document.getElementById(\"two_img\").src=\"" + n.getAbsolutePath() + "\"");
								webView.loadUrl("javascript:document.getElementById(\"two_img\").style.width=\"" +td+"px"+ "\"");
							}
							Toast.makeText(YuShenTMActivity.this, "录入成功", 2).show();
						}
					});

				} else {
					Toast.makeText(YuShenTMActivity.this, "录入失败", 2).show();
				}
				if (bos != null) {
					try {
						bos.flush();
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * State filled in one page callback and read in a later one: moyus2 splits values into
		 * anjian, dizhi and names, moyus4 sets s, and moyus3, getTitle or getTitle2 build the
		 * preview from them.
		 */
		private FileOutputStream output;
		String[] anjian;
		String[] dizhi;
		String[] names;
		String s;
		String tempPath;
		/**
		 * Makes sure preview/temp.html exists and records its path in tempPath. If storage is not
		 * mounted or creation throws, tempPath keeps its earlier value, which is null before the
		 * first success.
		 */
		public void makeFile() {
			String storageState = Environment.getExternalStorageState();
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				File sdDir = null;
				try {
					sdDir = Environment.getExternalStorageDirectory();
					String pathName=sdDir.getAbsolutePath() + File.separator+ "preview";
					String fileName=pathName+File.separator+ "temp.html";
					File path1 = new File(pathName);
					if (!path1.exists()) {
						path1.mkdir();
					}
					File myFile = new File(sdDir.getAbsolutePath()
							+ File.separator + "preview" + File.separator
							+ "temp.html");
					if (!myFile.exists()) {
						myFile.createNewFile();
					}
					tempPath=myFile.getAbsolutePath();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * SetField is built in onCreate on the main thread, so this handler runs there. Message 0
		 * writes HtmlCon to the preview file and opens YuShenCon with that path and NAME.
		 */
		Handler prehandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					makeFile();
					if (tempPath == null) {
						Toast.makeText(YuShenTMActivity.this, "预览失败", 2).show();
						return;
					}
					File myFile = new File(tempPath);
					Log.i("TAG", "temPath===============" + tempPath);
					try {
						output = new FileOutputStream(myFile);
						// String.getBytes replaces characters that GB2312 cannot encode with a
						// substitute byte rather than failing.
						output.write(HtmlCon.getBytes("GB2312"));
						output.close();
					} catch (Exception e) {
						System.out.println("readAndWrite Exception");
						Log.e("TAG", e.toString());
						Toast.makeText(YuShenTMActivity.this, "预览失败", 2).show();
						return;
					}
					Toast.makeText(YuShenTMActivity.this, "预览", 2).show();
					LayoutInflater factory = LayoutInflater.from(YuShenTMActivity.this);
					View view = factory.inflate(R.layout.ys_main, null);
					Log.i("TAG", "跳转");
					Intent intent = new Intent(YuShenTMActivity.this,YuShenCon.class);
					intent.putExtra("path", tempPath);
					intent.putExtra("name", NAME);
					startActivity(intent);
				}
			}
		};

		/**
		 * Stores the comma-separated values as names; String.split drops trailing empty strings,
		 * so "a,b,," yields two elements.
		 */
		public void moyus(String str) {
			Log.i("TAG", "进入moyus方法" + str);
			Log.i("TAG", "进入moyus方法" + str + "FLAG===" + FLAG);
			String[] ss = str.split(",");
			names = ss;
		}

		/**
		 * Turns the values into the HTML fragment s through PreViewHtm.setToHtml2, then asks the
		 * page to run getvalues1(26) for the next step.
		 */
		public void moyus4(String str) {
			Log.i("TAG", "进入moyus4方法" + str + "FLAG===" + FLAG);
			String[] ss = str.split(",");
			s = PreViewHtm.setToHtml2(ss);
			webView.loadUrl("javascript:getvalues1(26)");
		}

		/**
		 * Final step for FLAG 4 and 5. It keeps the first six or three values, builds the whole
		 * page from the stored pieces and s, and hands it to prehandler. For FLAG 4 it uses names
		 * from moyus2; for FLAG 5 names is set here.
		 */
		public void moyus3(String str) {
			Log.i("TAG", "进入moyus3方法" + str + "FLAG===" + FLAG);
			String[] ss = str.split(",");
			Log.i("Moyu", "" + ss.length + "ss.length");
			String[] mArray = null;
			if (FLAG == 4) {
				mArray = new String[6];
				for (int i = 0; i < mArray.length; i++) {
					mArray[i] = ss[i];
				}
			} else if (FLAG == 5) {
				mArray = new String[3];
				for (int i = 0; i < mArray.length; i++) {
					mArray[i] = ss[i];
				}
				names = new String[]{"ha"};
			}
			String html = PreViewHtm.setToHtml(FLAG, anjian, dizhi, mArray, s,names[0]);
			HtmlCon = html;
			Message msg = new Message();
			msg.what = 0;
			prehandler.sendMessage(msg);
		}

		/**
		 * Splits the page values into anjian, dizhi and names by fixed positions for each FLAG.
		 * FLAG 1 example: values 0-5 go to anjian, 6-7 to dizhi and 8-13 to names, so at least 14
		 * values must arrive. FLAG 4 and 5 then ask the page for titles through gettitles1; the
		 * other flags call gettitles().
		 */
		public void moyus2(String str) {
			Log.i("TAG", "进入moyus2方法" + str + "FLAG===" + FLAG);
			String[] ss = str.split(",");
			Log.i("Moyu", "" + ss.length + "ss.length");
			if (FLAG == 0) {
				String[] mArray = new String[4];
				for (int i = 0; i < mArray.length; i++) {
					mArray[i] = ss[i];
				}
				anjian = mArray;
				String[] mArray1 = new String[4];
				// Fills a four-slot array from index 4 on, so this path expects exactly eight
				// values.
				for (int i = 4; i < ss.length; i++) {
					mArray1[i - 4] = ss[i];
				}
				dizhi = mArray1;
			} else if (FLAG == 1) {
				String[] mArray = new String[6];
				Log.i("Moyu", String.valueOf(mArray.length));
				for (int i = 0; i < mArray.length; i++) {
					mArray[i] = ss[i];
				}
				anjian = mArray;
				String[] mArray1 = new String[2];
				mArray1[0] = ss[6];
				mArray1[1] = ss[7];
				dizhi = mArray1;
				String[] mArray2 = new String[6];
				for (int i = 0; i < mArray2.length; i++) {
					mArray2[i] = ss[i + 8];
				}
				names = mArray2;
			} else if (FLAG == 2) {
				String[] mArray = new String[4];
				for (int i = 0; i < mArray.length; i++) {
					mArray[i] = ss[i];
				}
				anjian = mArray;
				String[] mArray1 = new String[7];
				for (int i = 0; i < mArray1.length; i++) {
					mArray1[i] = ss[i + 4];
				}
				dizhi = mArray1;
				names=null;
			} else if (FLAG == 3) {
				anjian = ss;
				dizhi = null;
				names=null;
			} else if (FLAG == 4) {
				Log.i("Moyu", "444444444444444");
				String[] mArray = new String[14];
				for (int i = 0; i < mArray.length; i++) {
					mArray[i] = ss[i];
				}
				anjian = mArray;
				String[] mArray1 = new String[8];
				for (int i = 0; i < mArray1.length; i++) {
					mArray1[i] = ss[i + 14];
				}
				dizhi = mArray1;
				String[] mArray2 = new String[1];
				mArray2[0] = ss[22];
				names = mArray2;
				webView.loadUrl("javascript:gettitles1(6)");
				return;
			} else if (FLAG == 5) {
				Log.i("Moyu", "55555");
				String[] mArray = new String[17];
				for (int i = 0; i < mArray.length; i++) {
					mArray[i] = ss[i];
				}
				anjian = mArray;
				String[] mArray1 = new String[9];
				for (int i = 0; i < mArray1.length; i++) {
					mArray1[i] = ss[i + 17];
				}
				dizhi = mArray1;
				webView.loadUrl("javascript:gettitles1(3)");
				return;
			}
			Log.i("Moyu", "444444444444455555555555544");
			webView.loadUrl("javascript:gettitles()");
		}

		/**
		 * Builds the preview from the stored pieces plus the two strings passed by the page, and
		 * hands it to prehandler.
		 */
		public void getTitle(String str, String str1) {
			Log.i("Moyu", "46666666666666666666");
			String html1 = "";
			html1 = PreViewHtm.setToHtml(FLAG, anjian, dizhi, names, str,str1);
			Log.i("Moyu", "466667777777776");
			HtmlCon = html1;
			Message msg = new Message();
			msg.what = 0;
			prehandler.sendMessage(msg);
		}
		/**
		 * Same as getTitle, but builds through setToHtmlQianzi with four page strings.
		 */
		public void getTitle2(String str, String str1,String str2,String str3) {
			Log.i("Moyu", "46666666666666666666");
			String html1 = "";
			html1 = PreViewHtm.setToHtmlQianzi(FLAG, anjian, dizhi, names, str,str1,str2,str3);
			Log.i("Moyu", "466667777777776");
			HtmlCon = html1;
			Message msg = new Message();
			msg.what = 0;
			prehandler.sendMessage(msg);
		}
		/**
		 * Starts value collection by calling a page function on the UI thread; the numeric
		 * argument differs for each FLAG. For FLAG 0, two page functions are queued in order.
		 */
		public void getValues2() {
			handler.post(new Runnable() {
				public void run() {
					if (FLAG == 0) {
						webView.loadUrl("javascript:getvalues2()");
						webView.loadUrl("javascript:getvalues1()");
					} else if (FLAG == 1) {
						webView.loadUrl("javascript:getvalues1(14)");
					} else if (FLAG == 2) {
						webView.loadUrl("javascript:getvalues1(11)");
					} else if (FLAG == 3) {
						webView.loadUrl("javascript:getvalues1(5)");
					} else if (FLAG == 4) {
						webView.loadUrl("javascript:getvalues1(23)");
					} else if (FLAG == 5) {
						webView.loadUrl("javascript:getvalues(16)");
					}
				}
			});
		}

		/**
		 * Preview HTML being built; each collection path clears it before appending.
		 */
		String HtmlCon = "";
		HashMap<String, String> valueMap = null;

		/**
		 * Clears the map and the HTML, then queues one javascript: URL per field that reads the
		 * element and sends it back to insertMap under keys i, "_"+i, or 20 to 23. The body is
		 * read as innerHTML so its markup is kept.
		 */
		public void getValues() {
			HtmlCon = "";
			valueMap = new HashMap<String, String>();
			new ArrayList<String>();
			handler.post(new Runnable() {
				public void run() {
					for (int i = 0; i < txtField.length; i++) {
						Log.i("TAG", "i==" + i);
						webView.loadUrl("javascript:window.SetField.insertMap("
								+ i + ",document.getElementById(\"muban" + i
								+ "\").value)");
					}
					if (FLAG == 0) {
						Log.i("TAG", "进了没有");
						for (int i = 0; i < txtField1.length; i++) {
							webView.loadUrl("javascript:window.SetField.insertMap(\"_"+ i +"\",document.getElementById(\"muban_" + i
									+ "\").value)");
						}
					}
					webView.loadUrl("javascript:window.SetField.insertMap(20,document.getElementById(\"muban_title\").value)");
					webView.loadUrl("javascript:window.SetField.insertMap(21,document.getElementById(\"muban_con\").innerHTML)");
					webView.loadUrl("javascript:window.SetField.insertMap(22,document.getElementById(\"one_img\").src)");
					webView.loadUrl("javascript:window.SetField.insertMap(23,document.getElementById(\"two_img\").src)");
				}
			});
		}

		Boolean flag = true;

		/**
		 * Stores each value by key. The preview lists the labelled fields, then the FLAG 0 person
		 * fields, the title, the body as a rich block, and the two signature images at 50% each. A
		 * key that never arrived gives null to setInput.
		 */
		public void insertMap(String id, String value) {
			Log.i("TAG", "key--------" + id + "----------value-----------"
					+ value);
			valueMap.put(id, value);
			// Key "23" is the last value sent by getValues, so the preview page is built here
			if (id.equals("23")) {
				HtmlCon += PreViewHtm.setStart;
				HtmlCon += "<h2 align=\"center\" name=\"top\">笔录基本信息</H2>";
				for (int i = 0; i < txtField.length; i++) {
					if (!txtField[i].equals("")) {
						HtmlCon += PreViewHtm.setInput(txtField[i],
										valueMap.get("" + i), null, null, null, null,
										500, 0, 0);
					}
				}
				if (FLAG == 0) {
					HtmlCon += "<h2 align=\"center\" name=\"top\">问话对象基本信息</H2>";
					for (int i = 0; i < txtField1.length; i++) {
						if (!txtField1[i].equals("")) {
							HtmlCon += PreViewHtm.setInput(txtField1[i],
											valueMap.get("_" + i), null, null, null, null,
											500, 0, 0);
						}
					}
				}
				HtmlCon += "<h2 align=\"center\" name=\"top\">标题与内容</H2>";
				HtmlCon += PreViewHtm.setInput("标题", valueMap.get("20"), null,
								null, null, null, 510, 0, 0);
				HtmlCon += PreViewHtm.titeConStart + valueMap.get("21")
						+ PreViewHtm.titeConEnd;
				HtmlCon += PreViewHtm.setImg(valueMap.get("22"), "50%",
								valueMap.get("23"), "50%");
				HtmlCon += PreViewHtm.setEnd;

				Message msg = new Message();
				msg.what = 0;
				prehandler.sendMessage(msg);
			}

		}

		/**
		 * All branches currently lead to getValues2.
		 */
		public void preview() {
			Log.i("TAG", "Flag的值===============" + FLAG);
			if (FLAG == 4) {
				getValues2();
			} else if (FLAG == 5) {
				getValues2();
			} else {
				getValues2();
			}
		}

		public void toast1() {
			webView.loadUrl("javascript:window.SetField.toast2(document.getElementById(\"body\").innerHTML)");
		}

		/**
		 * Lets page script close the activity.
		 */
		public void finish() {
			YuShenTMActivity.this.finish();
		}

		/**
		 * Shared by the posted runnables below; each sets it just before use, and they run one at
		 * a time on the UI thread.
		 */
		String field2 = "";

		/**
		 * Posts one insertRow per pair of labels at k and k+1; an odd last label is paired with
		 * "". Rows whose first label is empty are skipped. Example: FLAG 1 has labels 0-13 filled
		 * and 14-15 empty, so seven rows are inserted. The setmuban call is posted last, so it
		 * runs after all rows.
		 */
		public void insertTxt() {
			try {
				for (int i = 0; i < txtField.length; i += 2) {
					final int k = i;
					handler.post(new Runnable() {
						public void run() {
							Log.i("TAG", "field2===" + field2);
							if (k + 1 == txtField.length) {
								field2 = "";
							} else {
								field2 = txtField[k + 1];
							}
							if (!"".equals(txtField[k])) {
								webView.loadUrl("javascript:insertRow('" + k
										+ "','" + txtField[k] + "','" + field2
										+ "')");
							}
						}
					});

				}
				if (FLAG == 0) {
					for (int j = 0; j < txtField1.length; j += 2) {
						final int l = j;
						handler.post(new Runnable() {
							public void run() {
								Log.i("TAG", "field2===" + field2);
								if (l + 1 == txtField1.length) {
									field2 = "";
								} else {
									field2 = txtField1[l + 1];
								}

								webView.loadUrl("javascript:insertRow1('" + l
										+ "','" + txtField1[l] + "','"
										+ field2 + "')");
							}
						});
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.i("TAG","模板标题："+strTitle+"模板内容："+strCon+strCon.length()+"---"+strCon.indexOf("\n"));
						webView.loadUrl("javascript:setmuban("+JSONObject.quote(strTitle)+","+JSONObject.quote(strCon)+")");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Queues reads for the FLAG 4 field groups 1 to 5; each element comes back through
		 * setHTML4 with its group and index. The last element of group 1 is read as innerHTML.
		 * Group 5 is queued last, so its final index ends the page.
		 */
		public void setHTML4Values() {
			HtmlCon = "";
			for (int i = 0; i < HTMLID.ID4_1.length; i++) {
				if (i == HTMLID.ID4_1.length - 1) {
					webLoadUrl4("1", i + "", HTMLID.ID4_1[i], "innerHTML");
				} else {
					webLoadUrl4("1", i + "", HTMLID.ID4_1[i], "value");
				}
			}
			for (int i = 0; i < HTMLID.ID4_2.length; i++) {
				webLoadUrl4("2", i + "", HTMLID.ID4_2[i], "value");
			}
			webLoadUrl4("3", 0 + "", HTMLID.ID4_3[0], "innerHTML");
			webLoadUrl4("4", 0 + "", HTMLID.ID4_3[1], "innerHTML");
			for (int i = 0; i < HTMLID.ID4_4.length; i++) {
				webLoadUrl4("5", i + "", HTMLID.ID4_4[i], "value");
			}
		}

		/**
		 * Appends one field per callback. Group "1" key "0" restarts the page with setStart4; the
		 * last key of group 1 is added as a rich block. Groups 3 and 4 become headed blocks. The
		 * last key of group 5 closes the page and sends message 0. Keys are compared as text, so
		 * with ten entries the last key is "9".
		 */
		public void setHTML4(String id, String key, String value) {
			Log.i("TAG", "____--------" + id);
			if (id.equals("1")) {
				if (key.equals("0")) {
					HtmlCon = "";
					HtmlCon += PreViewHtm3.setStart4;
				}
				if (key.equals(HTMLID.ID4_1.length - 1 + "")) {
					HtmlCon += HTMLID.ID4_1Str[Integer.parseInt(key)]
							+ PreViewHtm.titeConStart + value
							+ PreViewHtm.titeConEnd;
				} else {
					HtmlCon += PreViewHtm3.setInput(HTMLID.ID4_1Str[Integer
							.parseInt(key)], value, null, null, null, null, 500, 0, 0);
				}
			}
			if (id.equals("2")) {
				if (key.equals("0")) {
					HtmlCon += "<h2 align=\"center\" name=\"top\">现场勘验检查记录人员</H2>";
				}
				HtmlCon += PreViewHtm3.setInput(
						HTMLID.ID4_2Str[Integer.parseInt(key)], value, null,
						null, null, null, 500, 0, 0);
			}
			setDiv1("3", id, value, "现场勘验检查人员");
			setDiv1("4", id, value, "现场勘验见证人");

			if (id.equals("5")) {
				if (key.equals("0")) {
					HtmlCon += "<h2 align=\"center\" name=\"top\">现场勘验检查情况分析报告</H2>";
				}
				HtmlCon += PreViewHtm3.setInput(
						HTMLID.ID4_4Str[Integer.parseInt(key)], value, null,
						null, null, null, 500, 0, 0);
			}
			if (id.equals("5")
					&& key.equals(HTMLID.ID4_4Str.length - 1 + "")) {
				HtmlCon += PreViewHtm3.setEnd;
				Message msg = new Message();
				msg.what = 0;
				prehandler.sendMessage(msg);
			}
		}

		/**
		 * Queues reads for twelve groups. ID_5 entries 0 to 4 are read as innerHTML for groups 5,
		 * 6, 8, 9 and 11, and group 12 reads the one_img source.
		 */
		public void setHTML3Values() {
			HtmlCon = "";
			for (int i = 0; i < HTMLID.ID_1.length; i++) {
				webLoadUrl("1", i + "", HTMLID.ID_1[i], "value");
			}
			for (int i = 0; i < HTMLID.ID_2.length; i++) {
				if (i == HTMLID.ID_2.length - 1) {
					webLoadUrl("2", i + "", HTMLID.ID_2[i], "innerHTML");
				} else {
					webLoadUrl("2", i + "", HTMLID.ID_2[i], "value");
				}
			}
			for (int i = 0; i < HTMLID.ID_3.length; i++) {
				webLoadUrl("3", i + "", HTMLID.ID_3[i], "value");
			}
			for (int i = 0; i < HTMLID.ID_4.length; i++) {
				webLoadUrl("4", i + "", HTMLID.ID_4[i], "value");
			}
			webLoadUrl("5", 0 + "", HTMLID.ID_5[0], "innerHTML");
			webLoadUrl("6", 0 + "", HTMLID.ID_5[1], "innerHTML");
			for (int i = 0; i < HTMLID.ID_6.length; i++) {
				webLoadUrl("7", i + "", HTMLID.ID_6[i], "value");
			}
			webLoadUrl("8", 0 + "", HTMLID.ID_5[2], "innerHTML");
			webLoadUrl("9", 0 + "", HTMLID.ID_5[3], "innerHTML");
			for (int i = 0; i < HTMLID.ID_7.length; i++) {
				webLoadUrl("10", i + "", HTMLID.ID_7[i], "value");
			}
			webLoadUrl("11", 0 + "", HTMLID.ID_5[4], "innerHTML");
			webLoadUrl("12", 0 + "", "one_img", "src");

		}

		/**
		 * Only ever grows, so its reset applies to the first setHTML3 callback alone; later runs
		 * rely on group "1" key "0" to restart HtmlCon.
		 */
		int flagCon = 0;

		/**
		 * Appends the field for each group and key, adding a section heading when the key is "0".
		 * Groups 5, 6, 8, 9 and 11 become headed rich blocks. Group 12 adds the image, closes the
		 * page and sends message 0 to prehandler.
		 */
		public void setHTML3(String id, String key, String value) {
			flagCon = flagCon + 1;
			if (flagCon == 1) {
				HtmlCon = "";
				HtmlCon += PreViewHtm3.setStart;
			}
			if (id.equals("1")) {
				if (key.equals("0")) {
					HtmlCon = "";
					HtmlCon += PreViewHtm3.setStart;
					HtmlCon += "<h2 align=\"center\" name=\"top\">基本信息</H2>";
				}
				HtmlCon += PreViewHtm3.setInput(
						HTMLID.ID_1Str[Integer.parseInt(key)], value, null,
						null, null, null, 500, 0, 0);
			}
			if (id.equals("2")) {
				if (key.equals("0")) {
					HtmlCon += "<h2 align=\"center\" name=\"top\">1、道路基本情况</H2>";
				}
				if (key.equals(HTMLID.ID_2.length - 1 + "")) {
					HtmlCon += HTMLID.ID_2Str[Integer.parseInt(key)]
							+ PreViewHtm.titeConStart + value
							+ PreViewHtm.titeConEnd;
				} else {
					HtmlCon += PreViewHtm3.setInput(HTMLID.ID_2Str[Integer
							.parseInt(key)], value, null, null, null, null, 500, 0, 0);
				}
			}
			if (id.equals("3")) {
				if (key.equals("0")) {
					HtmlCon += "<h2 align=\"center\" name=\"top\">2、相关部门到达情况</H2>";
				}
				HtmlCon += PreViewHtm3.setInput(
						HTMLID.ID_3Str[Integer.parseInt(key)], value, null,
						null, null, null, 500, 0, 0);
			}
			if (id.equals("4")) {
				if (key.equals("0")) {
					HtmlCon += "<h2 align=\"center\" name=\"top\">3、初步判断现场人员伤亡情况</H2>";
				}
				HtmlCon += PreViewHtm3.setInput(
						HTMLID.ID_4Str[Integer.parseInt(key)], value, null,
						null, null, null, 500, 0, 0);
			}
			setDiv("5", id, value, "4、肇事车辆情况");
			setDiv("6", id, value, "5、当事人及证人情况");
			if (id.equals("7")) {
				if (key.equals("0")) {
					HtmlCon += "<h2 align=\"center\" name=\"top\">6、涉及危险品情况</H2>";
				}
				HtmlCon += PreViewHtm3.setInput(
						HTMLID.ID_6Str[Integer.parseInt(key)], value, null,
						null, null, null, 500, 0, 0);
			}
			setDiv("8", id, value, "7、抽血或提取尿样情况");
			setDiv("9", id, value, "8、痕迹无证提取情况");
			if (id.equals("10")) {
				if (key.equals("0")) {
					HtmlCon += "<h2 align=\"center\" name=\"top\">9、照相或摄像情况</H2>";
				}
				HtmlCon += PreViewHtm3.setInput(
						HTMLID.ID_7Str[Integer.parseInt(key)], value, null,
						null, null, null, 500, 0, 0);
			}
			setDiv("11", id, value, "10、其他需要记录的情况");
			if (id.equals("12")) {
				HtmlCon += PreViewHtm3.setImg(value, "50%");
				HtmlCon += PreViewHtm3.setEnd;
				Message msg = new Message();
				msg.what = 0;
				prehandler.sendMessage(msg);
			}
		}

		/**
		 * Builds a javascript: URL that reads property f of element id and passes it with group i
		 * and key k to setHTML3. i and k are inserted without quotes, so they must be numeric
		 * text.
		 */
		public void webLoadUrl(String i, String k, String id, String f) {
			webView.loadUrl("javascript:window.SetField.setHTML3(" + i + ","
					+ k + ",document.getElementById(\"" + id + "\")." + f + ")");
		}

		public void webLoadUrl3(String i, String k, String id, String f) {
			webView.loadUrl("javascript:window.SetField.setHTML3(" + i + ","
					+ k + ",document.getElementById(\"" + id + "\")." + f + ")");
		}
		/**
		 * Same as webLoadUrl, but the callback goes to setHTML4.
		 */
		public void webLoadUrl4(String i, String k, String id, String f) {
			webView.loadUrl("javascript:window.SetField.setHTML4(" + i + ","
					+ k + ",document.getElementById(\"" + id + "\")." + f + ")");
		}
		/**
		 * Called for every callback but appends only when id equals group i: a heading, then the
		 * value as a rich block introduced by "情况如下：".
		 */
		public void setDiv(String i, String id, String value, String title) {
			if (id.equals(i)) {
				HtmlCon += "<h2 align=\"center\" name=\"top\">" + title
						+ "</H2>";
				HtmlCon += "情况如下：" + PreViewHtm.titeConStart + value
						+ PreViewHtm.titeConEnd;
			}
		}

		/**
		 * Like setDiv, but without the introductory text before the block.
		 */
		public void setDiv1(String i, String id, String value, String title) {
			if (id.equals(i)) {
				HtmlCon += "<h2 align=\"center\" name=\"top\">" + title
						+ "</H2>";
				HtmlCon += PreViewHtm.titeConStart + value
						+ PreViewHtm.titeConEnd;
			}
		}
	}
}
