/*
 * A ListView that draws a pinned section header over its rows; the adapter must be a
 * PinnedSectionAdapter, which reports a header state for each position and fills the header view.
 * onMeasure sizes the header, onLayout puts it at the top and calls updateHeader, and dispatchDraw
 * draws it after the rows while it is visible. All header work is skipped while headerView is
 * null.
 */
package com.draranex.activity.ui.call;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class HeadListView extends ListView {
	
	private PinnedSectionAdapter adapter;
	
	private int headerWidth;
	
	private int headerHeight;
	
	private boolean headerVisible=false;
	
	private View headerView;
	
	public final void updateHeader(int firstVisibleItem){
		if(headerView==null)return;
		// State 0 hides the header, 1 pins it at the top, and 2 pushes it up as the next section
		// arrives.
		int section = adapter.getHeaderState(firstVisibleItem);
		switch (section) {
		case 0:{
			headerVisible=false;
			break;
		}
		case 1:{
			adapter.configureHeader(headerView, firstVisibleItem);
			if(headerView.getTop()!=0){
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible=true;
			break;
		}
		case 2:{
			// 头部被下一分组顶上去时向上平移
			int bottom = getChildAt(0).getBottom();
			// Example: with a header 40 high and the first row's bottom at 25, top becomes -15, so
			// the header spans -15 to 25 and its bottom meets that row's bottom.
			int headerHeight = headerView.getHeight();
			int top=0;
			if(bottom<headerHeight){
				top = bottom-headerHeight;
			}
			adapter.configureHeader(headerView, firstVisibleItem);
			int t2 = headerView.getTop();
			// The header is laid out again only when its position has changed.
			if(t2!=top){
				headerView.layout(0, top, headerWidth, this.headerHeight+top);
			}
			headerVisible=true;
			break;
		}
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so the header sits above the rows.
		if(headerVisible)
			drawChild(canvas, headerView, getDrawingTime());
	}
	
	public HeadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadListView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(headerView!=null){
			headerView.layout(0, 0, headerWidth, headerHeight);
			int firstItem = getFirstVisiblePosition();
			updateHeader(firstItem);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any adapter that is not a PinnedSectionAdapter throws a ClassCastException here.
		this.adapter = (PinnedSectionAdapter) adapter;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(headerView!=null){
			// The header is measured with the list's own specs, and the sizes kept here are reused
			// by the layout calls.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}
}
