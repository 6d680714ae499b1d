package com.draranex.pocketoffice.dial.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class HeadListView extends ListView{
	public static interface PinnedHeaderAdapter {
		/**
		 * Computes the state of the pinned header for the given position of
		 * the first visible list item: 0 hides the header, 1 shows it at the
		 * top of the list, 2 shows it pushed up by the first visible item.
		 */
		int getPinnedHeaderState(int position);

		/**
		 * Configures the pinned header view to match the first visible list
		 * item.
		 *
		 * @param header pinned header view.
		 * @param position position of the first visible list item.
		 * @param alpha fading of the header view, between 0 and 255.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	private View pinnedHeaderView;
	private PinnedHeaderAdapter headerAdapter;

	private int headerHeight;
	private int headerWidth;

	private boolean headerVisible;


	public HeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HeadListView(Context context) {
		super(context);
	}

	public void setPinnedHeaderView(View view) {
		pinnedHeaderView = view;

		if (pinnedHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		headerAdapter = (PinnedHeaderAdapter)adapter;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (pinnedHeaderView != null) {
			pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
			updatePinnedHeader(getFirstVisiblePosition());
		}
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedHeaderView != null) {
			measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = pinnedHeaderView.getMeasuredWidth();
			headerHeight = pinnedHeaderView.getMeasuredHeight();
		}
	}
	
	public void updatePinnedHeader(int firstVisibleItem) {
		if (pinnedHeaderView != null) {
			int state = headerAdapter.getPinnedHeaderState(firstVisibleItem);

			switch (state) {
				case 0: {
					headerVisible = false;
					break;
				}

				case 1: {
					headerAdapter.configurePinnedHeader(pinnedHeaderView, firstVisibleItem, 255);
					if (pinnedHeaderView.getTop() != 0) {
						pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
					}
					headerVisible = true;
					break;
				}

				case 2: {
					View firstView = getChildAt(0);
					int bottom = firstView.getBottom();
					int height = pinnedHeaderView.getHeight();
					int y;
					int alpha;
					if (bottom < height) {
						y = (bottom - height);
						alpha = 255 * (height + y) / height;
					} else {
						y = 0;
						alpha = 255;
					}
					headerAdapter.configurePinnedHeader(pinnedHeaderView, firstVisibleItem, alpha);
					if (pinnedHeaderView.getTop() != y) {
						pinnedHeaderView.layout(0, y, headerWidth, headerHeight + y);
					}
					headerVisible = true;
					break;
				}
			}
		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			drawChild(canvas, pinnedHeaderView, getDrawingTime());
		}
	}
}
