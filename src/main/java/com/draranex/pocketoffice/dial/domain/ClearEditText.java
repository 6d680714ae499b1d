/*
 * EditText that shows a clear icon in the right compound-drawable slot while it has content, and
 * empties the text when a touch is released over that icon. Visibility is toggled by swapping the
 * right drawable in and out. The touch handler only reacts while that slot is filled, so a hidden
 * icon cannot clear text. Focus and text-change callbacks recompute visibility, and clearing the
 * text fires onTextChanged, which hides the icon again.
 */
package com.draranex.pocketoffice.dial.domain;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.draranex.pocketoffice.R;

public class ClearEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {

	private Drawable clearIcon;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		// Uses the platform EditText style as the default so it looks like a normal field.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initClearIcon();
	}

	/**
	 * initClearIcon runs first and hides the icon, so a supplied icon replaces it only for later
	 * times it is shown.
	 */
	@TargetApi(21)
	public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes, Drawable clearIcon) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initClearIcon();
		if (clearIcon != null) {
			this.clearIcon = clearIcon;
			this.clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
					clearIcon.getIntrinsicHeight());
		}
	}

	private void initClearIcon() {
		// Index 2 is the right drawable in left, top, right, bottom order; an icon set in XML is
		// reused.
		clearIcon = getCompoundDrawables()[2];

		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(
					R.drawable.emotionstore_progresscancelbtn);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so without this the icon
		// would have zero size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/**
	 * Nothing to do here; onTextChanged alone drives visibility.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		boolean flag = false;

		// Shown only when focused and non-empty; losing focus always hides it.
		if (hasFocus) {
			if (getText().length() > 0) {
				flag = true;
			}
			setClearIconVisible(flag);
		} else {
			setClearIconVisible(false);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		boolean flag = false;
		// Does not check focus, so text set while unfocused also shows the icon.
		if (s.length() > 0) {
			flag = true;
		}
		setClearIconVisible(flag);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		if (getCompoundDrawables()[2] != null) {
			// Hit test on release. Example: width 300, paddingRight 10 and icon width 40 accept x
			// strictly between 250 and 290. Only x is checked.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 点击位置落在右侧清除图标内
				flag = (event.getX() > getWidth() - getPaddingRight() - clearIcon
						.getIntrinsicWidth())
						&& (event.getX() < getWidth() - getPaddingRight());
				if (flag) {
					// The empty text triggers onTextChanged, which hides the icon.
					setText("");
				}
			}
		}

		// The event still goes to EditText so cursor and focus handling keep working.
		return super.onTouchEvent(event);
	}

	protected void setClearIconVisible(boolean visible) {
		// Keeps the other three drawables so only the right slot changes.
		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

}
