package com.draranex.pocketoffice.widget.pulltozoomrefresh.recyclerviewex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.draranex.pocketoffice.widget.pulltozoomrefresh.PullToZoomBase;

/**
 * A RecyclerView (the pull root) whose first item is a header. Pulling down while the list is at
 * its top makes the header taller (the zoom); letting go springs it back. A pull past the threshold
 * starts a refresh: the refresh view shows and the OnRefreshingListener is called, until
 * {@link #setRefreshComplete()}.
 */
public class PullToZoomRecyclerViewEx extends FrameLayout {

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    private static final float PULL_RESISTANCE = 0.5f;

    private final RecyclerView recyclerView;
    private final int touchSlop;
    private final int refreshThreshold;
    private ZoomRecyclerAdapter adapter;
    private RecyclerView.LayoutParams headerLayoutParams;
    private View refreshView;
    private PullToZoomBase.OnRefreshingListener onRefreshingListener;
    private OnAnimationEndListener onAnimationEndListener;
    private ValueAnimator springBack;

    private boolean refreshing;
    private boolean pulling;
    private float startY;
    private int baseHeaderHeight = -1;
    private int pullExtra;

    public PullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshThreshold = Math.round(60 * context.getResources().getDisplayMetrics().density);
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getPullRootView() {
        return recyclerView;
    }

    public View getHeaderView() {
        return adapter == null ? null : adapter.getHeaderView();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setAdapterAndLayoutManager(ZoomRecyclerAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        this.adapter = adapter;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (headerLayoutParams != null) {
            setHeaderLayoutParams(headerLayoutParams);
        }
    }

    public void setHeaderLayoutParams(RecyclerView.LayoutParams layoutParams) {
        headerLayoutParams = layoutParams;
        baseHeaderHeight = layoutParams.height;
        View header = getHeaderView();
        if (header != null) {
            header.setLayoutParams(layoutParams);
        }
    }

    public void setOnRefreshingListener(PullToZoomBase.OnRefreshingListener listener) {
        onRefreshingListener = listener;
    }

    public void setOnAnimationEndListener(OnAnimationEndListener listener) {
        onAnimationEndListener = listener;
    }

    /** Puts the view shown while refreshing at the top of this layout, hidden until a refresh. */
    public void setRefreshView(View view) {
        if (refreshView != null) {
            removeView(refreshView);
        }
        refreshView = view;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = Math.round(32 * getResources().getDisplayMetrics().density);
        addView(view, lp);
        view.setVisibility(refreshing ? VISIBLE : GONE);
    }

    /** Shows the refreshing state (the caller has started the refresh itself). */
    public void setRefreshing() {
        refreshing = true;
        if (refreshView != null) {
            refreshView.setVisibility(VISIBLE);
        }
    }

    public void setRefreshComplete() {
        refreshing = false;
        if (refreshView != null) {
            refreshView.setVisibility(GONE);
        }
    }

    private boolean isAtTop() {
        return getHeaderView() != null && !recyclerView.canScrollVertically(-1);
    }

    /** Starts a pull when the list is at its top and the finger has moved down past the touch slop. */
    private void startPullIfDown(MotionEvent ev) {
        if (!pulling && (springBack == null || !springBack.isRunning()) && isAtTop()
                && ev.getY() - startY > touchSlop) {
            pulling = true;
            startY = ev.getY();
            if (baseHeaderHeight < 0) {
                baseHeaderHeight = getHeaderView().getHeight();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startPullIfDown(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                startPullIfDown(ev);
                if (pulling) {
                    int extra = Math.round((ev.getY() - startY) * PULL_RESISTANCE);
                    setPullExtra(Math.max(0, Math.min(extra, refreshThreshold * 3)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (pullExtra >= refreshThreshold && !refreshing) {
                        setRefreshing();
                        if (onRefreshingListener != null) {
                            onRefreshingListener.onRefreshing();
                        }
                    }
                    springBack();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Makes the header taller than its base height by {@code extra} pixels. */
    private void setPullExtra(int extra) {
        pullExtra = extra;
        View header = getHeaderView();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp != null) {
            lp.height = baseHeaderHeight + extra;
            header.setLayoutParams(lp);
        }
    }

    private void springBack() {
        springBack = ValueAnimator.ofInt(pullExtra, 0);
        springBack.setDuration(200);
        springBack.setInterpolator(new DecelerateInterpolator());
        springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPullExtra((Integer) animation.getAnimatedValue());
            }
        });
        springBack.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onAnimationEndListener != null) {
                    onAnimationEndListener.onAnimationEnd();
                }
            }
        });
        springBack.start();
    }
}
