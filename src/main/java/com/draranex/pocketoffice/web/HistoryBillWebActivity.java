/*
 * Shows a web page of monthly bills in a WebView, with five radio buttons for the five months
 * before the month the screen was opened, newest first. onCreate reads the Intent extras, builds a
 * JSInterface around mHandler, and sets up the WebView. The first onResume then labels and tags
 * the buttons, gives the bridge rb_01's month, builds the title and loads the URL. Picking a
 * button passes its year-month to the bridge and reloads the same URL, and each finished load
 * calls the page's action() function. Messages reaching mHandler show a forced re-login prompt or
 * a status message.
 */
package com.draranex.pocketoffice.web;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.NetworkUtils;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.web.js.JSInterface;
import com.draranex.pocketoffice.web.utils.WebGoActivityUtils;

/**
 * The lint suppression covers setJavaScriptEnabled(true) in initUI, which the page needs both for
 * the bridge registered there and for the javascript:action() call after each load.
 */
@SuppressLint("SetJavaScriptEnabled") public class HistoryBillWebActivity extends BaseActivityNoWhiteEdge {
    private Context context;

    /**
     * Read from the isNeedProgress extra, defaulting to false; when false the progress bar stays
     * hidden for every load.
     */
    private boolean isNeedProgress;
    private boolean isRequestByHelp;

    /**
     * After onResume each button carries tags: tag_second is yyyyMM on all five, tag_first is
     * yyyyMM on rb_01 but yyyyMM01 on the rest, and only rb_01 has a plain tag, yyyyMM01.
     */
    private RadioButton rb_01, rb_02, rb_03, rb_04, rb_05;

    RadioGroup rd_group;

    TextView tv_info;

    private ProgressBar progressBar = null;

    WebSettings mWebSettings = null;
    WebView mWebView = null;
    String mUrl = null;
    String titleContent;

    private DataManager mDao;
    private boolean isNeedTitle;
    /**
     * Scratch values rewritten step by step in onResume while walking back one month at a time;
     * nothing else in this class reads them.
     */
    String year;
    String month;
    String day;
    String timeResult;

    /**
     * Captured once in initData, so the month buttons count back from when the activity was
     * created, not from each resume.
     */
    private Long nowTime;

    /**
     * Set on the first onResume so that the month tags, title, listener and first page load happen
     * only once, however often the activity resumes.
     */
    private boolean isMonthsBuilt;

    /**
     * JavaScript Handler
     */
    private Handler mHandler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that builds the activity,
        // the main thread, so the dialogs below are shown from there; what values other than 1000
        // and 3000 are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000: // 重新登录
                    // Any exception while building or showing the dialog is printed and swallowed,
                    // so the prompt is dropped instead of crashing the screen.
                    try {
                        DialogUtils.createTextDialog(HistoryBillWebActivity.this, new DialogUtils.DialogCallback() {

                            @Override public void onInitDialog(Dialog dialog, ViewGroup viewRoot) {
                            }

                            // Accepting sends the user to LoginActivity in a new task, refreshes
                            // the stored registration, reports RESULT_OK to the caller and closes
                            // this screen.
                            @Override public boolean onOkClick(View viewOk) {
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                RegistrationStore.refresh(getApplicationContext());
                                setResult(RESULT_OK);
                                finish();
                                return true;
                            }

                            @Override public boolean onCancelClick(View viewCancel) {
                                return false;
                            }

                            @Override public boolean onNeutralClick(View neutralButton) {
                                return false;
                            }
                        }, "提示","您的帐号在别处登录,请重新登录!").show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 3000: //显示消息
                    // arg1 carries a status code; it is final so the dialog callback below can
                    // read it.
                    final int code = msg.arg1;
                    // Code 906 shows no dialog here: it broadcasts an alarm of type 520 with a
                    // reset-password notice through the application context and returns, skipping
                    // the break.
                    if (code == 906) {
                        final Intent mintent = new Intent();
                        mintent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                        mintent.putExtra("type", 520);
                        mintent.putExtra("msg", "您正使用初始密码进行操作，请重置密码！");
                        PofficeApp.getAppContext().sendBroadcast(mintent);
                        return;
                    }

                    // msg.obj is cast to String inside the try, so a non-String obj throws
                    // ClassCastException, which the catch prints.
                    try {
                        DialogUtils.createTextDialog(HistoryBillWebActivity.this, new DialogUtils.DialogCallback() {
                            @Override public void onInitDialog(Dialog dialog, ViewGroup viewRoot) {
                            }

                            // Only code 200 closes the screen on OK; for any other code the dialog
                            // is acknowledged and the page stays.
                            @Override public boolean onOkClick(View viewOk) {
                                if (code == 200) {
                                    finish();
                                }
                                return true;
                            }

                            @Override public boolean onCancelClick(View viewCancel) {
                                return false;
                            }

                            @Override public boolean onNeutralClick(View neutralButton) {
                                return false;
                            }
                        }, "提示", (String) msg.obj).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    // 设置title
    private void buildeTitle() {
        // The back button closes the activity and the title shows titleContent; the contact-name
        // click handler does nothing. Called from the first onResume, after getParams_2 has filled
        // titleContent.
        new TitleBarHolder(HistoryBillWebActivity.this).setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {

            @Override public void onClick(View v) {
                finish();
            }
        }).setTitle(titleContent).setContactNameClick(0, new View.OnClickListener() {

            @Override public void onClick(View v) {
            }
        });

    }

    /*
     * 获取参数
     */
    private void getParams_2() {
        // Defaults when an extra is absent: no progress bar, isRequestByHelp false, title wanted;
        // url and titleContent stay null.
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        isNeedProgress = intent.getBooleanExtra("isNeedProgress", false);
        isRequestByHelp = intent.getBooleanExtra("isRequestByHelp", false);
        titleContent = intent.getStringExtra("titleContent");
        isNeedTitle = intent.getBooleanExtra("isNeedTitle", true);
        mUrl = intent.getStringExtra("url");
        System.out.println("webload url :" + mUrl);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Must run before initUI, which registers js with the WebView; js is built with mHandler,
        // the Handler defined above.
        context = getApplicationContext();
        js = new JSInterface(getApplicationContext(), mHandler);

        mDao = DataManager.getInstance(getApplicationContext());

        nowTime = System.currentTimeMillis();
    }

    private JSInterface js;

    /*
     * UI
     */
    private void initUI() {
        rb_01 = (RadioButton) findViewById(R.id.rb_01);
        rb_02 = (RadioButton) findViewById(R.id.rb_02);
        rb_03 = (RadioButton) findViewById(R.id.rb_03);
        rb_04 = (RadioButton) findViewById(R.id.rb_04);
        rb_05 = (RadioButton) findViewById(R.id.rb_05);
        rd_group = (RadioGroup) findViewById(R.id.rb_group);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Hidden until a page starts loading with isNeedProgress set.
        progressBar.setVisibility(View.GONE);
        tv_info = (TextView) findViewById(R.id.tv_info);

        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条风格，滚动条覆盖在网页上。
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.requestFocus();
        mWebView.setWebChromeClient(new WebChromeClient());
        // Exposes js to page scripts under the name held in js.JSSTR; js must already exist, which
        // is why onCreate calls initData first.
        mWebView.addJavascriptInterface(js, js.JSSTR);

        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSaveFormData(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    /*
     * WebviewClient
     */
    private void setWebviewClient() {
        // Every load, whether the first, a month reload or an in-page link, passes through this
        // client.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);

                // Runs the page's action() after every finished load, including each reload from a
                // month button and the local error page.
                mWebView.loadUrl("javascript:action()");
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (isNeedProgress) {
                    progressBar.setVisibility(View.VISIBLE);
                }

            }

            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Replaces the failed page with a bundled asset; that page also finishes loading
                // and so also receives the action() call.
                view.loadUrl("file:///android_asset/error.html");
            }

            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // tel: links are swallowed, since this branch is empty and true is returned. Links
                // with the same origin as the starting URL load in this WebView; all others open
                // in an external browser.
                if (url != null && url.startsWith("tel:")) {
                } else if (WebGoActivityUtils.isSameOrigin(mUrl, url)) {
                    view.loadUrl(url);
                } else {
                    WebGoActivityUtils.openInBrowser(HistoryBillWebActivity.this, url);
                }
                // Always true, so the WebView never follows a link by itself; every navigation
                // goes through one of the three branches above.
                return true;
            }
        });
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData creates js before initUI registers it, getParams_2 fills mUrl
        // before anything loads, and setWebviewClient needs the WebView found in initUI. The first
        // page load waits for onResume.
        setChildContentView(R.layout.activity_history_bill_web);
        setDefualtHeadContentView();
        initData(); // 初始化数据
        getParams_2(); // 获取参数
        initUI(); // 初始化UI
        setWebviewClient(); // 设置WebViewClient
    }

    @Override protected void onRestart() {
        super.onRestart();

    }

    @Override protected void onResume() {
        super.onResume();
        if (isMonthsBuilt) {
            return;
        }
        isMonthsBuilt = true;
        // Example: month 03 of year Y gives a string starting Y-03, so year is Y and month is 03;
        // the step below turns month into 02.
        timeResult = NetworkUtils.formatTimestamp(nowTime, "yyyy-MM-dd");
        String[] timeArray = timeResult.split("-");
        year = timeArray[0];
        month = timeArray[1];
        int tempM = Integer.parseInt(month);
        int futureMonth = tempM - 1;
        // Only this first step can reach zero, when the current month is January: 0 becomes 12 and
        // the year drops by one.
        if (futureMonth <= 0) {
            futureMonth += 12;
            year = (Integer.parseInt(year) - 1) + "";
        }
        if (futureMonth < 10) {
            month = "0" + futureMonth;
        } else {
            month = futureMonth + "";
        }
        day = "01";
        rb_01.setText(month + "月\n" + year);
        rb_01.setTextColor(getResources().getColor(R.color.highlight_text_color));
        rb_01.setChecked(true);
        // 存入年月日
        rb_01.setTag(year + month + day);
        // For the example above, the plain tag is Y0201, read only for the first tv_info text,
        // while tag_first and tag_second are both Y02.
        rb_01.setTag(R.id.tag_first, year + month);
        // month is already two digits, so parsing and re-padding gives the same text, for example
        // 02 to 2 and back to 02.
        String m = "" + Integer.parseInt(month);
        if (m.length() == 1) {
            m = "0" + m;
        }
        rb_01.setTag(R.id.tag_second, year + m);

        // When this button's month is January, the year steps back and month becomes 13, so the
        // next decrement yields 12 without reaching the <= 0 branch. Example: current month 02
        // gives rb_01 as 01 of Y; then month is 13 with year Y-1, and rb_02 becomes 12 of Y-1.
        if (Integer.parseInt(month) == 1) {
            year = (Integer.parseInt(year) - 1) + "";
            month = "13";
        }

        // The first range given to the bridge comes from rb_01's tags before any click; both are
        // the same yyyyMM, so start and end name a single month.
        js.setStartTime((String) rb_01.getTag(R.id.tag_first));
        js.setEndTime((String) rb_01.getTag(R.id.tag_second));

        // Same step for rb_02: one month back, zero-padded.
        futureMonth = Integer.parseInt(month) - 1;

        if (futureMonth <= 0) {
            futureMonth += 12;
            year = (Integer.parseInt(year) - 1) + "";
        }
        if (futureMonth < 10) {
            month = "0" + futureMonth;
        } else {
            month = futureMonth + "";
        }
        rb_02.setText(month + "月\n" + year);
        // 存入年月日
        rb_02.setTag(R.id.tag_first, year + month + day);
        // Unlike rb_01, tag_first here has the day appended (yyyyMM01), while tag_second is
        // yyyyMM; substring(4, 6) still reads the month from either form.
        String m2 = "" + Integer.parseInt(month);
        if (m2.length() == 1) {
            m2 = "0" + m2;
        }
        rb_02.setTag(R.id.tag_second, year + m2);

        if (Integer.parseInt(month) == 1) {
            year = (Integer.parseInt(year) - 1) + "";
            month = "13";
        }

        // rb_03 repeats the step; with the 13 marker, month is at least 2 here, so the <= 0 branch
        // cannot be reached.
        futureMonth = Integer.parseInt(month) - 1;

        if (futureMonth <= 0) {
            futureMonth += 12;
            year = (Integer.parseInt(year) - 1) + "";
        }
        if (futureMonth < 10) {
            month = "0" + futureMonth;
        } else {
            month = futureMonth + "";
        }

        rb_03.setText(month + "月\n" + year);
        // 存入年月日
        rb_03.setTag(R.id.tag_first, year + month + day);
        String m3 = "" + Integer.parseInt(month);
        if (m3.length() == 1) {
            m3 = "0" + m3;
        }
        rb_03.setTag(R.id.tag_second, year + m3);

        if (Integer.parseInt(month) == 1) {
            year = (Integer.parseInt(year) - 1) + "";
            month = "13";
        }

        // rb_04, one month earlier again, using the same January handling.
        futureMonth = Integer.parseInt(month) - 1;

        if (futureMonth <= 0) {
            futureMonth += 12;
            year = (Integer.parseInt(year) - 1) + "";
        }
        if (futureMonth < 10) {
            month = "0" + futureMonth;
        } else {
            month = futureMonth + "";
        }

        rb_04.setText(month + "月\n" + year);
        // 存入年月日
        rb_04.setTag(R.id.tag_first, year + month + day);
        String m4 = "" + Integer.parseInt(month);
        if (m4.length() == 1) {
            m4 = "0" + m4;
        }
        rb_04.setTag(R.id.tag_second, year + m4);

        if (Integer.parseInt(month) == 1) {
            year = (Integer.parseInt(year) - 1) + "";
            month = "13";
        }

        // rb_05 is the oldest month, five months before the current one.
        futureMonth = Integer.parseInt(month) - 1;

        if (futureMonth <= 0) {
            futureMonth += 12;
            year = (Integer.parseInt(year) - 1) + "";
        }
        if (futureMonth < 10) {
            month = "0" + futureMonth;
        } else {
            month = futureMonth + "";
        }

        rb_05.setText(month + "月\n" + year);
        // 存入年月日
        rb_05.setTag(R.id.tag_first, year + month + day);
        String m5 = "" + Integer.parseInt(month);
        if (m5.length() == 1) {
            m5 = "0" + m5;
        }
        rb_05.setTag(R.id.tag_second, year + m5);

        if (Integer.parseInt(month) == 1) {
            year = (Integer.parseInt(year) - 1) + "";
            month = "13";
        }

        // Built here rather than in onCreate, so it runs once under the isMonthsBuilt guard.
        buildeTitle(); // build title

        // 网络情况
        if (NetworkUtils.isNetworkConnected(context)) {
            // Online, the normal cache rules apply; offline, cached pages are used even when
            // stale, and the network only when nothing is cached.
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // First load; the bridge already holds rb_01's month, set above.
        mWebView.loadUrl(mUrl);
        // substring(4, 6) of the yyyyMM01 tag takes the month digits, given a four-digit year; for
        // example Y0201 gives 02, which fills the info string.
        tv_info.setText(String.format(getResources().getString(R.string.poffice_history_bill_info), ((String) rb_01.getTag()).substring(4, 6)));

        // Registered after rb_01 was checked above, so that initial check does not trigger a
        // second load; only later choices reach this listener.
        rd_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_01:
                        // Each branch sets both start and end to the chosen button's tag_second
                        // (yyyyMM), reloads the same URL so action() runs again, updates tv_info
                        // from tag_first, and highlights only the checked button.
                        js.setStartTime((String) rb_01.getTag(R.id.tag_second));
                        js.setEndTime((String) rb_01.getTag(R.id.tag_second));
                        mWebView.loadUrl(mUrl);
                        tv_info.setText(String.format(getResources().getString(R.string.poffice_history_bill_info), ((String) rb_01.getTag(R.id.tag_first)).substring(4, 6)));
                        rb_01.setTextColor(getResources().getColor(R.color.highlight_text_color));
                        rb_02.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_03.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_04.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_05.setTextColor(getResources().getColor(R.color.default_text_color));
                        break;
                    case R.id.rb_02:
                        js.setStartTime((String) rb_02.getTag(R.id.tag_second));
                        js.setEndTime((String) rb_02.getTag(R.id.tag_second));
                        mWebView.loadUrl(mUrl);
                        tv_info.setText(String.format(getResources().getString(R.string.poffice_history_bill_info), ((String) rb_02.getTag(R.id.tag_first)).substring(4, 6)));
                        rb_02.setTextColor(getResources().getColor(R.color.highlight_text_color));
                        rb_01.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_03.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_04.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_05.setTextColor(getResources().getColor(R.color.default_text_color));
                        break;
                    case R.id.rb_03:
                        js.setStartTime((String) rb_03.getTag(R.id.tag_second));
                        js.setEndTime((String) rb_03.getTag(R.id.tag_second));
                        mWebView.loadUrl(mUrl);
                        tv_info.setText(String.format(getResources().getString(R.string.poffice_history_bill_info), ((String) rb_03.getTag(R.id.tag_first)).substring(4, 6)));
                        rb_03.setTextColor(getResources().getColor(R.color.highlight_text_color));
                        rb_02.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_01.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_04.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_05.setTextColor(getResources().getColor(R.color.default_text_color));
                        break;
                    case R.id.rb_04:
                        js.setStartTime((String) rb_04.getTag(R.id.tag_second));
                        js.setEndTime((String) rb_04.getTag(R.id.tag_second));
                        mWebView.loadUrl(mUrl);
                        tv_info.setText(String.format(getResources().getString(R.string.poffice_history_bill_info), ((String) rb_04.getTag(R.id.tag_first)).substring(4, 6)));
                        rb_04.setTextColor(getResources().getColor(R.color.highlight_text_color));
                        rb_02.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_03.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_01.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_05.setTextColor(getResources().getColor(R.color.default_text_color));
                        break;
                    case R.id.rb_05:
                        js.setStartTime((String) rb_05.getTag(R.id.tag_second));
                        js.setEndTime((String) rb_05.getTag(R.id.tag_second));
                        mWebView.loadUrl(mUrl);
                        tv_info.setText(String.format(getResources().getString(R.string.poffice_history_bill_info), ((String) rb_05.getTag(R.id.tag_first)).substring(4, 6)));
                        rb_05.setTextColor(getResources().getColor(R.color.highlight_text_color));
                        rb_02.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_03.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_04.setTextColor(getResources().getColor(R.color.default_text_color));
                        rb_01.setTextColor(getResources().getColor(R.color.default_text_color));
                        break;
                }

            }
        });

    }

}
