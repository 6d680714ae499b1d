/*
 * An EditText that shows a clear icon at its right end whenever it holds text. A text watcher adds
 * or removes the icon. onTouchEvent tests each touch against the icon's bounds: a press inside it
 * shows the pressed look, and a release inside it empties the field. Touches elsewhere go to
 * normal EditText handling. setScrapableDrawable changes only the stored drawable, which is shown
 * at the next text change.
 */
package com.draranex.pocketoffice.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.draranex.pocketoffice.R;

public class ScrapableEditText extends EditText {
    /**
     * Defaults to true. When false, the icon still shows, but touches on it go to the normal
     * EditText handling.
     */
    private boolean enableScrapable = true;
    private Drawable scrapableDrawable;
    public ScrapableEditText(Context context, AttributeSet attrs){
        super(context,attrs);
        initScrapable(context,attrs);
    }
    private void initScrapable(Context context, AttributeSet attrs) {
        scrapableDrawable = context.getResources().getDrawable(R.drawable.btn_delete_xml);
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(getText().toString().length() > 0){
                    // setCompoundDrawablesWithIntrinsicBounds also sets the drawable's bounds to
                    // its intrinsic size. isTouchInArea relies on those bounds.
                    setCompoundDrawablesWithIntrinsicBounds(null, null, scrapableDrawable, null);
                }
                else{
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        });
    }
    public Drawable getScrapableDrawable() {
        return scrapableDrawable;
    }
    private boolean isTouchInArea(MotionEvent event) {
        Rect bound = scrapableDrawable.getBounds();
        // The icon's box is computed in view coordinates. For a view 400 wide and 100 high,
        // paddingRight 20, compound padding of 10 top and bottom, and a 40x40 icon: x = 400-20-40
        // = 340, y_len = 80, y = (80-40)/2+10 = 30. The box is therefore 340–380 across and 30–70
        // down.
        int x_len = this.getRight() - this.getLeft() - this.getPaddingRight() - bound.width();
        int y_len = this.getBottom() - this.getTop() - this.getCompoundPaddingBottom()
                - this.getCompoundPaddingTop();
        int x = x_len;
        int y = (y_len - bound.height()) / 2 + this.getCompoundPaddingTop();
        Log.i("startX :", "startX :" + x);
        Log.i("startY :", "startY :" + y);
        // The comparisons are strict, so a touch exactly on an edge of the box does not count as a
        // hit.
        boolean isInArea = ( event.getX() > x && event.getX() < (x + bound.width()) && event.getY() > y && event.getY() < (bound.height() + y));
        Log.i("isInArea",  "isInArea : " + isInArea);
        return isInArea;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icon is shown only while there is text, so an empty field skips the hit test and its
        // reliance on bounds.
        boolean isScrapable = getText().toString().length() > 0 ? true : false;
        if (isScrapable) {
            if(enableScrapable == true && isTouchInArea(event)){
                Log.i("onTouchEvent", "isEnableScrapable && isTouchInScrapable(event) : " + (enableScrapable && isTouchInArea(event)));
                int[] onPressedState = { android.R.attr.state_focused,
                        android.R.attr.state_window_focused, android.R.attr.state_enabled,
                        android.R.attr.state_pressed, android.R.attr.state_accelerated,
                        android.R.attr.state_multiline, };
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scrapableDrawable.setState(onPressedState);
                        return true;      // 消费这个事件,onClick事件将不再被触发
                    case MotionEvent. ACTION_MOVE:
                        scrapableDrawable.setState(onPressedState);
                        return true;      // 消费这个事件,onClick事件将不再被触发
                    case MotionEvent. ACTION_UP:
                        // Clearing the text fires the watcher, which removes the icon. The
                        // drawable state is then reset from the view's state.
                        setText("");
                        scrapableDrawable.setState(getDrawableState());
                        return true;
                    default :
                        break;
                }
            }
            else{
                // A touch outside the box resets the icon to the view's own state. This drops the
                // pressed look if a press has slid off the icon.
                scrapableDrawable.setState(getDrawableState());
            }
        }
        boolean result = super. onTouchEvent(event);
        return result;
    }
    public void setEnableScrapable(boolean enableScrapable) {
        this.enableScrapable = enableScrapable;
    }
    public void setScrapableDrawable(Drawable delDrawable) {
        this.scrapableDrawable = delDrawable;
    }
}
