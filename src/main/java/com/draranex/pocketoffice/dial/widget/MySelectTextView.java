/*
 * Gives a TextView press feedback by turning its text dark gray on touch down and back to white on
 * release or cancel, then lets normal TextView touch handling run.
 */
package com.draranex.pocketoffice.dial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.draranex.pocketoffice.R;

/**
 * 按下时会改变文字颜色的TextView
 *
 */
public class MySelectTextView extends TextView {

	public MySelectTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MySelectTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySelectTextView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setTextColor(getResources().getColor(R.color.white));
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setTextColor(getResources().getColor(R.color.darkGray));
		}
		// Returning the superclass result keeps clicks and other default touch behaviour working.
		return super.onTouchEvent(event);
	}
}
