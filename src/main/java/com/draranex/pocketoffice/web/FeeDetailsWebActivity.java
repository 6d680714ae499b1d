/*
 * Shows itemized usage details in a WebView and lets the user pick both the kind of detail and the
 * date range for it. The query lives on a JSInterface object (type, start, end) that is registered
 * into the page; after each change the code runs javascript:action() in the page, and
 * onPageFinished also runs it after every load. Five radio buttons carry the current month and the
 * four before it: in month mode a check makes that whole month the range, while in day mode a
 * calendar grid is shown and a tap on a day of the displayed month makes that single day the range
 * and reloads mUrl. A title drop-down switches among five detail types, and a Handler handed to
 * the JSInterface raises re-login or message dialogs. onCreate's call order matters, because the
 * interface, views, title popup and calendar each use objects made by an earlier step.
 */
package com.draranex.pocketoffice.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.calendar.CalendarAdapter;
import com.draranex.pocketoffice.tools.calendar.CalendarGridView;
import com.draranex.pocketoffice.tools.date.DateFormatter;
import com.draranex.pocketoffice.tools.NetworkUtils;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.DialogUtils.DialogCallback;
import com.draranex.pocketoffice.tools.ScreenMetrics;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.web.js.JSInterface;

import java.util.Calendar;
import java.util.Date;
import com.draranex.pocketoffice.web.utils.WebGoActivityUtils;

/**
 * Implements OnTouchListener so touches on the calendar grid reach onTouch and from there the
 * gesture detector; the lint suppression covers setJavaScriptEnabled in initUI, which every
 * javascript:action() call relies on.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FeeDetailsWebActivity extends BaseActivityNoWhiteEdge implements OnTouchListener {

    private TitleBarHolder titleBuilder;
    private RelativeLayout mTitleRootView;
    /**
     * tv_range shows the month ("03月") or the picked day ("3月15日") of the current range; tv_range2
     * shows the label of the current detail type and is rewritten whenever the range or the type
     * changes.
     */
    private TextView tv_title, tv_range, tv_range2;
    /**
     * Arrow image in the title; it is set to the _s drawable when the type popup opens and back to
     * the _f drawable by the popup's dismiss listener.
     */
    private ImageView img_view;
    String titleContent;
    private RadioGroup rd_group;
    private PopupWindow selectPopupWindow;
    /**
     * Five type labels, in the same order as the five popup items; the query type codes the items
     * send are not in this order (the traffic item sends "4" and the multi-party item sends "3").
     */
    private String[] detailsCategory = new String[] {"语音详单", "短信详单", "流量详单", "多方通话详单", "国际长话详单"};
    /**
     * Label of the type now in use; it starts as the first entry, becomes the title text in
     * buildeTitle and is copied into tv_range2 after every range change.
     */
    private String defaultString = detailsCategory[0];

    private Context context;
    /**
     * False means month mode, true means day mode with the calendar; only the title's info image
     * click flips it, and onResume reapplies it to the calendar views.
     */
    private boolean isShowCalendar = false;
    /**
     * Static, so shared by every instance of this activity; a day tap sets it true, and a check
     * change sets it to whether the newly checked month is the one in which a day was last tapped.
     */
    public static boolean flag;

    private LinearLayout ll_dilver;
    private LinearLayout ll_canlendar;
    private LinearLayout ll_call_details;
    private LinearLayout ll_message_details;
    private LinearLayout ll_traffic_details;
    private LinearLayout ll_conference_details;
    private LinearLayout ll_inter_call;
    private RadioButton rb_01, rb_02, rb_03, rb_04, rb_05;
    /**
     * Set at the end of each check change and consumed by the next radio button click, so a click
     * that changed the check returns at once and does not also run the calendar toggle.
     */
    private boolean isCheckedChange = false;
    /**
     * Index (1 to 5) of the month button in which a day was last tapped; -1 until then and again
     * after leaving day mode.
     */
    private int checkIndex = -1;

    /**
     * Read from the intent extra, default false; it only decides whether onPageStarted shows the
     * progress bar.
     */
    private boolean isNeedProgress;
    private ProgressBar progressBar = null;
    private boolean isRequestByHelp;
    private boolean isNeedTitle;
    private String mUrl;// 将要访问的网址

    /**
     * Cache mode is chosen again on every onResume from the current connectivity.
     */
    WebSettings mWebSettings = null;
    WebView mWebView = null;
    /**
     * Built as a field while the activity is constructed on the main thread, so it handles
     * messages on the main looper; initData hands it to the JSInterface, which lets messages
     * raised through js arrive here as what 1000 or 3000.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:// 多平台互踢，重新登录
                    try {
                        // A failure building or showing the dialog is caught and only printed,
                        // leaving the activity as it was.
                        DialogUtils.createTextDialog(FeeDetailsWebActivity.this, new DialogCallback() {

                            @Override
                            public void onInitDialog(Dialog dialog, ViewGroup vg) {}

                            @Override
                            public boolean onOkClick(View v) {
                                // Uses the application context, so FLAG_ACTIVITY_NEW_TASK is
                                // required to start the login screen; the stored registration is
                                // then refreshed, RESULT_OK is reported to the caller and this
                                // screen closes.
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                RegistrationStore.refresh(getApplicationContext());
                                setResult(Activity.RESULT_OK);
                                finish();
                                return true;
                            }

                            @Override
                            public boolean onCancelClick(View v) {
                                return false;
                            }

                            @Override
                            public boolean onNeutralClick(View v) {
                                return false;
                            }
                        }, "提示", "您的帐号在别处登录,请重新登录!").show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 3000:
                    // Copied into a final local so the dialog callback below can still read it
                    // after handleMessage returns.
                    final int code = msg.arg1;
                    // For code 906 no dialog is shown here; a broadcast with the alarm action,
                    // type 520 and a reset-password text goes out through the application context,
                    // and whichever receiver handles that action shows it.
                    if (code == 906) {
                        Intent intent = new Intent();
                        intent.setAction("com.draranex.pocketoffice" + ".broadcast.alarm");
                        intent.putExtra("type", 520);
                        intent.putExtra("msg", "您正使用初始密码进行操作，请重置密码！");
                        PofficeApp.getAppContext().sendBroadcast(intent);
                    } else {
                        try {
                            // msg.obj must be a String holding the dialog text; a failed cast
                            // throws inside this try and is only printed.
                            DialogUtils.createTextDialog(FeeDetailsWebActivity.this, new DialogCallback() {

                                @Override
                                public void onInitDialog(Dialog dialog, ViewGroup vg) {}

                                @Override
                                public boolean onOkClick(View v) {
                                    // Only code 200 closes the screen when OK is pressed; with any
                                    // other code the dialog closes and the page stays.
                                    if (code == 200) {
                                        finish();
                                    }
                                    return true;
                                }

                                @Override
                                public boolean onCancelClick(View v) {
                                    return false;
                                }

                                @Override
                                public boolean onNeutralClick(View v) {
                                    return false;
                                }
                            }, "提示", (String) msg.obj).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Number (1 to 5) of the month button now selected; it starts at 1 to match rb_01, which
     * initCalendar checks, and every case of the check listener reads the old value before setting
     * the new one.
     */
    int index = 1;
    /**
     * Fixed view id given to the grid so it can be found in the layout; the layout is cleared
     * before the grid is added, so only one view carries this id there.
     */
    private static final int CAL_LAYOUT_ID = 55;
    private GridView currentGridView;
    private CalendarAdapter currentGridAdapter;
    private CalendarAdapter firstGridAdapter;
    private GridView firstGridView;
    private CalendarAdapter lastGridAdapter;
    private GridView lastGridView;

    /**
     * Weeks start on Monday; getCalendarStartDate applies this to calToday and calStartDate.
     */
    private int iFirstDayOfWeek = Calendar.MONDAY;
    private RelativeLayout mCalendarMainLayout;

    /**
     * Month shown by the grid; jumpToMonth replaces it with a new instance, so an object taken
     * from it earlier stops following it, and createGridView gives the adapter its own copy.
     */
    private Calendar calStartDate = Calendar.getInstance();
    /**
     * Day last tapped; onSingleTapUp also uses it as scratch and puts the old time back when a tap
     * is rejected.
     */
    private Calendar calSelected = Calendar.getInstance();
    private Calendar calToday = Calendar.getInstance();
    /**
     * Zero-based month and the year of the displayed month, read back from calStartDate in
     * updateStartDateForMonth and stepped in setNextViewItem and setPrevViewItem; taps outside
     * this month and year are refused.
     */
    private int mMonthViewCurrentMonth;
    private int mMonthViewCurrentYear;

    /**
     * Filled from today's date in initCalendar, after which month and year serve as a cursor that
     * moves back one month for each of the next buttons.
     */
    private String day, month, year;
    /**
     * Dashed form of the chosen range; the js object receives the same dates with the dashes
     * removed (yyyyMMdd).
     */
    private String startTime, endTime;
    /**
     * Taken once in initData, so the month buttons and calendar are built from the moment the
     * activity was created and are not refreshed on resume.
     */
    private long nowTime;
    Bundle data = null;
    private String timeResult;
    private DataManager mDao;
    private JSInterface js;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData creates js before initUI registers it on the WebView, initUI
        // finds the views the calendar and title use, setWebviewClient needs mWebView, and
        // initCalendar builds the grid and title and then loads mUrl with the first range already
        // on js.
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_my_fee_detail_web);
        setDefualtHeadContentView();
        initData();
        getParams_2();
        initUI();
        setWebviewClient();
        initGestureDetector();
        initCalendar();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on initCalendar having created currentGridView during onCreate; a null grid would
        // throw here.
        needShowCalendar(isShowCalendar);
        if (NetworkUtils.isNetworkConnected(context)) {
            // When connected, pages load normally; offline, cached copies are used when present
            // and the network is tried only otherwise.
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * Called from initCalendar once the month buttons are tagged; it adds a back button, a type
     * title that opens the popup, and an info image that switches between month and day mode, then
     * builds the popup, whose item listeners write to tv_title and tv_range2.
     */
    private void buildeTitle() {
        titleBuilder = new TitleBarHolder(this);
        mTitleRootView = (RelativeLayout) titleBuilder.getHeaderLayout();
        tv_title = titleBuilder.getTitleView();
        img_view = titleBuilder.getPresenceImage();
        titleBuilder.setBackButton(R.drawable.cceim_ic_return_title, null, new OnClickListener() {

            @Override
            public void onClick(View v) {
                FeeDetailsWebActivity.this.finish();
            }
        }).setPresenceImage(null).setTitle(defaultString).setContactNameClick(0, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the open-arrow drawable while the popup is up; the dismiss listener in
                // initPopuWindow switches it back.
                if (img_view != null) {
                    img_view.setBackgroundResource(R.drawable.calllog_ic_state_down_arrows_s);
                }
                popupWindwShowing();
            }
        }).setTitleInfoImage(0, R.drawable.details_btn_month_title, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving day mode hides the calendar, clears checkIndex, restores the month icon
                // and checks the button for index again; isShowCalendar is already false, so any
                // check change this causes runs the month-mode branch of the listener, which
                // resets js to the whole month.
                if (isShowCalendar) {
                    isShowCalendar = false;
                    needShowCalendar(isShowCalendar);
                    checkIndex = -1;
                    titleBuilder.setTitleInfoImageRes(R.drawable.details_btn_month_title);
                    rd_group.check(index);
                    switch (index) {
                        case 1:
                            rb_01.setChecked(true);
                            break;
                        case 2:
                            rb_02.setChecked(true);
                            break;
                        case 3:
                            rb_03.setChecked(true);
                            break;
                        case 4:
                            rb_04.setChecked(true);
                            break;
                        case 5:
                            rb_05.setChecked(true);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Entering day mode only shows the calendar and the day icon; the range on js
                    // stays unchanged until a day is tapped.
                    isShowCalendar = true;
                    needShowCalendar(isShowCalendar);
                    titleBuilder.setTitleInfoImageRes(R.drawable.details_btn_day_title);
                }
            }
        });
        initPopuWindow();

    }

    /**
     * Gives the adapter a copy of calStartDate so later changes to that field reach the grid only
     * through setCalendar in jumpToMonth; touches go to this activity's onTouch.
     */
    private void createGridView() {
        Calendar calStartDateTemp = Calendar.getInstance();
        calStartDateTemp.setTime(calStartDate.getTime());
        currentGridView = new CalendarGridView(mContext, this);
        currentGridAdapter = new CalendarAdapter(this, calStartDateTemp);
        currentGridView.setAdapter(currentGridAdapter);
        currentGridView.setId(CAL_LAYOUT_ID);
        currentGridView.setOnTouchListener(this);
    }

    /**
     * Clears the parent first, so calling it again swaps in a fresh grid instead of stacking
     * grids; the grid spans the parent's width and wraps its height.
     */
    private void generateContetView(RelativeLayout parent) {
        createGridView();
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        parent.removeAllViews();
        parent.addView(currentGridView, lp);
    }

    /**
     * Refreshes calToday to now, then sets calStartDate to now when calSelected holds epoch zero
     * and to calSelected's time otherwise, both with Monday as the first weekday.
     */
    private Calendar getCalendarStartDate() {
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

    /**
     * Must run before initUI, which registers js on the WebView; js gets the application context
     * and mHandler so it can post dialog requests back to this activity.
     */
    private void initData() {
        context = getApplicationContext();
        js = new JSInterface(getApplicationContext(), mHandler);
        mDao = DataManager.getInstance(getApplicationContext());
        nowTime = System.currentTimeMillis();
    }
    
    private View mPopupWindowView;
    // 初始化详单类型下拉菜单
    private void initPopuWindow() {
        // Each of the five items is given a quarter of the screen width, while the popup itself is
        // given the full display width further down.
        int width = ScreenMetrics.screenWidth;
        mPopupWindowView = getLayoutInflater().inflate(R.layout.fee_details_sort_pop, null);
        ll_call_details = (LinearLayout) mPopupWindowView.findViewById(R.id.ll_call_details);
        LayoutParams params1 = ll_call_details.getLayoutParams();
        params1.width = width / 4;
        ll_call_details.setLayoutParams(params1);
        ll_call_details.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each item reports its own action code, writes its label to the title and
                // tv_range2, stores its query type on js and reruns action() in the page already
                // loaded instead of reloading it; the date range stays as it was.
                StatisticsReporter.getInstance(mContext).reportAction("13060001");
                tv_title.setText(detailsCategory[0]);
                defaultString = detailsCategory[0];
                tv_range2.setText(defaultString);
                // The call detail item sends query type "1".
                js.setQryType("1");
                mWebView.loadUrl("javascript:action()");
                dismiss();
            }
        });

        ll_message_details = (LinearLayout) mPopupWindowView.findViewById(R.id.ll_message_details);
        LayoutParams params2 = ll_message_details.getLayoutParams();
        params2.width = width / 4;
        ll_message_details.setLayoutParams(params2);
        ll_message_details.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsReporter.getInstance(mContext).reportAction("13060002");
                tv_title.setText(detailsCategory[1]);
                defaultString = detailsCategory[1];
                tv_range2.setText(defaultString);
                // The SMS detail item sends query type "2".
                js.setQryType("2");
                mWebView.loadUrl("javascript:action()");
                dismiss();
            }
        });

        ll_traffic_details = (LinearLayout) mPopupWindowView.findViewById(R.id.ll_traffic_details);
        LayoutParams params3 = ll_traffic_details.getLayoutParams();
        params3.width = width / 4;
        ll_traffic_details.setLayoutParams(params3);
        ll_traffic_details.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsReporter.getInstance(mContext).reportAction("13060003");
                tv_title.setText(detailsCategory[2]);
                defaultString = detailsCategory[2];
                tv_range2.setText(defaultString);
                // The traffic detail item sends query type "4".
                js.setQryType("4");
                mWebView.loadUrl("javascript:action()");
                dismiss();
            }
        });

        ll_conference_details = (LinearLayout) mPopupWindowView.findViewById(R.id.ll_conference_details);
        LayoutParams params4 = ll_conference_details.getLayoutParams();
        params4.width = width / 4;
        ll_conference_details.setLayoutParams(params4);
        ll_conference_details.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsReporter.getInstance(mContext).reportAction("13060004");
                tv_title.setText(detailsCategory[3]);
                defaultString = detailsCategory[3];
                tv_range2.setText(defaultString);
                // The multi-party call item sends query type "3".
                js.setQryType("3");
                mWebView.loadUrl("javascript:action()");
                dismiss();
            }
        });

        ll_inter_call = (LinearLayout) mPopupWindowView.findViewById(R.id.ll_international_call);
        LayoutParams params5 = ll_inter_call.getLayoutParams();
        params5.width = width / 4;
        ll_inter_call.setLayoutParams(params5);
        ll_inter_call.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsReporter.getInstance(mContext).reportAction("13060005");
                tv_title.setText(detailsCategory[4]);
                defaultString = detailsCategory[4];
                tv_range2.setText(defaultString);
                // The international call item sends query type "5".
                js.setQryType("5");
                mWebView.loadUrl("javascript:action()");
                dismiss();
            }
        });
        // The popup's width comes from the default display, unlike the item widths, which come
        // from ScreenMetrics.
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int pixelWidth = windowManager.getDefaultDisplay().getWidth();
        // Focusable, so while shown it takes touches and key events; with outside touches allowed
        // and a background drawable set, a touch outside closes it and fires the dismiss listener.
        selectPopupWindow = new PopupWindow(mPopupWindowView, pixelWidth, LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setOutsideTouchable(true);
        selectPopupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (img_view != null) {
                    img_view.setBackgroundResource(R.drawable.calllog_ic_state_down_arrows_f);
                }
            }
        });
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * Reads the launch extras; missing booleans fall back to false, except isNeedTitle, which
     * defaults to true, and a missing "url" leaves mUrl null.
     */
    private void getParams_2() {
        Intent intent = getIntent();
        isNeedProgress = intent.getBooleanExtra("isNeedProgress", false);
        isRequestByHelp = intent.getBooleanExtra("isRequestByHelp", false);
        titleContent = intent.getStringExtra("titleContent");
        isNeedTitle = intent.getBooleanExtra("isNeedTitle", true);
        mUrl = intent.getStringExtra("url");
        System.out.println("webload url :" + mUrl);
    }

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Handles taps on the calendar grid; every callback returns false.
     */
    private class GestureListener extends SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Set before any checks, so it turns true even when the tap is then rejected.
            flag = true;
            GridView GridView = currentGridView;
            // The cell is found by position; cells carry the id position + 5000 and their Date as
            // tag, and a tap off any cell or on a cell without a tag is ignored.
            int position = GridView.pointToPosition((int) e.getX(), (int) e.getY());
            // 日期格子的 id 为其位置加 5000
            LinearLayout layout = (LinearLayout) GridView.findViewById(position + 5000);
            if (layout == null || layout.getTag() == null) {
                Log.i("TEST", "onSingleTapUp -  pos=" + position);
                return false;
            }
            Date date = (Date) layout.getTag();

            // A negative result from compareDate of now against the tapped date rejects the tap
            // with a toast, leaving selection and range unchanged.
            if (currentGridAdapter.compareDate(Calendar.getInstance().getTime(), date) < 0) {
                Toast.makeText(mContext, "请选择今天或者今天以前的日期", Toast.LENGTH_SHORT).show();
                return false;
            }

            // The tapped date is tried on calSelected and the earlier time is put back if the date
            // falls outside the displayed month or year, so such cells never become the range.
            Date tempDate = calSelected.getTime();
            calSelected.setTime(date);
            if (calSelected.get(Calendar.MONTH) != mMonthViewCurrentMonth) {
                calSelected.setTime(tempDate);
                return false;
            }

            if (calSelected.get(Calendar.YEAR) != mMonthViewCurrentYear) {
                calSelected.setTime(tempDate);
                return false;
            }
            // Accepting the tap records which month button it belongs to, and marks the one cell
            // as both start and end of the selection.
            checkIndex = index;
            currentGridAdapter.setSelectStart(position);
            currentGridAdapter.setSelectEnd(position);
            currentGridAdapter.setMarkCalendar(calSelected);
            currentGridAdapter.notifyDataSetChanged();
            // Start and end are the same day; for js the dashes are stripped, so a dashed day such
            // as ...-03-15 becomes ...0315.
            startTime = DateFormatter.formatDate(calSelected);
            endTime = startTime;
            String start = startTime.replace("-", "");
            js.setStartTime(start);
            js.setEndTime(start);
            currentGridAdapter.notifyDataSetChanged();
            // Reloads the whole page instead of calling action() directly; onPageFinished then
            // runs action(), which sees the new dates on js.
            mWebView.loadUrl(mUrl);
            // The month shown comes from the selected button's 1-based tag_month; calSelected's
            // zero-based MONTH is kept only when index is outside 1 to 5.
            String curTitleContent = calSelected.get(Calendar.MONTH) + "";
            switch (index) {
                case 1:
                    curTitleContent = rb_01.getTag(R.id.tag_month) + "";
                    break;
                case 2:
                    curTitleContent = rb_02.getTag(R.id.tag_month) + "";
                    break;
                case 3:
                    curTitleContent = rb_03.getTag(R.id.tag_month) + "";
                    break;
                case 4:
                    curTitleContent = rb_04.getTag(R.id.tag_month) + "";
                    break;
                case 5:
                    curTitleContent = rb_05.getTag(R.id.tag_month) + "";
                    break;
                default:
                    break;
            }
            // For example tag_month 3 and day 15 give "3月15日".
            tv_range.setText(curTitleContent + "月" + calSelected.get(Calendar.DAY_OF_MONTH) + "日");
            tv_range2.setText(defaultString);

            Log.i("TEST", "onSingleTapUp -  pos=" + position);

            return false;

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are not handled, so swipes do not change the displayed month.
            return false;
        }
    }

    GestureDetector mGesture = null;

    /**
     * Must run before the first touch, because onTouch calls mGesture without a null check.
     */
    private void initGestureDetector() {
        mGesture = new GestureDetector(this, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hands every grid touch to the detector and returns what it reports.
        return mGesture.onTouchEvent(event);
    }

    /**
     * Builds the five month buttons and the first range from nowTime, then the title and the first
     * page load; it needs the views from initUI and js from initData.
     */
    private void initCalendar() {
        // The timestamp is formatted as yyyy-MM-dd and split on dashes, so month and day keep
        // their leading zeros, for example "03" and "15".
        timeResult = NetworkUtils.formatTimestamp(nowTime, "yyyy-MM-dd");
        year = timeResult.split("-")[0];
        month = timeResult.split("-")[1];
        day = timeResult.split("-")[2];
        // Points calStartDate at today and builds the grid for this month.
        updateStartDateForMonth(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
        generateContetView(mCalendarMainLayout);
        startTime = timeResult;
        endTime = timeResult;
        // Button text is the month, a line break and the year, for example "03月" over the year.
        String currentLabel = month + "月" + "\n" + year;
        rb_01.setText(currentLabel);
        rb_01.setTextColor(getResources().getColor(R.color.highlight_text_color));
        rb_01.setChecked(true);
        // The numeric year, month and day tags are what the check listener passes to jumpToMonth;
        // the month tag is also used for the day-mode title.
        rb_01.setTag(R.id.tag_year, Integer.parseInt(year));
        rb_01.setTag(R.id.tag_month, Integer.parseInt(month));
        rb_01.setTag(R.id.tag_day, Integer.parseInt(day));
        // Plain tag and tag_first are the joined year, month and day strings; tag_second pads the
        // month to two digits, which the dashed format already did.
        rb_01.setTag(year + month + day);
        rb_01.setTag(R.id.tag_first, year + month + day);
        String curMonth = "" + Integer.parseInt(month);
        rb_01.setTag(R.id.tag_second, year + (curMonth.length() == 1 ? "0" + curMonth : curMonth) + day);
        // firstDay is "01", since a month's actual minimum day is 1, and lastDay is the last day
        // of calStartDate's month, for example "31" for month 03.
        String firstDay = "0" + calStartDate.getActualMinimum(Calendar.DAY_OF_MONTH);
        String lastDay = "" + calStartDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        String curTitleContent = month.length() == 1 ? "0" + month : month;
        // Month mode starts with the whole current month: for month "03" js gets year+"0301" to
        // year+"0331".
        js.setStartTime(year + curTitleContent + firstDay);
        js.setEndTime(year + curTitleContent + lastDay);
        tv_range.setText(month + "月");
        tv_range2.setText(defaultString);

        // Steps back one month: January becomes "13" of the previous year so the subtraction below
        // yields December.
        if (Integer.parseInt(month) == 1) {
            year = Integer.parseInt(year) - 1 + "";
            month = "13";
        }
        // Values up to 10 get a leading zero after subtracting: "03" gives "02", "10" gives "09",
        // and "13" gives "12" through the else branch, as do "11" and "12" giving "10" and "11".
        if (Integer.parseInt(month) <= 10) {
            month = "0" + (Integer.parseInt(month) - 1);
        } else {
            month = (Integer.parseInt(month) - 1) + "";
        }
        currentLabel = month + "月" + "\n" + year;
        if (TextUtils.equals(null, month)) {
            rb_02.setChecked(true);
        }
        rb_02.setText(currentLabel);
        rb_02.setTag(R.id.tag_year, Integer.parseInt(year));
        rb_02.setTag(R.id.tag_month, Integer.parseInt(month));
        rb_02.setTag(R.id.tag_day, Integer.parseInt(day));
        // tag_first joins the earlier month with today's day; tag_second holds only year and
        // two-digit month.
        rb_02.setTag(R.id.tag_first, year + month + day);
        curMonth = "" + Integer.parseInt(month);
        rb_02.setTag(R.id.tag_second, year + (curMonth.length() == 1 ? "0" + curMonth : curMonth));

        // Same one-month step back, now for the third button.
        if (Integer.parseInt(month) == 1) {
            year = Integer.parseInt(year) - 1 + "";
            month = "13";
        }
        if (Integer.parseInt(month) <= 10) {
            month = "0" + (Integer.parseInt(month) - 1);
        } else {
            month = (Integer.parseInt(month) - 1) + "";
        }
        currentLabel = month + "月" + "\n" + year;
        if (TextUtils.equals(null, month)) {
            rb_03.setChecked(true);
        }
        rb_03.setText(currentLabel);
        rb_03.setTag(R.id.tag_year, Integer.parseInt(year));
        rb_03.setTag(R.id.tag_month, Integer.parseInt(month));
        rb_03.setTag(R.id.tag_day, Integer.parseInt(day));
        rb_03.setTag(R.id.tag_first, year + month + day);
        curMonth = "" + Integer.parseInt(month);
        rb_03.setTag(R.id.tag_second, year + (curMonth.length() == 1 ? "0" + curMonth : curMonth));

        // Same one-month step back, for the fourth button.
        if (Integer.parseInt(month) == 1) {
            year = Integer.parseInt(year) - 1 + "";
            month = "13";
        }

        if (Integer.parseInt(month) <= 10) {
            month = "0" + (Integer.parseInt(month) - 1);
        } else {
            month = (Integer.parseInt(month) - 1) + "";
        }
        if (TextUtils.equals(null, month)) {
            rb_04.setChecked(true);
        }
        currentLabel = month + "月" + "\n" + year;
        rb_04.setText(currentLabel);
        rb_04.setTag(R.id.tag_year, Integer.parseInt(year));
        rb_04.setTag(R.id.tag_month, Integer.parseInt(month));
        rb_04.setTag(R.id.tag_day, Integer.parseInt(day));
        rb_04.setTag(R.id.tag_first, year + month + day);
        curMonth = "" + Integer.parseInt(month);
        rb_04.setTag(R.id.tag_second, year + (curMonth.length() == 1 ? "0" + curMonth : curMonth));

        // Same one-month step back, for the fifth button.
        if (Integer.parseInt(month) == 1) {
            year = Integer.parseInt(year) - 1 + "";
            month = "13";
        }

        if (Integer.parseInt(month) <= 10) {
            month = "0" + (Integer.parseInt(month) - 1);
        } else {
            month = (Integer.parseInt(month) - 1) + "";
        }
        if (TextUtils.equals(null, month)) {
            rb_05.setChecked(true);
        }
        currentLabel = month + "月" + "\n" + year;
        rb_05.setText(currentLabel);
        rb_05.setTag(R.id.tag_year, Integer.parseInt(year));
        rb_05.setTag(R.id.tag_month, Integer.parseInt(month));
        rb_05.setTag(R.id.tag_day, Integer.parseInt(day));
        rb_05.setTag(R.id.tag_first, year + month + day);
        curMonth = "" + Integer.parseInt(month);
        rb_05.setTag(R.id.tag_second, year + (curMonth.length() == 1 ? "0" + curMonth : curMonth));

        if (Integer.parseInt(month) == 1) {
            year = Integer.parseInt(year) - 1 + "";
            month = "13";
        }
        // Built only here, after the buttons exist, because the title and popup listeners write to
        // views found in initUI and tags set above.
        buildeTitle();
        // First load; onPageFinished then runs action() with the current month's range set above.
        mWebView.loadUrl(mUrl);
        // Registered after rb_01 was checked, so that first check does not run this listener.
        rd_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_01:// 第一个
                        // jumpToMonth moves calStartDate and the grid to day 1 of the tagged month
                        // and returns that month's last day, used as the end day.
                        String day =
                                jumpToMonth((Integer) rb_01.getTag(R.id.tag_year), (Integer) rb_01.getTag(R.id.tag_month),
                                        (Integer) rb_01.getTag(R.id.tag_day))
                                        + "";
                        // Year and month digits are taken from calStartDate's zero-based MONTH
                        // field; value 0 is turned into 12 of the previous year and single digits
                        // get a leading zero.
                        int actualMonth = calStartDate.get(Calendar.YEAR);
                        int realMonth = calStartDate.get(Calendar.MONTH);
                        if (realMonth == 0) {
                            actualMonth -= 1;
                            realMonth = 12;
                        }
                        String realMonthStr = realMonth + "";
                        String realYearStr = actualMonth + "";
                        String firstDay = "0" + calStartDate.getActualMinimum(Calendar.DAY_OF_MONTH);
                        if (realMonthStr.length() == 1) {
                            realMonthStr = "0" + realMonthStr;
                        }

                        // In day mode, checking the button that is already current (index still
                        // holds the old value here) toggles the calendar; checking another one
                        // shows it.
                        if (isShowCalendar) {
                            if (index == 1) {
                                if (ll_canlendar.getVisibility() == View.GONE) {
                                    needShowCalendar(true);
                                } else {
                                    needShowCalendar(false);
                                }
                            } else {
                                needShowCalendar(isShowCalendar);
                            }
                        } else {
                            // In month mode the range runs from day 01 to the returned last day
                            // and action() is rerun without reloading the page.
                            js.setStartTime(realYearStr + realMonthStr + firstDay);
                            js.setEndTime(realYearStr + realMonthStr + day);
                            mWebView.loadUrl("javascript:action()");
                            tv_range.setText(realMonthStr + "月");
                            tv_range2.setText(defaultString);
                        }
                        // index changes only after the branches above, so their comparisons used
                        // the previously selected button.
                        index = 1;
                        // flag is true only when the newly selected month is the one where a day
                        // was last tapped.
                        if (checkIndex == index) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                        // Only the selected button is drawn in the highlight color; the other four
                        // get the default color.
                        rb_01.setTextColor(getResources().getColor(R.color.highlight_text_color));
                        rb_02.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_03.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_04.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_05.setTextColor(getResources().getColor(R.color.default_text_color));
                        break;
                    case R.id.rb_02:// 第二个

                        // Same steps as the first case, using rb_02's tags and index 2.
                        String day_02 =
                                jumpToMonth((Integer) rb_02.getTag(R.id.tag_year), (Integer) rb_02.getTag(R.id.tag_month),
                                        (Integer) rb_02.getTag(R.id.tag_day))
                                        + "";
                        int actualMonth_02 = calStartDate.get(Calendar.YEAR);
                        int realMonth_02 = calStartDate.get(Calendar.MONTH);
                        if (realMonth_02 == 0) {
                            actualMonth_02 -= 1;
                            realMonth_02 = 12;
                        }
                        String realMonthStr_02 = realMonth_02 + "";
                        String realYearStr_02 = actualMonth_02 + "";
                        String firstDay_02 = "0" + calStartDate.getActualMinimum(Calendar.DAY_OF_MONTH);
                        if (realMonthStr_02.length() == 1) {
                            realMonthStr_02 = "0" + realMonthStr_02;
                        }

                        if (isShowCalendar) {
                            if (index == 2) {
                                if (ll_canlendar.getVisibility() == View.GONE) {
                                    needShowCalendar(true);
                                } else {
                                    needShowCalendar(false);
                                }
                            } else {
                                needShowCalendar(isShowCalendar);
                            }
                        } else {
                            js.setStartTime(realYearStr_02 + realMonthStr_02 + firstDay_02);
                            js.setEndTime(realYearStr_02 + realMonthStr_02 + day_02);
                            mWebView.loadUrl("javascript:action()");
                            tv_range.setText(realMonthStr_02 + "月");
                            tv_range2.setText(defaultString);
                        }
                        index = 2;
                        if (checkIndex == index) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                        rb_02.setTextColor(getResources().getColor(R.color.highlight_text_color));
                        rb_01.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_03.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_04.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_05.setTextColor(getResources().getColor(R.color.default_text_color));
                        break;
                    case R.id.rb_03:// 第三个

                        // Same steps as the first case, using rb_03's tags and index 3.
                        String day_03 =
                                jumpToMonth((Integer) rb_03.getTag(R.id.tag_year), (Integer) rb_03.getTag(R.id.tag_month),
                                        (Integer) rb_03.getTag(R.id.tag_day))
                                        + "";
                        int actualMonth_03 = calStartDate.get(Calendar.YEAR);
                        int realMonth_03 = calStartDate.get(Calendar.MONTH);
                        if (realMonth_03 == 0) {
                            actualMonth_03 -= 1;
                            realMonth_03 = 12;
                        }
                        String realMonthStr_03 = realMonth_03 + "";
                        String realYearStr_03 = actualMonth_03 + "";
                        String firstDay_03 = "0" + calStartDate.getActualMinimum(Calendar.DAY_OF_MONTH);
                        if (realMonthStr_03.length() == 1) {
                            realMonthStr_03 = "0" + realMonthStr_03;
                        }
                        if (isShowCalendar) {
                            if (index == 3) {
                                if (ll_canlendar.getVisibility() == View.GONE) {
                                    needShowCalendar(true);
                                } else {
                                    needShowCalendar(false);
                                }
                            } else {
                                needShowCalendar(isShowCalendar);
                            }
                        } else {
                            js.setStartTime(realYearStr_03 + realMonthStr_03 + firstDay_03);
                            js.setEndTime(realYearStr_03 + realMonthStr_03 + day_03);
                            mWebView.loadUrl("javascript:action()");
                            tv_range.setText(realMonthStr_03 + "月");
                            tv_range2.setText(defaultString);
                        }
                        index = 3;
                        if (checkIndex == index) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                        rb_03.setTextColor(getResources().getColor(R.color.highlight_text_color));
                        rb_02.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_01.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_04.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_05.setTextColor(getResources().getColor(R.color.default_text_color));
                        break;
                    case R.id.rb_04:// 第四个

                        // Same steps as the first case, using rb_04's tags and index 4.
                        String day_04 =
                                jumpToMonth((Integer) rb_04.getTag(R.id.tag_year), (Integer) rb_04.getTag(R.id.tag_month),
                                        (Integer) rb_04.getTag(R.id.tag_day))
                                        + "";
                        int actualMonth_04 = calStartDate.get(Calendar.YEAR);
                        int realMonth_04 = calStartDate.get(Calendar.MONTH);
                        if (realMonth_04 == 0) {
                            actualMonth_04 -= 1;
                            realMonth_04 = 12;
                        }
                        String realMonthStr_04 = realMonth_04 + "";
                        String realYearStr_04 = actualMonth_04 + "";
                        String firstDay_04 = "0" + calStartDate.getActualMinimum(Calendar.DAY_OF_MONTH);
                        if (realMonthStr_04.length() == 1) {
                            realMonthStr_04 = "0" + realMonthStr_04;
                        }

                        if (isShowCalendar) {
                            if (index == 4) {
                                if (ll_canlendar.getVisibility() == View.GONE) {
                                    needShowCalendar(true);
                                } else {
                                    needShowCalendar(false);
                                }
                            } else {
                                needShowCalendar(isShowCalendar);
                            }
                        } else {
                            js.setStartTime(realYearStr_04 + realMonthStr_04 + firstDay_04);
                            js.setEndTime(realYearStr_04 + realMonthStr_04 + day_04);
                            mWebView.loadUrl("javascript:action()");
                            tv_range.setText(realMonthStr_04 + "月");
                            tv_range2.setText(defaultString);
                        }
                        index = 4;
                        if (checkIndex == index) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                        rb_04.setTextColor(getResources().getColor(R.color.highlight_text_color));
                        rb_02.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_03.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_01.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_05.setTextColor(getResources().getColor(R.color.default_text_color));
                        break;
                    case R.id.rb_05:// 第五个
                        // Same steps as the first case, using rb_05's tags and index 5.
                        String day_05 =
                                jumpToMonth((Integer) rb_05.getTag(R.id.tag_year), (Integer) rb_05.getTag(R.id.tag_month),
                                        (Integer) rb_05.getTag(R.id.tag_day))
                                        + "";
                        int actualMonth_05 = calStartDate.get(Calendar.YEAR);
                        int realMonth_05 = calStartDate.get(Calendar.MONTH);
                        if (realMonth_05 == 0) {
                            actualMonth_05 -= 1;
                            realMonth_05 = 12;
                        }
                        String realMonthStr_05 = realMonth_05 + "";
                        String realYearStr_05 = actualMonth_05 + "";
                        String firstDay_05 = "0" + calStartDate.getActualMinimum(Calendar.DAY_OF_MONTH);
                        if (realMonthStr_05.length() == 1) {
                            realMonthStr_05 = "0" + realMonthStr_05;
                        }
                        if (isShowCalendar) {
                            if (index == 5) {
                                if (ll_canlendar.getVisibility() == View.GONE) {
                                    needShowCalendar(true);
                                } else {
                                    needShowCalendar(false);
                                }
                            } else {
                                needShowCalendar(isShowCalendar);
                            }
                        } else {
                            js.setStartTime(realYearStr_05 + realMonthStr_05 + firstDay_05);
                            js.setEndTime(realYearStr_05 + realMonthStr_05 + day_05);
                            mWebView.loadUrl("javascript:action()");
                            tv_range.setText(realMonthStr_05 + "月");
                            tv_range2.setText(defaultString);
                        }
                        index = 5;
                        if (checkIndex == index) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                        rb_05.setTextColor(getResources().getColor(R.color.highlight_text_color));
                        rb_02.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_03.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_04.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_01.setTextColor(getResources().getColor(R.color.default_text_color));
                        break;

                    default:
                        break;
                }
                // Set for every check change, including ids that match no case, so the click that
                // follows is skipped once.
                isCheckedChange = true;
            }
        });
    }

    /**
     * Finds the views and sets up the WebView; it must run after initData so js exists, and before
     * initCalendar, which fills these views.
     */
    private void initUI() {
        rb_01 = (RadioButton) findViewById(R.id.rb_01);
        rb_02 = (RadioButton) findViewById(R.id.rb_02);
        rb_03 = (RadioButton) findViewById(R.id.rb_03);
        rb_04 = (RadioButton) findViewById(R.id.rb_04);
        rb_05 = (RadioButton) findViewById(R.id.rb_05);

        // A radio button's check changes before its click listener runs, so a click that changed
        // the selection is handled by the check listener and only a click on the button already
        // checked reaches the toggle below.
        rb_01.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Consumes the flag left by onCheckedChanged so the next plain click is handled
                // again.
                if (isCheckedChange) {

                    isCheckedChange = false;
                    return;
                }
                // In day mode a click on the current month toggles the calendar, and a click on
                // any other month shows it; in month mode the click does nothing more.
                if (isShowCalendar) {
                    if (index == 1) {
                        if (ll_canlendar.getVisibility() == View.GONE) {
                            needShowCalendar(true);
                        } else {
                            needShowCalendar(false);
                        }
                    } else {
                        needShowCalendar(isShowCalendar);
                    }
                }
            }
        });

        rb_02.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same click handling as rb_01, for index 2.
                if (isCheckedChange) {
                    isCheckedChange = false;
                    return;
                }
                if (isShowCalendar) {
                    if (index == 2) {
                        if (ll_canlendar.getVisibility() == View.GONE) {
                            needShowCalendar(true);
                        } else {
                            needShowCalendar(false);
                        }
                    } else {
                        needShowCalendar(isShowCalendar);
                    }
                }
            }
        });

        rb_03.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same click handling as rb_01, for index 3.
                if (isCheckedChange) {
                    isCheckedChange = false;
                    return;
                }

                if (isShowCalendar) {
                    if (index == 3) {
                        if (ll_canlendar.getVisibility() == View.GONE) {
                            needShowCalendar(true);
                        } else {
                            needShowCalendar(false);
                        }
                    } else {
                        needShowCalendar(isShowCalendar);
                    }
                }
            }
        });

        rb_04.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same click handling as rb_01, for index 4.
                if (isCheckedChange) {
                    isCheckedChange = false;
                    return;
                }
                if (isShowCalendar) {
                    if (index == 4) {
                        if (ll_canlendar.getVisibility() == View.GONE) {
                            needShowCalendar(true);
                        } else {
                            needShowCalendar(false);
                        }
                    } else {
                        needShowCalendar(isShowCalendar);
                    }
                }
            }
        });

        rb_05.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same click handling as rb_01, for index 5.
                if (isCheckedChange) {
                    isCheckedChange = false;
                    return;
                }

                if (isShowCalendar) {
                    if (index == 5) {
                        if (ll_canlendar.getVisibility() == View.GONE) {
                            needShowCalendar(true);
                        } else {
                            needShowCalendar(false);
                        }
                    } else {
                        needShowCalendar(isShowCalendar);
                    }
                }
            }
        });

        tv_range = (TextView) findViewById(R.id.tv_range);
        tv_range2 = (TextView) findViewById(R.id.tv_range2);
        rd_group = (RadioGroup) findViewById(R.id.rb_group);
        ll_canlendar = (LinearLayout) findViewById(R.id.ll_canlendar);
        ll_dilver = (LinearLayout) findViewById(R.id.ll_dilver);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Hidden at start; onPageStarted shows it only when isNeedProgress is set, and
        // onPageFinished hides it.
        progressBar.setVisibility(View.GONE);
        mCalendarMainLayout = (RelativeLayout) findViewById(R.id.calendar_main);

        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.requestFocus();
        mWebView.setWebChromeClient(new WebChromeClient());
        // js is exposed to page scripts under the name in js.JSSTR; the page's action() is run
        // from Java after each type or range change.
        mWebView.addJavascriptInterface(js, js.JSSTR);
        mWebSettings = mWebView.getSettings();
        // JavaScript must be on for the interface and for every javascript:action() call to run.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSaveFormData(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);

    }

    /**
     * Installs the client that ties page loads to action(), the progress bar and the error page;
     * it must run after initUI has found mWebView.
     */
    private void setWebviewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished load runs action(), so a page reload after a day tap or after an
                // error picks up the query values held on js.
                progressBar.setVisibility(View.GONE);
                mWebView.loadUrl("javascript:action()");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (isNeedProgress) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error replaces the page with the bundled asset error page.
                view.loadUrl("file:///android_asset/error.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A non-tel URL whose origin differs from mUrl's is opened through openInBrowser
                // and not shown here.
                if (url != null && !url.startsWith("tel:") && !WebGoActivityUtils.isSameOrigin(mUrl, url)) {
                    WebGoActivityUtils.openInBrowser(FeeDetailsWebActivity.this, url);
                    return true;
                }
                // tel: 链接不在页面内加载
                if (url == null || !url.startsWith("tel:")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    /**
     * Advances the displayed month by one, wrapping zero-based month 11 to 0 and moving to the
     * next year.
     */
    private void setNextViewItem() {
        mMonthViewCurrentMonth++;
        if (mMonthViewCurrentMonth == 12) {
            mMonthViewCurrentMonth = 0;
            mMonthViewCurrentYear++;
        }
        // Pinning the day to 1 keeps a day such as 31 from rolling the date into the following
        // month when the new month is shorter.
        calStartDate.set(Calendar.DAY_OF_MONTH, 1);

        calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
        calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
    }

    /**
     * Steps the displayed month back by one, wrapping month 0 to 11 of the previous year, with the
     * day again pinned to 1.
     */
    private void setPrevViewItem() {
        mMonthViewCurrentMonth--;
        if (mMonthViewCurrentMonth == -1) {
            mMonthViewCurrentMonth = 11;
            mMonthViewCurrentYear--;
        }
        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
        calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
    }

    /**
     * Takes a 1-based month and stores it zero-based, so (year, 3, 15) sets MONTH to 2; the
     * month-view fields are then read back from the calendar so they match the date it actually
     * holds.
     */
    private void updateStartDateForMonth(int year, int month, int day) {
        System.out.println("year:" + year + " month:" + month + " day:" + day);
        calStartDate.set(Calendar.YEAR, year);
        calStartDate.set(Calendar.MONTH, month - 1);
        calStartDate.set(Calendar.DAY_OF_MONTH, day);
        System.out.println("after year:" + calStartDate.get(Calendar.YEAR) + " month:"
                + calStartDate.get(Calendar.MONTH) + " day:" + calStartDate.get(Calendar.DAY_OF_MONTH));
        mMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        mMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
    }

    /**
     * Closes the type popup; each popup item calls it after applying its type, and closing fires
     * the listener that resets the title arrow.
     */
    public void dismiss() {
        selectPopupWindow.dismiss();
    }
    
    /**
     * Replaces calStartDate with a fresh Calendar set to day 1 of the given month, points the grid
     * adapter at it and returns the month's last day, for example 30 for month 4; the day argument
     * is not used.
     */
    int jumpToMonth(int year, int month, int day) {
        calStartDate = Calendar.getInstance();
        updateStartDateForMonth(year, month, 1);
        int curMonth = calStartDate.get(Calendar.MONTH);
        System.out.println(" jumpToMonth month:" + curMonth);
        // When the adapter reports -2 as selection end, both ends are reset to -1 before the
        // adapter gets the new month.
        if (currentGridAdapter.getSelectEnd() == -2) {
            currentGridAdapter.setSelectStart(-1);
            currentGridAdapter.setSelectEnd(-1);
        }
        int lastDayOfMonth = calStartDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        currentGridAdapter.setCalendar(calStartDate);
        currentGridAdapter.notifyDataSetChanged();
        return lastDayOfMonth;
    }

    /**
     * Shows or hides the divider, the calendar container and the grid together, so all three
     * always share one visibility; it needs the views from initUI and the grid from initCalendar.
     */
    public void needShowCalendar(boolean show) {
        if (!show) {
            ll_dilver.setVisibility(View.GONE);
            ll_canlendar.setVisibility(View.GONE);
            currentGridView.setVisibility(View.GONE);
        } else {
            ll_dilver.setVisibility(View.VISIBLE);
            ll_canlendar.setVisibility(View.VISIBLE);
            currentGridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the popup below the title bar, moved up by 3 pixels so it overlaps the bar's lower
     * edge.
     */
    public void popupWindwShowing() {
        selectPopupWindow.showAsDropDown(mTitleRootView, 0, -3);
    }
}
