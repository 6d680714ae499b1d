/*
 * Text field that shows a clear icon as its right compound drawable only while it has focus and
 * holds text, and empties itself when a touch is released over that icon. It listens to its own
 * focus and text changes to keep the icon in step.
 */
package com.draranex.call.domain;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.draranex.pocketoffice.R;

//删除输入框
public class ClearEditText extends EditText implements
		android.text.TextWatcher, android.view.View.OnFocusChangeListener
{
	private Drawable clearIcon;

	public ClearEditText(Context context)
	{
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Index 2 is the right drawable; an XML drawableRight is reused as the icon, otherwise a
		// bundled resource.
		clearIcon = (Drawable) getCompoundDrawables()[2];
		if (clearIcon == null)
		{
			clearIcon = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
		}
		// Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
		// draws with the drawable's existing bounds.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
							clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	private void setClearIconVisible(boolean flag)
	{
		Drawable drawable;
		if (flag)
		{
			drawable = clearIcon;
		} else
		{
			drawable = null;
		}
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(getCompoundDrawables()[0],
							 getCompoundDrawables()[1],
							 drawable,
							 getCompoundDrawables()[3]);
	}

	public void onFocusChange(View view, boolean flag)
	{
		if (flag)
		{
			setClearIconVisible(getText().length() > 0);
		} else
		{
			setClearIconVisible(false);
		}
	}

	public void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
		// Follows text length without checking focus, so a programmatic setText can show the icon
		// while unfocused.
		setClearIconVisible(charsequence.length() > 0);
	}

	public void afterTextChanged(Editable arg0) {
	}

	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	// Clears the text when the touch is released over the clear icon
	public boolean onTouchEvent(MotionEvent motionevent)
	{
		// The hit test only applies while the icon is showing.
		if (getCompoundDrawables()[2] != null)
		{
			boolean flag;
			// Action 1 is MotionEvent.ACTION_UP.
			if (motionevent.getAction() == 1)
			{
				// Only x is tested: width 300, right padding 10 and a 40px icon give a hit for 250
				// < x < 290, at any height.
				if ((motionevent.getX() > (getWidth() - getPaddingRight() - clearIcon
						.getIntrinsicWidth()))
						&& (motionevent.getX() < (getWidth() - getPaddingRight())))
				{
					flag = true;
				} else
				{
					flag = false;
				}
				if (flag)
				{
					setText("");
				}
			}
		}
		// Always forwarded, so cursor placement and focus still happen on the same touch.
		return super.onTouchEvent(motionevent);
	}
}
