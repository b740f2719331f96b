/*
 * Draws a gauge on a SurfaceView: a dial bitmap with a pointer bitmap rotated over it.
 * surfaceCreated decodes both bitmaps, sizes the redraw rectangle and starts a render thread. run
 * then redraws about every 50 ms until surfaceDestroyed clears flag. setValue maps 0 to 10000 onto
 * 0 to 270 degrees, with no clamping: for example, 5000 gives 135 degrees, and the next frame
 * picks it up.
 */
package com.selronex.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selronex.R;

/**
 * 仪表盘View
 * 
 */
public class DashboardView extends SurfaceView 
                       implements SurfaceHolder.Callback,Runnable {
	private Thread thread;//声明一个线程
	private SurfaceHolder holder;	
	private Canvas canvas;
	/**
	 * Set by the surface callbacks and read by the render thread to keep it looping.
	 */
	private boolean flag;
	private Paint paint;
	private int screenW,screenH;//使屏幕宽,高
	private Bitmap bigDialBmp,bigPointerBmp;
	private int bigPointerX,bigPointerY;
	//转动的角度
	private float bigDialDegrees=0;

	private Rect bgRect;

	
	public DashboardView(Context context,AttributeSet set) {
		super(context,set);
		holder=getHolder();
		holder.addCallback(this);		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setTextSize(22);
		setFocusable(true);
		setFocusableInTouchMode(true);	
	}
	
	public void myDraw(){
		try{
			// If lockCanvas returns null, drawColor throws, the catch prints the error and that
			// frame is skipped.
			canvas=holder.lockCanvas(bgRect);
			canvas.drawColor(Color.BLACK);		
			drawBigDial();
			holder.unlockCanvasAndPost(canvas);
		}catch(Exception err){
			err.printStackTrace();
		}
	}
	
	//画大表盘
	public void  drawBigDial(){
		// Both bitmaps are drawn at the origin, and the pointer turns about its own centre, so the
		// pointer image's centre has to sit over the dial's pivot.
		canvas.drawBitmap(bigDialBmp, 0, 0, paint);
		canvas.save();
		
		//旋转指针
		canvas.rotate(bigDialDegrees, 
					bigPointerBmp.getWidth()/2,
					bigPointerBmp.getHeight()/2);
		canvas.drawBitmap(bigPointerBmp, 0, 0, paint);
		
		// Restoring removes the rotation so later drawing on this canvas is not turned.
		canvas.restore();
	}

	@Override
	public void run() {
		while(flag){
			//每帧至少间隔50毫秒
			long start=System.currentTimeMillis();
			myDraw();
			long end=System.currentTimeMillis();
			try{
				if(end-start<50){
					Thread.sleep(50-(end-start));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override	
	public void surfaceCreated(SurfaceHolder arg0) {
		// The bitmaps and the redraw rectangle are rebuilt each time the surface is created, using
		// the view's size at that moment.
		bigDialBmp=BitmapFactory.decodeResource(getResources(),
			R.drawable.dashboard);
		bigPointerBmp=BitmapFactory.decodeResource(getResources(),R.drawable.point);
		screenH		=	getHeight();
		screenW		=	getWidth();
		bgRect=new Rect(0,0,screenW,screenH);
		bigPointerX=0;
		bigPointerY=0;
		flag=true;

		thread=new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
			int arg3) {
	}

	/**
	 * 设置值，供外部调用
	 * @param value 0-10000
	 */
	public void setValue(float value){
		//0-10000
		bigDialDegrees=(270*value)/10000;
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0){
		// The loop ends after the frame in progress; the thread is not waited for.
		flag=false;
	}

}
