package com.draranex.pocketoffice.widget.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Thin dividers between grid cells: a line along the right and the bottom edge of each cell.
 * Rows that span the whole width (header, footer) get none. Lines are drawn inside the cells,
 * so the cell sizes stay as laid out.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final float lineWidth;

    public DividerItemDecoration(Context context) {
        lineWidth = Math.max(1f, context.getResources().getDisplayMetrics().density / 2);
        paint.setColor(0xFFE0E0E0);
        paint.setStrokeWidth(lineWidth);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        float half = lineWidth / 2;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) child.getLayoutParams();
            if (lp.getSpanSize() >= spanCount) {
                continue;
            }
            float left = child.getLeft() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            float right = child.getRight() + child.getTranslationX();
            float bottom = child.getBottom() + child.getTranslationY();
            c.drawLine(right - half, top, right - half, bottom, paint);
            c.drawLine(left, bottom - half, right, bottom - half, paint);
        }
    }
}
