/*
 * A TextView that reports a touch as consumed only when a ClickableSpan was hit, so other touches
 * are not consumed. ClickableSpanMovementMethod finds the span under the touch, selects it on down
 * and clicks it on up, and sets linkClicked on the view. onTouchEvent clears that flag before
 * delegating and returns it while consumeTouch is true. With consumeTouch true and a movement
 * method that never sets linkClicked, every touch returns false.
 */
package com.draranex.pocketoffice.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView
{
	public static class ClickableSpanMovementMethod extends LinkMovementMethod {

		/**
		 * The single shared instance keeps no per-view state, because the hit flag is stored on
		 * each widget.
		 */
		private static ClickableSpanMovementMethod instance = new ClickableSpanMovementMethod();

		private ClickableSpanMovementMethod() {
		}

		public static ClickableSpanMovementMethod getInstance() {
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Moves from view coordinates to layout coordinates by removing padding and adding
				// scroll. Only then do getLineForVertical and getOffsetForHorizontal see text
				// positions.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// Collects the spans covering the character offset, and only the first one is
				// acted on.
				ClickableSpan[] link = buffer.getSpans(off, off,
						ClickableSpan.class);

				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else {
						Selection.setSelection(buffer,
								buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}
					if (widget instanceof TextViewFixTouchConsume)
						((TextViewFixTouchConsume) widget).linkClicked = true;

					return true; // link found, consume
				} else {
					// On a miss the selection is cleared and Touch still processes the event, but
					// false is returned so the touch is not consumed.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					return false;
				}

			} else {

				// not a click action
				return Touch.onTouchEvent(widget, buffer, event);
			}
		};
	};

	public TextViewFixTouchConsume(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	boolean linkClicked;
	boolean consumeTouch = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		// The flag is reset before super so it reflects only this event. With consumeTouch true,
		// the return value says whether a link was hit.
		linkClicked = false;
		result = super.onTouchEvent(event);

		if (consumeTouch) {
			return linkClicked;
		}

		return result;
	}
}
