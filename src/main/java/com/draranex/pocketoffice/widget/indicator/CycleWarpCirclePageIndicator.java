package com.draranex.pocketoffice.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.draranex.pocketoffice.widget.cyclepager.CyclePagerAdapter;
import com.draranex.pocketoffice.widget.cyclepager.CycleWarpViewPager;

/**
 * One dot per real page of a {@link CycleWarpViewPager}, the current one highlighted.
 */
public class CycleWarpCirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private CycleWarpViewPager viewPager;

    public CycleWarpCirclePageIndicator(Context context) {
        this(context, null);
    }

    public CycleWarpCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 12 * density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(CycleWarpViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    private int getRealCount() {
        if (viewPager == null || !(viewPager.getAdapter() instanceof CyclePagerAdapter)) {
            return 0;
        }
        return ((CyclePagerAdapter) viewPager.getAdapter()).getRealCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(getRealCount() * spacing) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getRealCount();
        if (count == 0) {
            return;
        }
        int current = viewPager.getRealCurrentItem();
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft() + (contentWidth - count * spacing) / 2 + spacing / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(left + i * spacing, cy, radius, paint);
        }
    }
}
