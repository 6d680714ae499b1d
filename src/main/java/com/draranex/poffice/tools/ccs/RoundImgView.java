/*
 * Builds an ImageView whose bitmap backgrounds are cropped to a circle. setBackgroundBitmap wraps
 * a bitmap in a BitmapDrawable and hands it to the overridden setBackgroundDrawable. That method
 * sends every BitmapDrawable through createRoundBitmap, which centres the source on a square
 * canvas and then draws the oval mask from createOvalBitmap with DST_IN, so only pixels inside the
 * circle keep their alpha. Other drawables, and null, are passed to the superclass unchanged.
 */
package com.draranex.poffice.tools.ccs;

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

/**
 * 自定义圆形ImageView
 */
public class RoundImgView extends ImageView {

	private Context context;

	public RoundImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public RoundImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 创建圆形bitmap
	 */
	private Bitmap createOvalBitmap(int width, int height) {

		// ARGB_8888 keeps an alpha channel, so the area outside the oval stays fully transparent
		// and DST_IN clears the photo there.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		RectF oval = new RectF(0, 0, width, height);
		canvas.drawOval(oval, paint);

		return bitmap; // 返回圆形不带交际边框的bitmap（用来当mask用的）
	}

	/**
	 * drawable to bitmap
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		// This cast throws ClassCastException for any other drawable type; setBackgroundDrawable
		// only reaches it after an instanceof BitmapDrawable check.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		return bitmapDrawable.getBitmap();
	}

	/**
	 * 创建圆形带有边框的bitmap（带有透明边框）
	 */
	@SuppressWarnings("deprecation")
	private Bitmap createRoundBitmap(Drawable drawable, int inset, int xoff) {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		final PorterDuffXfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

		Bitmap bitmap = drawableToBitmap(drawable);// 转换drawable为bitmap
		int wh = 0;
		// 确定裁剪后的bitmap宽高
		if (bitmap.getWidth() > bitmap.getHeight()) {
			// The side is the shorter edge minus inset: 200x120 with inset 0 gives wh = 120. An
			// inset at or above the shorter edge makes wh zero or negative, and createBitmap then
			// throws.
			wh = bitmap.getHeight() - inset;
		} else {
			wh = bitmap.getWidth() - inset;
		}

		Bitmap mask = createOvalBitmap(wh, wh); // 创建圆形无边框的mask

		// 定义圆形bitmap的宽高（圆形bitmap会是带有透明边框的）
		final int width = wh + xoff * 2;
		// The output is wh + 2*xoff square: wh 120 with xoff 5 gives 130x130, and the mask drawn
		// at (5,5) leaves a 5px transparent ring.
		final int heigth = wh + xoff * 2;

		Bitmap output = Bitmap.createBitmap(width, heigth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// 调整bitmap的中心位置
		int left = (bitmap.getWidth() - width) / 2;
		// For 200x120 into 130x130, left = 35 and top = -5, so the source is drawn at (-35, 5) and
		// its centre lands on the output's centre.
		int top = (bitmap.getHeight() - heigth) / 2;
		canvas.drawBitmap(bitmap, -left, -top, paint); // 画居中的原始bitmap

		// DST_IN keeps the photo already drawn only where the mask is opaque, scaled by the mask's
		// alpha.
		paint.setXfermode(maskXfermode);

		canvas.drawBitmap(mask, xoff, xoff, paint); // 画mask

		paint.setXfermode(null);

		return output;
	}

	/**
	 * bitmap to drawable
	 */
	@SuppressWarnings("deprecation")
	private Drawable bitmapToDrawable(Bitmap bitmap) {
		// Building the drawable with the view's resources gives it the display density, so it is
		// not rescaled as a default-density bitmap.
		return new BitmapDrawable(getResources(), bitmap);
	}

	/**
	 * 初始化
	 */
	private void init(Context context, AttributeSet attrs) {

		this.context = context;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setBackgroundBitmap(Bitmap originBitmap) {
		// A null bitmap goes straight to the superclass to clear the background and skips the
		// cropping path.
		if (originBitmap != null) {
			setBackgroundDrawable(new BitmapDrawable(getResources(), originBitmap));
		} else {
			super.setBackgroundDrawable(null);
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {

		// Every bitmap background set on this view is cropped to a circle with a 5px transparent
		// margin, including those set through super calls; other drawables are kept as they are.
		Bitmap roundBitmap = background instanceof BitmapDrawable ? createRoundBitmap(background, 0, 5) : null;

		super.setBackgroundDrawable(roundBitmap != null ? bitmapToDrawable(roundBitmap) : background);
	}

}
