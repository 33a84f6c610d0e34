/*
 * A drawing view that keeps the picture and committed strokes in one static bitmap and draws the
 * stroke in progress on top of it. It records the bounding box of touched points in cutNum. Touch
 * points are shifted by ImgActivity's scroll offsets and clamped to the WindowWigth by
 * WindowHeigth area. They are smoothed into curves while the finger moves and painted into the
 * bitmap on release. Paints, path, canvas and bitmap are all static, so a new instance replaces
 * those of an earlier one.
 */
package com.dornevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class WriteView extends View {

	public static Paint mPaint;
	/**
	 * Created only when null, so it outlives instances and keeps its first size.
	 */
	public static Bitmap mBitmap=null;//位图
	public static int WindowHeigth=800;//屏幕高度
	public static int WindowWigth=400;//屏幕宽度
	static Canvas mCanvas; //画布
	private float mX;
	private float mY;
	public static Path mPath; //路径
	public static Paint mBitmapPaint;
	Bitmap bit;
	/**
	 * Bounding box as min x, max x, min y, max y; 0 means unset.
	 */
	public static float cutNum[]={0,0,0,0};
	/**
	 * Minimum movement on either axis before a new curve segment is added.
	 */
	private static final float TOUCH_TOLERANCE = 4;
    @Override
    public void setBackgroundColor(int color) {
    	super.setBackgroundColor(color);
    }
    @Override
    public void setBackgroundDrawable(Drawable d) {
    	super.setBackgroundDrawable(d);
    }
    @Override
    public void setBackgroundResource(int resid) {
    	super.setBackgroundResource(resid);
    }
	public WriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint=new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED); //设置画笔颜色
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6); //画笔宽度
		if (mBitmap==null) { 
			mBitmap=Bitmap.createBitmap(WindowWigth, WindowHeigth, Bitmap.Config.ARGB_8888);//把画笔画在位图上
		}
		Log.i("TAG", "WindowWigth="+WindowWigth+"-------WindowHeigth="+WindowHeigth);
		mCanvas=new Canvas(mBitmap);
		mCanvas.drawColor(Color.WHITE);//画布的背景
		mPath=new Path();
		mBitmapPaint=new Paint(Paint.DITHER_FLAG);
	}

	public WriteView(Context context, Bitmap bit) {
		super(context);
		
		this.bit=bit;
		mPaint=new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED); //设置画笔颜色
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3); //画笔宽度
		// An existing bitmap is reused at its own size, cleared to white, and the picture is drawn
		// at its top left.
		if (mBitmap==null) { 
			Log.i("TAG", "传入位图为空");
			mBitmap=Bitmap.createBitmap(WindowWigth, WindowHeigth, Bitmap.Config.ARGB_8888);//把画笔画在位图上
		}
		mCanvas=new Canvas(mBitmap);
		mCanvas.drawColor(Color.WHITE);//画布的背景
		mCanvas.drawBitmap(bit, 0, 0, mPaint); //把图片在画布上
		mPath=new Path();
		mBitmapPaint=new Paint(Paint.DITHER_FLAG);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		Log.i("TAG", "--------------画图");
		canvas.drawColor(Color.WHITE);//画布的背景
		// Committed content first, then the live path, so the current stroke shows before it is
		// committed.
		canvas.drawBitmap(mBitmap, 0,0, mBitmapPaint);//画图
		canvas.drawPath(mPath, mPaint); //画路径
		super.onDraw(canvas);
	}
	
	private void onTouchDown(float x, float y) 
    {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
	
	private void onTouchMove(float x, float y) 
    {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) 
        {
            // Curves to the midpoint of the last and current points, using the last point as
            // control; for example, last (10,10) and now (20,10) end the segment at (15,10).
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }
	
	private void onTouchUp(float x, float y) 
    {
        // Commits the stroke to the bitmap and empties the path so onDraw stops drawing it
        // separately.
        mPath.lineTo(mX, mY);
        mCanvas.drawPath(mPath, mPaint); //画路径
        mPath.reset();
    }
	
	public void undo() { 
		// Resets the bounding box and repaints white plus the original picture, dropping all
		// strokes.
		cutNum[0] = 0;
		cutNum[1] = 0;
		cutNum[2] = 0;
		cutNum[3] = 0;
		if (mBitmap==null) { 
			mBitmap=Bitmap.createBitmap(WindowWigth, WindowHeigth, Bitmap.Config.ARGB_8888);//把画笔画在位图上
		}
		mCanvas.setBitmap(mBitmap);
		mCanvas.drawColor(Color.WHITE);//画布的背景
		 mCanvas.drawBitmap(bit, 0, 0, mPaint); //把图片在画布上
		 invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps screen points into bitmap space, then clamps them just inside the bitmap edges.
		float x=event.getX()+ImgActivity.X;
		float y=event.getY()+ImgActivity.Y;
		if (x<0) {
			x=(float) 0+0.1f;
		}
		if (y<0) {
			y=(float) 0+0.1f;
		}
		if (x>WindowWigth) {
			x=(float) (WindowWigth-0.1);
		}
		if (y>WindowHeigth) {
			y=(float) (WindowHeigth-0.1);
		}
		
		 switch (event.getAction()) 
	        {
	            case MotionEvent.ACTION_DOWN:
	            	setCutNum(x,y);//设置裁剪数值
	                onTouchDown(x, y);
	                invalidate();
	                break;
	                
	            case MotionEvent.ACTION_MOVE:
	            	Log.i("TAG", "x="+x+"y="+y);
	            	setCutNum(x,y);//设置裁剪数值
	                onTouchMove(x, y);
	                invalidate();
	                break;
	            	
	            case MotionEvent.ACTION_UP:
	            	setCutNum(x,y);//设置裁剪数值
	                onTouchUp(x, y);
	                invalidate();
	                break;
	        }
		return true;
	}

	private void setCutNum(float x,float y){
		// A stored 0 counts as unset, so the first point always replaces the minimum.
		if (x<cutNum[0]||cutNum[0]==0) { //最小的X
			cutNum[0]=x;
		}
		if (cutNum[0]<0) {//如果为负数则为0
			cutNum[0]=0;
		}
		if (x>cutNum[1]) { //最大的X
			cutNum[1]=x;
		}
		if (cutNum[1]>WindowWigth) {
			cutNum[1]=WindowWigth;
		}
		if (y<cutNum[2]||cutNum[2]==0) { //最小的Y
			cutNum[2]=y;
		}
		if (cutNum[2]<0) {
			cutNum[2]=0;
		}
		if (y>cutNum[3]) { //最大的Y
			cutNum[3]=y;
		}
		if (cutNum[3]>WindowHeigth) {
			cutNum[3]=WindowHeigth;
		}
	}
}
