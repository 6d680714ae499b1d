/*
 * Shows billing detail records in a WebView, with a strip of five month buttons (the current month
 * and the four before it), a calendar grid and a popup of record categories under the title bar.
 * onCreate runs initData, getParams_2, initUI, setWebviewClient and initAnimal, then initCanadar.
 * initCanadar labels and tags the month buttons and hands JSInterface the current month's first
 * and last day as yyyyMMdd strings. It then builds the title bar and popup, and only after that
 * loads the page URL. calStartDate is the shared month cursor for the grid, and
 * mMonthViewCurrentMonth and mMonthViewCurrentYear mirror it 0-based for paging.
 */
package com.draranex.poffice.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity;
import com.draranex.poffice.db.dao.AppDao;
import com.draranex.poffice.tools.calendar.view.CalendarGridView;
import com.draranex.poffice.tools.calendar.view.CalendarGridViewAdapter;
import com.draranex.poffice.tools.TitleBuilder;
import com.draranex.poffice.tools.DateUtils2;
import com.draranex.poffice.tools.ScreenUtils;
import com.draranex.poffice.web.js.JSInterface;

import java.util.Calendar;

/**
 * 详单 (日历滑动形式)
 */
@SuppressLint("SetJavaScriptEnabled")
public class FeeDetailsWebActivity extends BaseActivity implements View.OnTouchListener{
	/**
	 * Created in initAnimal; onTouch forwards the calendar grid's touches to it, so it must exist
	 * before the grid built in initCanadar can receive touches.
	 */
	GestureDetector mGesture = null;
	LinearLayout ll_canlendar;
	RadioGroup rd_group;
	RadioButton rb_01, rb_02, rb_03, rb_04, rb_05;
	TextView tv_title, tv_range, tv_range2;
	private View mPopupWindowView;
	ProgressBar progressBar = null;
	/** 标题 */
	TitleBuilder titleBuilder;
	boolean isNeedProgress;
	private boolean isRequestByHelp;
	WebSettings mWebSettings = null;
	WebView mWebView = null;
	/** 传入的参数 */
	String mUrl;
	JSInterface js;
	/**
	 * Month and year the grid shows, with the month 0-based as in Calendar (0 is January, 11 is
	 * December); updateStartDateForMonth and the page-turn methods keep them in step with
	 * calStartDate.
	 */
	int mMonthViewCurrentMonth, mMonthViewCurrentYear;
	private boolean isNeedTitle;
	ImageView img_view;
	/**
	 * 用于JS与java的交互由Handler完成。
	 */
	private Handler mHandler = new WebResultHandler(this);
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	String startTime, endTime, titleContent;
	private Context context;
	private Calendar calToday = Calendar.getInstance();
	Bundle data = null;
	private RelativeLayout mCalendarMainLayout;
	/**
	 * Calendar
	 */
	Calendar calSelected = Calendar.getInstance(), calStartDate = Calendar.getInstance();
	/** 标记第一个Grid 和最后一个grid */
	private GridView firstGridView, lastGridView;
	/** 用来存储 当前的Grid */
	GridView currentGridView;
	int index = 1;
	/** 放置日期的 日历 */
	private CalendarGridViewAdapter firstGridAdapter, lastGridAdapter;
	CalendarGridViewAdapter currentGridAdapter;

	/**
	 * Applied as the first day of the week to calToday and calStartDate in getCalendarStartDate.
	 */
	private int iFirstDayOfWeek = Calendar.MONDAY;
	boolean isCheckedChange = false;
	int checkIndex = -1;

	boolean isShowCalendar = false;
	public static boolean flag = false;
	private AppDao mDao;
	private long nowTime;
	private RelativeLayout mTitleRootView;
	private PopupWindow selectPopupWindow;
	private String timeResult;
	private String day;
	private String month;
	private String year;
	private LinearLayout ll_conference_details;
	private LinearLayout ll_message_details;
	private LinearLayout ll_traffic_details;
	private LinearLayout ll_inter_call;
	private LinearLayout ll_call_details;
	private LinearLayout ll_dilver;
	/**
	 * Fixed view id given to each calendar grid that CreateGirdView creates.
	 */
	private static final int CAL_LAYOUT_ID = 55;
	/**
	 * The first label is the initial title and the initial text of tv_range2.
	 */
	String[] detailsCategory = { "语音详单", "短信详单", "流量详单", "多方通话详单", "国际长话详单" };
	String defaultString = detailsCategory[0];

	/**
	 * Must run before popupWindwShowing, which anchors the popup to mTitleRootView captured here,
	 * and before dismiss, since selectPopupWindow is only created by the initPopuWindow call at
	 * the end.
	 */
	private void buildeTitle() {
		titleBuilder = new TitleBuilder(this);
		mTitleRootView = (RelativeLayout) titleBuilder.getRootView();
		tv_title = titleBuilder.getTitleView();
		img_view = titleBuilder.getImageView();
		titleBuilder
				.setLeftButton(R.drawable.cceim_ic_return_title, null,
						new BackClickListener(this))
				.setTitleIcon(null)
				.setTitle(defaultString)
				.setRightButton(0, new SortButtonClickListener(this))
				.setRightIconButton(0, R.drawable.details_btn_month_title,
						new MonthPickerClickListener(this));

		initPopuWindow();
	}

	/**
	 * Builds a fresh grid for the month in calStartDate and makes it the layout's only child, so
	 * repeated calls replace the grid instead of stacking grids.
	 */
	private void generateContetView(RelativeLayout mainLayout) {
		CreateGirdView();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.removeAllViews();
		mainLayout.addView(currentGridView, layoutParams);
	}

	/** 获取日历的开始时间 */
	private Calendar getCalendarStartDate() {
		// Refreshes calToday to now, then copies calSelected (or now, when calSelected holds time
		// zero) into calStartDate; the returned object is the shared field itself, not a copy.
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

		return calStartDate;
	}

	/** 获取传递的参数 */
	private void getParams_2() {
		// isNeedTitle defaults to true and the two other flags to false when the extras are
		// absent; titleContent and mUrl stay null if missing.
		Intent intent = FeeDetailsWebActivity.this.getIntent();
		/** 是否需要 dialog */
		isNeedProgress = intent.getBooleanExtra("isNeedProgress", false);
		isRequestByHelp = intent.getBooleanExtra("isRequestByHelp", false);
		/** 标题内容 */
		titleContent = intent.getStringExtra("titleContent");
		/** 是否需要标题 */
		isNeedTitle = intent.getBooleanExtra("isNeedTitle", true);
		/** Url */
		mUrl = intent.getStringExtra("url");
		System.out.println("webload url :" + mUrl);
	}

	/**
	 * 初始化动画事件
	 */
	private void initAnimal() {

		mGesture = new GestureDetector(this, new GestureListener(this));
	}

	/** 初始化日历 */
	private void initCanadar() {
		/** 设置第一个标签是 显示当前Date */
		timeResult = DateUtils2.formatDate(nowTime, "yyyy-MM-dd");
		// The yyyy-MM-dd pattern gives three dash-separated parts, read as year, month and day.
		String[] split = timeResult.split("-");
		year = split[0];
		month = split[1];
		day = split[2];
		// The month is passed 1-based here; updateStartDateForMonth converts it for Calendar and
		// records the 0-based month used for paging.
		updateStartDateForMonth(Integer.parseInt(year),
				Integer.parseInt(month), Integer.parseInt(day));
		// Must follow updateStartDateForMonth so the new grid is built for the current month.
		generateContetView(mCalendarMainLayout);

		startTime = timeResult;
		endTime = timeResult;

		String range = month + "月" + "\n" + year;
		rb_01.setText(range);
		rb_01.setTextColor(getResources().getColor(R.color.highlight_text_color));
		rb_01.setChecked(true);
		rb_01.setTag(R.id.tag_year, Integer.parseInt(year));
		rb_01.setTag(R.id.tag_month, Integer.parseInt(month));
		rb_01.setTag(R.id.tag_day, Integer.parseInt(day));
		// Each month button carries its year, month and day as integer tags, plus string keys
		// built from the same parts.
		rb_01.setTag(year + month + day);
		/** 记录防止被重写 */
		rb_01.setTag(R.id.tag_first, year + month + day);
		/** 开始时间和结束时间 */
		String mon = "" + Integer.parseInt(month);
		// The month is re-padded after an int round-trip so the key keeps a two-digit month; it
		// ends with today's day.
		rb_01.setTag(R.id.tag_second, year + (mon.length() == 1 ? "0" + mon : mon) + day);
		// getActualMinimum of DATE is 1, so startDay is "01", and endDay is the month's length, 28
		// to 31; for month 05 the range sent to JSInterface runs from year+"0501" to year+"0531".
		String startDay = "0" + calStartDate.getActualMinimum(Calendar.DATE);
		String endDay = "" + calStartDate.getActualMaximum(Calendar.DATE);
		/** 保持两位 */
		String twoDigitMonth = month.length() == 1 ? "0" + month : month;
		js.setStartTime(year + twoDigitMonth + startDay);
		js.setEndTime(year + twoDigitMonth + endDay);
		tv_range.setText(month + "月");
		tv_range2.setText(defaultString);

		/** 再次设置tag的值 */
		if (Integer.parseInt(month) == 1) {
			year = "" + (Integer.parseInt(year) - 1);
			month = 13 + "";
		}
		if (Integer.parseInt(month) <= 10) {
			month = "0" + (Integer.parseInt(month) - 1);
		} else {
			month = "" + (Integer.parseInt(month) - 1);
		}

		String range_01 = month + "月" + "\n" + year;
		if (TextUtils.equals(null, month)) {
			rb_02.setChecked(true);
		}
		rb_02.setText(range_01);
		// Older buttons keep today's day as tag_day even though it is paired with an earlier
		// month.
		rb_02.setTag(R.id.tag_year, Integer.parseInt(year));
		rb_02.setTag(R.id.tag_month, Integer.parseInt(month));
		rb_02.setTag(R.id.tag_day, Integer.parseInt(day));
		/** 记录防止被重写 */
		rb_02.setTag(R.id.tag_first, year + month + day);
		/** 开始时间和结束时间 */
		String month001 = "" + Integer.parseInt(month);
		month = month001.length() == 1 ? "0" + month001 : month001;
		// Unlike rb_01, the older buttons get a tag_second of only year and two-digit month, with
		// no day.
		rb_02.setTag(R.id.tag_second, year + month);

		// Same one-month step as above, repeated before each older button.
		if (Integer.parseInt(month) == 1) {
			year = "" + (Integer.parseInt(year) - 1);
			month = 13 + "";
		}
		if (Integer.parseInt(month) <= 10) {
			month = "0" + (Integer.parseInt(month) - 1);
		} else {
			month = "" + (Integer.parseInt(month) - 1);
		}
		String range_02 = month + "月" + "\n" + year;
		if (TextUtils.equals(null, month)) {
			rb_03.setChecked(true);
		}
		rb_03.setText(range_02);
		rb_03.setTag(R.id.tag_year, Integer.parseInt(year));
		rb_03.setTag(R.id.tag_month, Integer.parseInt(month));
		rb_03.setTag(R.id.tag_day, Integer.parseInt(day));
		/** 记录防止被重写 */
		rb_03.setTag(R.id.tag_first, year + month + day);
		/** 开始时间和结束时间 */
		String month002 = "" + Integer.parseInt(month);
		month = month002.length() == 1 ? "0" + month002 : month002;
		rb_03.setTag(R.id.tag_second, year + month);

		if (Integer.parseInt(month) == 1) {
			year = "" + (Integer.parseInt(year) - 1);
			month = 13 + "";
		}
		if (Integer.parseInt(month) <= 10) {
			month = "0" + (Integer.parseInt(month) - 1);
		} else {
			month = "" + (Integer.parseInt(month) - 1);
		}
		if (TextUtils.equals(null, month)) {
			rb_04.setChecked(true);
		}
		String range_03 = month + "月" + "\n" + year;
		rb_04.setText(range_03);
		rb_04.setTag(R.id.tag_year, Integer.parseInt(year));
		rb_04.setTag(R.id.tag_month, Integer.parseInt(month));
		rb_04.setTag(R.id.tag_day, Integer.parseInt(day));
		/** 记录防止被重写 */
		rb_04.setTag(R.id.tag_first, year + month + day);
		/** 开始时间和结束时间 */
		String month003 = "" + Integer.parseInt(month);
		month = month003.length() == 1 ? "0" + month003 : month003;
		rb_04.setTag(R.id.tag_second, year + month);

		if (Integer.parseInt(month) == 1) {
			year = "" + (Integer.parseInt(year) - 1);
			month = 13 + "";
		}
		if (Integer.parseInt(month) <= 10) {
			month = "0" + (Integer.parseInt(month) - 1);
		} else {
			month = "" + (Integer.parseInt(month) - 1);
		}

		if (TextUtils.equals(null, month)) {
			rb_05.setChecked(true);
		}
		String range_04 = month + "月" + "\n" + year;
		rb_05.setText(range_04);
		rb_05.setTag(R.id.tag_year, Integer.parseInt(year));
		rb_05.setTag(R.id.tag_month, Integer.parseInt(month));
		rb_05.setTag(R.id.tag_day, Integer.parseInt(day));
		/** 记录防止被重写 */
		rb_05.setTag(R.id.tag_first, year + month + day);
		/** 开始时间和结束时间 */
		String month004 = "" + Integer.parseInt(month);
		month = month004.length() == 1 ? "0" + month004 : month004;
		rb_05.setTag(R.id.tag_second, year + month);

		if (Integer.parseInt(month) == 1) {
			year = "" + (Integer.parseInt(year) - 1);
			month = 13 + "";
		}

		// 构造标题栏
		this.buildeTitle();
		// 加载目标地址
		mWebView.loadUrl(mUrl);

		// Attached last, so the setChecked(true) on rb_01 above fires no callback through this
		// listener.
		rd_group.setOnCheckedChangeListener(new RadioGroupCheckListener(this));
	}

	/** 初始化数据 */
	private void initData() {
		// Runs first in onCreate: js must exist before initUI registers it with the WebView, and
		// context is read by initPopuWindow and onResume.
		context = getApplicationContext();
		js = new JSInterface(getApplicationContext(), mHandler);
		mDao = AppDao.getInstance(getApplicationContext());
		// nowTime fixes the date that initCanadar treats as the current month.
		nowTime = System.currentTimeMillis();
	}

	/*** 初始化PopupWindow */
	private void initPopuWindow() {
		/** 获取屏幕宽度以分成四份 */
		int screenWidth = ScreenUtils.getScreenWidth(context);
		mPopupWindowView = this.getLayoutInflater().inflate(
				R.layout.fee_details_sort_pop, null);
		ll_call_details = (LinearLayout) mPopupWindowView
				.findViewById(R.id.ll_call_details);
		ViewGroup.LayoutParams layoutParams = ll_call_details.getLayoutParams();
		layoutParams.width = screenWidth / 4;
		ll_call_details.setLayoutParams(layoutParams);

		ll_call_details
				.setOnClickListener(new CallDetailsClickListener(this));

		ll_message_details = (LinearLayout) mPopupWindowView
				.findViewById(R.id.ll_message_details);
		ViewGroup.LayoutParams layoutParams1 = ll_message_details.getLayoutParams();
		layoutParams1.width = screenWidth / 4;
		ll_message_details.setLayoutParams(layoutParams1);
		ll_message_details
				.setOnClickListener(new MessageDetailsClickListener(this));

		ll_traffic_details = (LinearLayout) mPopupWindowView
				.findViewById(R.id.ll_traffic_details);
		ViewGroup.LayoutParams layoutParams2 = ll_traffic_details.getLayoutParams();
		layoutParams2.width = screenWidth / 4;
		ll_traffic_details.setLayoutParams(layoutParams2);
		ll_traffic_details
				.setOnClickListener(new TrafficDetailsClickListener(this));

		ll_conference_details = (LinearLayout) mPopupWindowView
				.findViewById(R.id.ll_conference_details);
		ViewGroup.LayoutParams layoutParams3 = ll_conference_details.getLayoutParams();
		layoutParams3.width = screenWidth / 4;
		ll_conference_details.setLayoutParams(layoutParams3);
		ll_conference_details
				.setOnClickListener(new ConferenceDetailsClickListener(this));

		ll_inter_call = (LinearLayout) mPopupWindowView
				.findViewById(R.id.ll_international_call);
		ViewGroup.LayoutParams layoutParams4 = ll_inter_call.getLayoutParams();
		layoutParams4.width = screenWidth / 4;
		ll_inter_call.setLayoutParams(layoutParams4);
		ll_inter_call
				.setOnClickListener(new InternationalCallClickListener(this));

		// 获取窗口宽度
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		selectPopupWindow = new PopupWindow(mPopupWindowView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setOnDismissListener(new PopupDismissListener(this));
		// A background drawable is set so the popup can respond to outside touches.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/** 初始化控件 */
	private void initUI() {

		// Looks up every view used later, so it must run before initCanadar and onResume touch
		// them.
		rb_01 = (RadioButton) findViewById(R.id.rb_01);
		rb_02 = (RadioButton) findViewById(R.id.rb_02);
		rb_03 = (RadioButton) findViewById(R.id.rb_03);
		rb_04 = (RadioButton) findViewById(R.id.rb_04);
		rb_05 = (RadioButton) findViewById(R.id.rb_05);
		rb_01.setOnClickListener(new CurrentMonthClickListener(this));
		rb_02.setOnClickListener(new PreviousMonthClickListener(this));
		rb_03.setOnClickListener(new SecondPreviousMonthClickListener(this));
		rb_04.setOnClickListener(new ThirdPreviousMonthClickListener(this));
		rb_05.setOnClickListener(new FourthPreviousMonthClickListener(this));

		tv_range = (TextView) this.findViewById(R.id.tv_range);
		tv_range2 = (TextView) this.findViewById(R.id.tv_range2);
		rd_group = (RadioGroup) this.findViewById(R.id.rb_group);
		ll_canlendar = (LinearLayout) this.findViewById(R.id.ll_canlendar);
		ll_dilver = (LinearLayout) this.findViewById(R.id.ll_dilver);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
		mCalendarMainLayout = (RelativeLayout) this
				.findViewById(R.id.calendar_main);

		/** 获得WebView实例，并设置WebView实例的一些特性 */
		mWebView = (WebView) this.findViewById(R.id.webView1);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocus();
		mWebView.setWebChromeClient(new WebChromeClient());
		// 向Webview中添加自定义的JavaScript脚本接口对象
		mWebView.addJavascriptInterface(js, js.JSSTR);
		mWebSettings = mWebView.getSettings();
		// 告诉WebView启用JavaScript执行。默认的是false。
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSaveFormData(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	}

	/** 创建日历网格 */
	private void CreateGirdView() {
		// At creation the adapter gets its own Calendar with the cursor's time, detached from
		// later set() calls on the field.
		Calendar calStartDate = Calendar.getInstance();
		calStartDate.setTime(this.calStartDate.getTime());
		currentGridView = new CalendarGridView(mContext, FeeDetailsWebActivity.this);
		currentGridAdapter = new CalendarGridViewAdapter(FeeDetailsWebActivity.this,
				calStartDate);
		currentGridView.setAdapter(currentGridAdapter);
		currentGridView.setId(CAL_LAYOUT_ID);
		// Routing the grid's touches through onTouch lets the gesture detector see swipes on the
		// calendar.
		currentGridView.setOnTouchListener(this);
	}

	/**
	 * 初始化日历向后翻页时内部属性值
	 */
	private void setNextViewItem() {
		// Wraps 11 to 0 and increments the year; the day is forced to 1 so a day such as 31 cannot
		// roll into the following month when the new month is shorter.
		mMonthViewCurrentMonth++;
		if (mMonthViewCurrentMonth == 12) {
			mMonthViewCurrentMonth = 0;
			mMonthViewCurrentYear++;
		}
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
	}

	/**
	 * 初始化日历向前翻页时内部属性值
	 */
	private void setPrevViewItem() {
		// Wraps -1 to 11 and decrements the year, with the day forced to 1 for the same reason as
		// in setNextViewItem.
		mMonthViewCurrentMonth--;
		if (mMonthViewCurrentMonth == -1) {
			mMonthViewCurrentMonth = 11;
			mMonthViewCurrentYear--;
		}
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
	}

	private void setWebviewClient() {
		mWebView.setWebViewClient(new FeeWebViewClient(this));

	}

	/** 初始化年月 保存 */
	private void updateStartDateForMonth(int year, int month, int day) {
		System.out.println("year:" + year + " month:" + month + " day:" + day);
		// The lenient Calendar normalises out-of-range input when read back, e.g. month 13 of a
		// year resolves to month 0 of the next year.
		calStartDate.set(Calendar.YEAR, year);
		calStartDate.set(Calendar.MONTH, month - 1);
		calStartDate.set(Calendar.DATE, day);
		System.out.println("after year:" + calStartDate.get(Calendar.YEAR)
				+ " month:" + calStartDate.get(Calendar.MONTH) + " day:"
				+ calStartDate.get(Calendar.DAY_OF_MONTH));

		// The page-turn methods start from these normalised values.
		mMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		mMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
	}

	/** popupWindow取消 */
	public void dismiss() {
		// selectPopupWindow exists only after buildeTitle has run, which happens during onCreate.
		selectPopupWindow.dismiss();
	}

	/**
	 * 跳转到指定月份，返回该月的天数
	 */
	int jumpToMonth(int jumpYear, int jumpMonth, int jumpDay) {
		// A new Calendar instance is used, so objects handed the previous instance keep their old
		// date.
		calStartDate = Calendar.getInstance();
		updateStartDateForMonth(jumpYear, jumpMonth, jumpDay);
		int realMonth = calStartDate.get(Calendar.MONTH);
		System.out.println(" jumpToMonth month:" + realMonth);
		// A selected position of -2 is cleared to -1, together with the hover position, before the
		// month changes.
		if (currentGridAdapter.getSelectedPosition() == -2) {
			currentGridAdapter.setSelectedPosition(-1);
			currentGridAdapter.setHoverPosition(-1);
		}

		// Holds the number of days in the new month, 28 to 31, and is the value returned.
		int weekNumber = calStartDate.getActualMaximum(Calendar.DAY_OF_MONTH);
		// From here on the adapter shares the calStartDate instance itself, so later page-turn
		// calls move its date too.
		currentGridAdapter.setDate(calStartDate);
		currentGridAdapter.notifyDataSetChanged();

		return weekNumber;
	}

	/**
	 * 必须设置成View.Gone,不然一直显示
	 * 
	 * @param need
	 */
	public void needShowCalendar(boolean need) {
		// onResume reapplies isShowCalendar each time the activity comes back to the foreground.
		if (!need) {
			ll_dilver.setVisibility(View.GONE);
			ll_canlendar.setVisibility(View.GONE);
			currentGridView.setVisibility(View.GONE);
		} else {
			ll_dilver.setVisibility(View.VISIBLE);
			ll_canlendar.setVisibility(View.VISIBLE);
			currentGridView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Call order matters: initData precedes initUI (js, context), getParams_2 precedes
		// initCanadar (mUrl), initUI precedes initCanadar (buttons, layouts, WebView), and
		// initAnimal precedes grid creation.
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_my_fee_detail_web);
		setDefualtHeadContentView();
		/** 初始化数据 */
		initData();
		/** 获取传递过来的参数 */
		this.getParams_2();
		/** 初始化控件 */
		initUI();
		this.setWebviewClient();
		/*** 初始化动画事件 */
		initAnimal();
		/** 从此调用 */
		initCanadar();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		needShowCalendar(isShowCalendar);
		// When online, pages follow normal cache rules; when offline, cached copies are used even
		// if expired, with the network tried only when nothing is cached.
		if(DateUtils2.isNetworkAvailable(context)){
			mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else{
			mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's result, so the grid consumes a touch only when the detector
		// handles it.
		return mGesture.onTouchEvent(event);
	}

	/** 弹出PopupWindow */
	public void popupWindwShowing() {
		// Drops the popup under the title bar, shifted up by 3 px so it overlaps the bar's bottom
		// edge.
		selectPopupWindow.showAsDropDown(mTitleRootView, 0, -3);
	}
}
