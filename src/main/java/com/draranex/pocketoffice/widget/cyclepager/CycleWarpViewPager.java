package com.draranex.pocketoffice.widget.cyclepager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A ViewPager that wraps around: its {@link CyclePagerAdapter} reports far more pages than it has,
 * each page position standing for real item {@code position % getRealCount()}.
 */
public class CycleWarpViewPager extends ViewPager {

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    private CyclePagerAdapter warpAdapter;
    private OnSingleTapListener singleTapListener;
    private final GestureDetector tapDetector;

    public CycleWarpViewPager(Context context) {
        this(context, null);
    }

    public CycleWarpViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return false;
            }
        });
    }

    public void setWarpAdapter(CyclePagerAdapter adapter) {
        warpAdapter = adapter;
        setAdapter(adapter);
    }

    /** The real item shown: the current page position mapped onto the adapter's real items. */
    public int getRealCurrentItem() {
        if (warpAdapter == null || warpAdapter.getRealCount() <= 0) {
            return 0;
        }
        return getCurrentItem() % warpAdapter.getRealCount();
    }

    public void setOnSingleTapUp(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // the pages' own views may take the touch, so taps are seen here, before dispatch
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
