/*
 * Extends ListView with a pull-down refresh header kept hidden above the first row by a negative
 * top padding. Once a refresh listener is set, touch events move a state field between DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and updateHeaderState redraws the header for
 * each. onScroll tracks the first visible position so pulls begin only at the top, and callers
 * must call onRefreshComplete after onRefresh.
 */
package com.draranex.pocketoffice.dial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draranex.pocketoffice.R;

import java.util.Date;

public class MyListView extends ListView implements AbsListView.OnScrollListener {
	private Context context = null;

	private boolean pendingRefresh;// 标识是否由松开刷新状态退回，用于反向旋转箭头
	private boolean refreshEnabled;// 标识是否支持下拉刷新

	private LayoutInflater inflater;
	private LinearLayout headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private RotateAnimation rotateUpAnimation; // 应用在箭头图标上
	private RotateAnimation rotateDownAnimation;

	private int state;// 用于标识当前listview的状态
	private boolean pulling;// 标识是否拉动滚动条
	private int startY;// 下拉开始时触点的Y值，用于计算下拉距离
	private int headHeight;// 标识下拉刷新头部的高度
	private int headWidth;// 标识下拉刷新头部的宽度
	private OnRefreshListener refreshListener;
	/**
	 * Updated by onScroll; a pull can start only while this is 0, meaning the header row is the
	 * first visible item.
	 */
	private int firstVisibleItem;

	// 以下常量用于标识刷新头部的状态
	private final static int PULL_TO_REFRESH = 1;
	private final static int RELEASE_TO_REFRESH = 0;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;
	private final static int REFRESHFAILTRUE = 5;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);

		headView = (LinearLayout) inflater.inflate(R.layout.listview_pull_down_head,
				null);

		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is measured before any layout pass so its height is known here, both for
		// hiding it and for pull distances.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headWidth = headView.getMeasuredWidth();

		// A negative top padding equal to its height pushes the header fully out of view; pulling
		// later shrinks this offset.
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();

		Log.v("size", "width:" + headWidth + " height:" + headHeight);

		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		// Fill-after keeps the arrow turned up after the animation ends, for as long as
		// RELEASE_TO_REFRESH lasts.
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);
		state = DONE;
		refreshEnabled = false;
	}

	// 预先测量视图，以便在布局前取得其宽高
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A view inflated with a null root has no layout params, so full width and wrap-content
		// height are assumed.
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 means unspecified with size 0, so only a positive layout width gives
		// an exact width.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive height is used exactly; wrap-content or match-parent let the header take the
		// height its content needs.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 改变刷新图标状态
	 */
	private void updateHeaderState() {
		switch (state) {
		case RELEASE_TO_REFRESH:// 下拉到一定距离
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(rotateUpAnimation);
			tipsTextView.setText(R.string.eim_my_expandable_listview_release_to_update);
			break;
		case PULL_TO_REFRESH:// 下拉不到一定距离，显示箭头
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_TO_REFRESH状态转变过来的，旋转图标
			if (pendingRefresh) {
				pendingRefresh = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(rotateDownAnimation);
				tipsTextView.setText(R.string.eim_my_expandable_listview_pull_down_to_refresh);
			} else {
				tipsTextView.setText(R.string.eim_my_expandable_listview_pull_down_to_refresh);
			}
			break;

		case REFRESHING:// 刷新状态
			// Zero padding shows the whole header while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.eim_my_expandable_listview_refreshing);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:// 刷新完成状态，收起头部
			headView.setPadding(0, -1 * headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			tipsTextView.setText(R.string.eim_my_expandable_listview_success);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case REFRESHFAILTRUE:// 与完成状态相同，收起头部
			headView.setPadding(0, -1 * headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			tipsTextView.setText(R.string.eim_my_expandable_listview_success);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisiblePosition, int arg2, int arg3) {
		// 标识list界面最顶端
		this.firstVisibleItem = firstVisiblePosition;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshEnabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Records the start point only when the list is at its top; otherwise ACTION_MOVE
				// may start the pull later.
				if (firstVisibleItem == 0 && !pulling) {
					pulling = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// While a refresh is running, lifting the finger only resets the pull flags below.
				if (state != REFRESHING && state != LOADING) {
					if (state == DONE) {
					}
					// 下拉距离不足，取消刷新
					if (state == PULL_TO_REFRESH) {
						state = DONE;
						updateHeaderState();
					}
					// 下拉距离足够，开始刷新
					if (state == RELEASE_TO_REFRESH) {
						state = REFRESHING;
						updateHeaderState();
						notifyRefresh();
					}
				}
				pulling = false;
				pendingRefresh = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// Covers a drag that began lower and scrolled the list to its top, measuring from
				// the first move seen there.
				if (!pulling && firstVisibleItem == 0) {
					pulling = true;
					startY = tempY;
				}
				if (state != REFRESHING && pulling && state != LOADING) {
					// These checks run in sequence, so a state set above is handled again below in
					// the same event, e.g. DONE becomes PULL_TO_REFRESH and then gets its padding.
					if (state == RELEASE_TO_REFRESH) {
						setSelection(0);
						// Dragging back under the threshold returns to PULL_TO_REFRESH; moving to
						// or above the start point drops to DONE.
						if (((tempY - startY) / 3 < headHeight) && (tempY - startY) > 0) {
							state = PULL_TO_REFRESH;
							updateHeaderState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							updateHeaderState();
						}
					}
					if (state == PULL_TO_REFRESH) {
						setSelection(0);
						// Distance is divided by 3 for resistance: with headHeight 60, a 150 pixel
						// drag gives 50 and stays here, while 180 gives 60 and reaches release.
						if (((tempY - startY) / 3 >= headHeight)) {
							state = RELEASE_TO_REFRESH;
							pendingRefresh = true;
							updateHeaderState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							updateHeaderState();
						}
					}
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_TO_REFRESH;
							updateHeaderState();
						}
					}
					if (state == PULL_TO_REFRESH) {
						// With headHeight 60 and a 90 pixel drag, padding is -60 + 30 = -30, so
						// half the header shows.
						headView.setPadding(0, -1 * headHeight + (tempY - startY) / 3, 0, 0);
					}
					if (state == RELEASE_TO_REFRESH) {
						// Past the threshold the padding turns positive, e.g. a 240 pixel drag
						// gives 80 - 60 = 20 pixels of space above the header.
						headView.setPadding(0, (tempY - startY) / 3 - headHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Each time an adapter of this type is set, the header's last-refresh text is stamped with
		// the current time.
		lastUpdatedTextView.setText(context.getString(R.string.eim_my_expandable_listview_last_refresh_time2)
				+ new Date().toLocaleString());
		super.setAdapter(adapter);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		refreshEnabled = true;
	}

	/**
	 * 刷新完成后调用，收起头部并允许再次下拉
	 */
	public void onRefreshComplete() {
		// Without this call state stays REFRESHING and further pulls are ignored.
		state = DONE;
		updateHeaderState();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

}
