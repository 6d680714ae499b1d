/*
 * An EditText that clears its own text when the user taps a delete icon drawn inside its right
 * padding. The constructor loads the icon and attaches a ScrapableTextWatcher. On each touch,
 * onTouchEvent uses isTouchInArea to test the point against the icon's bounds. A hit while text is
 * present is consumed, changes the icon's pressed look, and empties the field on release. Any
 * other touch goes to the normal EditText handling.
 */
package com.draranex.poffice.comm.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.draranex.pocketoffice.R;

/**
 * A ScrapableEditText is a editText works as EditText, 
 * but it show a clickable delete button on the right side.
 * 
 */
public class ScrapableEditText extends EditText {
	
	/**
	 * No setter is shown, so the delete behaviour is on for every instance.
	 */
	private boolean enableScrapable = true;
	
	/**
	 * Package-private and shared with the watcher, which receives this view in the constructor.
	 */
	Drawable deleteIcon;

	public ScrapableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		deleteIcon = context.getResources().getDrawable(R.drawable.btn_delete_xml);
		addTextChangedListener(new ScrapableTextWatcher(this));
	}
	
	private boolean isTouchInArea(MotionEvent event) {
		int startX;
		int startY;
		// The hit box uses the drawable's own bounds, so it has zero size until those bounds are
		// set.
		Rect bounds = deleteIcon.getBounds();
		int height = getBottom() - getTop() - getCompoundPaddingBottom() - getCompoundPaddingTop();
		// Right-aligns the box against the right padding, in view-local coordinates. For example,
		// width 400, paddingRight 10 and icon width 40 give startX = 350, and a hit needs x
		// strictly between 350 and 390.
		startX = getRight() - getLeft() - getPaddingRight() - bounds.width();
		// Centres the box vertically in the content area. Height 100 with compound paddings of 10
		// gives 80, and an icon 40 high gives startY = 10 + 20 = 30.
		startY = getCompoundPaddingTop() + (height - bounds.height()) / 2;
		Log.i("startX :", "startX :" + startX);
		Log.i("startY :", "startY :" + startY);
		boolean isInArea = ((event.getX() > startX) && (event.getX() < (startX + bounds.width()))
				&& (event.getY() > startY) && (event.getY() < (startY + bounds.height())));
		Log.i("isInArea", "isInArea : " + isInArea);
		return isInArea;
	}
	
	// Handle scrapable area clicked
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touchedDeletable = false;
		// With empty text no icon handling runs, and the event always goes to super.
		boolean hasText = getText().toString().length() > 0;
		if(hasText) {
			if(enableScrapable && isTouchInArea(event)) {
				Log.i("onTouchEvent", "isEnableScrapable && isTouchInScrapable(event) : " + (enableScrapable && isTouchInArea(event)));
				final int [] stateSelected =
					{ android.R.attr.state_focused,
					android.R.attr.state_window_focused,
					android.R.attr.state_enabled,
					android.R.attr.state_pressed,
					android.R.attr.state_accelerated,
					android.R.attr.state_multiline };
				// Other actions fall through to the default handling
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchedDeletable = true;
					// Gives the icon a pressed look while the finger is down. Consuming the event
					// keeps EditText from moving the cursor or opening selection.
					deleteIcon.setState(stateSelected);
					break;
				case MotionEvent.ACTION_UP:
					touchedDeletable = true;
					// Clearing happens on release, so a press that moves out of the box before
					// lifting does not clear the text.
					setText("");
					deleteIcon.setState(getDrawableState());
					break;
				case MotionEvent.ACTION_MOVE:
					touchedDeletable = true;
					deleteIcon.setState(stateSelected);
					break;
				}
			} else{
				touchedDeletable = false;
				// A touch outside the box puts the icon back to the view's normal state, then
				// falls through to default editing.
				deleteIcon.setState(getDrawableState());
			}
		}
		// Returns true only when the touch hit the icon with DOWN, UP or MOVE. Other actions, such
		// as CANCEL, return whatever super returns.
		return touchedDeletable ? true : super.onTouchEvent(event);
	}
}
