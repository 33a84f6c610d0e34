/*
 * Opens the image whose path arrives in the intent extra "img", shows it in a WriteView for
 * freehand drawing, and saves the result back to that path as PNG. onCreate reads the screen and
 * image sizes and copies the image size into WriteView's static fields before building the view.
 * It then starts a one-shot timer whose message makes the handler show two popup button bars.
 * Button clicks reach onTextBtn, which scrolls, clears or saves.
 */
package com.dornevel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.welrinor.util.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ImgActivity extends Activity {

	private PopupWindow menuWindow;
	private PopupWindow menuWindow2;

	/**
	 * Screen size in pixels; p_height and p_width hold the decoded image's size.
	 */
	int s_height;
	int s_width;
	int p_height;
	int p_width;
	/**
	 * Current scroll offsets, static so WriteView can add them to touch coordinates.
	 */
	public static int X=0;
	public static int Y=0;
	ByteArrayOutputStream baos ;
	WriteView we;
	Timer timer=null;

	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A popup needs the anchor's window token, so until the view is attached the
				// message is re-sent from a runnable queued on the view.
				if (we.getWindowToken()==null) {// 窗口还没附上，附上后再弹出
					we.post(new Runnable() {
						public void run() {
							handler.sendEmptyMessage(1);
						}
					});
					break;
				}
				Toast.makeText(ImgActivity.this, "显示popupwindow", 2).show();
				// 弹出窗口样式
				try{
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.sp_btn, null);
					View layout2 = inflater.inflate(R.layout.direction_btn, null);
					menuWindow=new PopupWindow(layout,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
					menuWindow.showAtLocation(we, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					menuWindow2=new PopupWindow(layout2,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
					menuWindow2.showAtLocation(we, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Compresses to PNG in memory, then writes those bytes to filename; returns null after any
	 * IOException so the caller reports failure.
	 */
	public File Bitmap2Bytes(String filename,Bitmap bm) {
		File f=null;
		try {
			baos = new ByteArrayOutputStream();  
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			f = new File(filename);
			
			f.createNewFile();
			fos=new BufferedOutputStream(new FileOutputStream(f));
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			f=null;// 写入失败，调用处提示保存失败
		}finally{
			try {
				if (fos!=null) {
					fos.flush();
					fos.close();
				}
				if (baos!=null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		return f;
	}

	private BufferedOutputStream fos = null;
	int xx;
	int yy;
	int x = 0;
	int y = 0;
	int r=1;
	int yd=1;
	public void onTextBtn(View v) {
		// Width and height left beyond the r and yd screens already shown. For example, with an
		// image 1000 wide and a screen 400 wide, r 1 gives i 600, clamped to 400, so xx becomes
		// 400 and r becomes 2. Next i is 200 and xx becomes 600. After that i is negative and
		// right does nothing.
		int i=p_width-s_width*r;
		int t=p_height-s_height*yd;
		switch (v.getId()) {
		case R.id.up:
			yy=0;
			Y=0;
			yd=1;
			we.scrollTo(xx, yy);
			break;
		case R.id.down:
			if (t>0) {
				++yd;
				if (t>=s_height) {
					t=s_height;
				}
				y=t;
				yy+=y;
				Y=yy;
				we.scrollTo(xx, yy); // 向下滚动，每次最多一屏
			}
			break;
		case R.id.left:
			xx=0;
			X=0;
			r=1;
			we.scrollTo(xx, yy);
			break;
		case R.id.right:
			Log.i("Moyu", "xx=="+xx+"x=="+x+"i=="+i);
			if (i>0) {
				++r;
				if (i>=s_width) {
					i=s_width;
				}
				x=i;
				xx+=x;
				X=xx;
				Log.i("Moyu", "xx=="+xx+"x=="+x);
				we.scrollTo(xx, yy); // 向右滚动，每次最多一屏
			}
			break;
		case R.id.clear:
			Toast.makeText(this, "清空", 2).show();
			we.undo();
			break;
		case R.id.save:
			Toast.makeText(this, "保存", 2).show();
			
			// Saves to the same path the image was loaded from, overwriting it; the activity
			// finishes only if the file then exists.
			String img = this.getIntent().getExtras().getString("img");
			File file2 = this.Bitmap2Bytes(img,WriteView.mBitmap);
			if (file2!=null && file2.exists()) {
				Toast.makeText(this, "保存成功", 2).show();
				finish();
			}else {
				Toast.makeText(this, "保存失败", 2).show();
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//用来取得手机设备屏幕的现实宽度和现实高度
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		Log.i("TAG", "屏幕的宽"+display.getWidth()+"屏幕的高"+display.getHeight());
		s_height=display.getHeight();
		s_width=display.getWidth();
	
		 Bitmap bit=null;
		try {
			Bitmap bmp = getBitmapByPath(this.getIntent().getExtras().getString("img"), 1);
			// These must be set before the WriteView is built, since it sizes any new bitmap from
			// them.
			WriteView.WindowHeigth=bmp.getHeight();
			WriteView.WindowWigth=bmp.getWidth();
			p_height=bmp.getHeight();
			p_width=bmp.getWidth();
			Log.i("TAG", "屏幕的宽---"+bmp.getWidth()+"屏幕的高----"+bmp.getHeight());
			bit = zoomBitmap(bmp, WriteView.WindowWigth, WriteView.WindowHeigth);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
			
		
		 we = new WriteView(this,bit);
		setContentView(we);
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
		// After 3 ms the task posts message 1 to the handler on the main thread, then cancels its
		// timer.
		timer=new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Message msg=new Message();
				msg.what=1;
				handler.sendMessage(msg);
				timer.cancel();
			}
		}, 3);
	}
	
	
	/**
	 * Sample size 1 keeps full size and 2 halves each side; throws FileNotFoundException when the
	 * path cannot be opened.
	 */
	public static Bitmap getBitmapByPath(String path,int i)throws FileNotFoundException{  
		Log.i("TAG", "---"+path);
        FileInputStream fis=new FileInputStream(path);  
        BitmapFactory.Options options=new BitmapFactory.Options();  
        options.inJustDecodeBounds=false;  
        options.inSampleSize=i;  
          
        Bitmap bm=BitmapFactory.decodeStream(fis, null, options);
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;  
  
    }  
	

    /** 
     * 将图片缩小到不超过给定的宽高 
     *  
     * @param bitmap 
     *            原图 
     * @param width 
     *            最大宽度 
     * @param height 
     *            最大高度 
     * @return 新的bitmap 
     */  
    public Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {  
        int w = bitmap.getWidth();  
        int h = bitmap.getHeight();  
        Matrix matrix = new Matrix();  
        float scaleWidth=1;  
        float scaleHeight=1;  
        // Axes shrink independently and never enlarge; for example, w 400 and width 200 give 0.5,
        // while width 600 leaves 1.
        if (width<w) {
        	 scaleWidth = (float) width / w;  
		}
        if (height<h) {
        	scaleHeight = (float) height / h; 
		}
      
        matrix.postScale(scaleWidth, scaleHeight);  
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);  
        return newbmp;  
    }  
    
}
