/*
 * A ListView that draws a section header pinned over its top edge. The adapter must implement
 * PinnedHeaderAdapter, which reports a state for the first visible position and fills in the
 * header view. onMeasure sizes the header, and onLayout places it at the top and re-evaluates the
 * state. dispatchDraw paints it over the rows whenever it is marked visible. In state 2 the header
 * slides up and fades as the first row's bottom edge rises past it.
 */
package com.draranex.poffice.dial.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class HeadListView extends ListView {

    /**
     * Not a list child; it is drawn by hand in dispatchDraw.
     */
    private View pinnedHeader;
    private PinnedHeaderAdapter pinnedAdapter;
    private boolean pinnedVisible;
    /**
     * The measured size is cached in onMeasure and used for every header layout.
     */
    private int headerWidth;
    private int headerHeight;

    public HeadListView(Context context) {
        super(context);
    }

    public HeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void updatePinnedHeader(int firstVisibleItem) {
        if (pinnedHeader != null) {
            // 0 hides the header, 1 pins it fully at the top, and 2 shifts it up by however much
            // the first row's bottom falls short of the header height.
            int state = pinnedAdapter.getPinnedHeaderState(firstVisibleItem);

            switch (state) {
                case 0: {
                    // pinned header未显示
                    pinnedVisible = false;
                    break;
                }

                case 1: {
                    // 更新pinned header的内容
                    pinnedAdapter.configurePinnedHeader(pinnedHeader, firstVisibleItem, 255);

                    // Lays the header out again only if it has moved, which avoids a layout pass
                    // on every scroll step.
                    if (pinnedHeader.getTop() != 0) {
                        pinnedHeader.layout(0, 0, headerWidth, headerHeight);
                    }

                    // pinned header为可见
                    pinnedVisible = true;
                    break;
                }

                case 2: {
                    // 获取第一个child在header推上后剩余显示内容的高度，完全显示就是底部，部分在上。
                    int bottom = getChildAt(0).getBottom();
                    int headerHeight = pinnedHeader.getHeight();
                    int y;
                    int alpha;

                    if (bottom < headerHeight) {//上移
                        // 标题在底部显示为透明状态
                        y = (bottom - headerHeight);
                        // Example: with a 40 px header and the first row's bottom at 30 px, y =
                        // -10 and alpha = 255 * 30 / 40 = 191, so the header sits 10 px above the
                        // top and fades.
                        alpha = 255 * (headerHeight + y) / headerHeight;
                    } else {
                        y = 0;
                        alpha = 255;
                    }

                    pinnedAdapter.configurePinnedHeader(pinnedHeader, firstVisibleItem, alpha);

                    if (pinnedHeader.getTop() != y) {
                        // The top uses the local height but the bottom uses the measured field, so
                        // the header keeps its measured size while shifted.
                        pinnedHeader.layout(0, y, headerWidth, this.headerHeight + y);
                    }

                    pinnedVisible = true;
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedVisible) {
            // Drawn after the rows so it covers them.
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            pinnedHeader.layout(0, 0, headerWidth, headerHeight);

            // 请求第一个可见元素(位于第一个)，再次更新pinned header
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (pinnedHeader != null) {
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter passed in must implement PinnedHeaderAdapter, or this cast throws
        // ClassCastException.
        pinnedAdapter = (PinnedHeaderAdapter) adapter;
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;

        // 禁用pinned header的渐变效果
        if (pinnedHeader != null) {
            setFadingEdgeLength(0);
        }
        // Triggers measure and layout so the new header gets sized and placed.
        requestLayout();
    }

}
