/*
 * Custom ImageView whose only added behaviour is in setBackgroundDrawable, which replaces a bitmap
 * background with a circular crop of its centre on a transparent square canvas; onDraw just defers
 * to ImageView.
 */
package com.draranex.call.ccs.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImgView extends ImageView {
	
	private Context context;
	
	public RoundImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public RoundImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
	}
	
	// Crops the given bitmap background to a circle with a 5px margin on each side
	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background) {
		// Both stay null when background is null, so the view then receives a BitmapDrawable
		// wrapping a null bitmap.
		Bitmap bitmap = null;
		Bitmap roundBitmap = null;
		if (background != null)
		{
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			PorterDuffXfermode kXfermodeDrawOverPic = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);  
			// The cast requires the background to be a BitmapDrawable; any other Drawable type
			// throws ClassCastException here.
			bitmap = ((BitmapDrawable) background).getBitmap();
			int w, h;
			// The mask diameter is the shorter side, e.g. a 200x100 bitmap gives w = h = 100.
			if (bitmap.getWidth() > bitmap.getHeight()) 
			{
				w = h = bitmap.getHeight();
			}
			else
			{
				w = h = bitmap.getWidth();
			}
			Bitmap round=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); 
			Canvas canvas = new Canvas(round);
			
			Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);  
			paint2.setColor(Color.BLACK);  
			paint2.setAntiAlias(true);  
			
			RectF rectm  =  new RectF(0,0,w,h);
			canvas.drawOval(rectm, paint2); 
			
			// The output is 10px larger than the mask each way so the circle, drawn at (5,5),
			// leaves the border.
			roundBitmap = Bitmap.createBitmap(w+10, h+10, Bitmap.Config.ARGB_8888);
			Canvas cava = new Canvas(roundBitmap);
			
			// Centres the source on the output with integer halving: for a 200x100 bitmap into
			// 110x110 the offsets are -(200-110)/2 = -45 and -(100-110)/2 = 5.
			cava.drawBitmap(bitmap, -(bitmap.getWidth()-(w+10))/2, -(bitmap.getHeight()-(h+10))/2, paint);
			// DST_IN keeps the already drawn picture only where the black oval is opaque, so
			// everything outside the circle becomes transparent.
			paint.setXfermode(kXfermodeDrawOverPic);
			cava.drawBitmap(round, 5, 5, paint);
			paint.setXfermode(null);
		}
		
		super.setBackgroundDrawable(new BitmapDrawable(getResources(), roundBitmap));

	}
}
