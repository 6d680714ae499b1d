/*
 * An ImageView that crops any bitmap background into a circle before showing it.
 * setBackgroundBitmap wraps a bitmap in a BitmapDrawable, and the overridden setBackgroundDrawable
 * sends each BitmapDrawable through createRoundedBitmap. That method centres the source on a
 * canvas 5 pixels larger on every side than the circle. It then masks the source with a black oval
 * using DST_IN.
 */
package com.draranex.pocketoffice.tools.contacts;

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

	@SuppressWarnings("unused")
	private Context context;

	public RoundImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context, attrs);
	}

	public RoundImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context, attrs);
	}

	private Bitmap createCircleBitmap(int width, int height) {
		Bitmap tmpBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tmpBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, width, height);
		canvas.drawOval(rect, paint);
		return tmpBitmap;
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		// Only reached with a BitmapDrawable, because setBackgroundDrawable checks the type first.
		// The drawable's own bitmap is returned.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap originalBitmap = bd.getBitmap();
		return originalBitmap;
	}

	private Bitmap createRoundedBitmap(Drawable drawablePortrait,
			int widthOffset, int strokeWeight) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// 设置Xfermode模式，取两图片的交集
		PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(
				PorterDuff.Mode.DST_IN);
		// 将头像转为bitmap
		Bitmap originalBitmap = drawableToBitmap(drawablePortrait);
		// The diameter is the shorter side minus widthOffset. For a 200x150 bitmap with offset 0,
		// it is 150, the canvas is 160x160, and the source is drawn at (-20, 5). A diameter of
		// zero or less makes Bitmap.createBitmap throw.
		int diameter = 0;
		if (originalBitmap.getWidth() > originalBitmap.getHeight()) {
			diameter = originalBitmap.getHeight() - widthOffset;
		} else {
			diameter = originalBitmap.getWidth() - widthOffset;
		}
		// 产生一个同样大小的黑色圆形
		Bitmap target = createCircleBitmap(diameter, diameter);
		// 创建四周各留出 strokeWeight 边距的画布
		Bitmap targetCanvasBitmap = Bitmap.createBitmap(
				diameter + 2 * strokeWeight, diameter + 2 * strokeWeight,
				Bitmap.Config.ARGB_8888);
		// 绑定画布
		Canvas canvas = new Canvas(targetCanvasBitmap);
		// 将源图居中拷贝到画布上
		canvas.drawBitmap(originalBitmap,
				-(originalBitmap.getWidth() - targetCanvasBitmap.getWidth())
						/ 2,
				-(originalBitmap.getHeight() - targetCanvasBitmap.getHeight())
						/ 2, paint);
		// 将源图和圆形“融合”，只保留圆内部分
		paint.setXfermode(porterDuffXfermode);
		// DST_IN acts only over the oval bitmap's square, so pixels inside that square but outside
		// the oval are cleared. The 5-pixel margin outside the square keeps whatever was drawn
		// there.
		canvas.drawBitmap(target, strokeWeight, strokeWeight, paint);
		// 去除融合设置，避免影响后续操作
		paint.setXfermode(null);
		return targetCanvasBitmap;
	}

	private Drawable bitmapToDrawable(Bitmap bp) {
		BitmapDrawable bd = new BitmapDrawable(getResources(), bp);
		return bd;
	}

	@SuppressWarnings("unused")
	private void initContext(Context context, AttributeSet attrs) {
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			// This goes through the override below, so the bitmap is cropped, while null is passed
			// straight to the superclass.
			setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		} else {
			super.setBackgroundDrawable(null);
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		Bitmap bitmap = null;
		// Only a bitmap background is cropped; null and other drawables are set as they are.
		if (background instanceof BitmapDrawable) {
			// 圆圈宽度更改此处
			bitmap = createRoundedBitmap(background, 0, 5);
		}
		super.setBackgroundDrawable(bitmap != null ? bitmapToDrawable(bitmap) : background);
	}

}
