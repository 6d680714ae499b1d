/*
 * Shows the feedback page in a WebView and routes messages from its script bridge back to the
 * activity. JSInterface is given messageHandler, so what it posts is handled on the main thread:
 * what 1 refreshes the user's state, 1000 forces a return to login, and 3000 shows a text dialog
 * that closes the screen when arg1 is 200. Links with the same origin as the advice URL stay in
 * the WebView, and other links go to external apps. onResume chooses the cache mode from
 * connectivity and reloads the page.
 */
package com.draranex.pocketoffice.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.domain.ServiceAddresses;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.NetworkUtils;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.web.js.JSInterface;
import com.draranex.pocketoffice.web.utils.WebGoActivityUtils;

/**
 * Function 用户反馈意见页面
 */
public class FeedbackActivity extends BaseActivityNoWhiteEdge {
    // 页面开始加载时是否显示进度条
    public static Boolean isProgressVisible = true;
    /**
     * Message 1 does nothing while this is null.
     */
    private User user;
    private Context appContext;
    /**
     * Shared DataManager instance; message 1 uses it to query the user's state.
     */
    private DataManager userRepository;
    WebSettings webSettings;
    private TitleBarHolder titleBar;
    private String adviceUrl;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Created during construction on the main thread, so it uses that thread's looper, and the
     * dialogs and finish() calls below run there even when JSInterface posts from elsewhere.
     */
    private Handler messageHandler = new Handler( ) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String userToken;
            switch (msg.what) {
                case 1:
                    userToken = (String) msg.obj;
                    if (user == null)
                        break;
                    // Stamps the current time on the user before handing it to DataManager for a
                    // state check.
                    user.setUpdateTime(System.currentTimeMillis());
                    userRepository.getUserState(user);
                    break;
                case 1000:
                    try {
                        //显示异地登录提示对话框
                        DialogUtils.createTextDialog(FeedbackActivity.this,
                                new DialogUtils.DialogCallback() {

                                    @Override
                                    public boolean onOkClick(View v) {
                                        // The activity is started from the application context,
                                        // which requires FLAG_ACTIVITY_NEW_TASK. The stored
                                        // registration is refreshed, and this screen returns
                                        // RESULT_OK before closing.
                                        Intent it = new Intent();
                                        it.setClass(getApplicationContext(), LoginActivity.class);
                                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(it);
                                        RegistrationStore.refresh(getApplicationContext());
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                        return true;
                                    }

                                    @Override
                                    public void onInitDialog(Dialog dialog, ViewGroup mViewGroup) {

                                    }

                                    @Override
                                    public boolean onNeutralClick(View v) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onCancelClick(View v) {
                                        return false;
                                    }
                                }, "提示", "您的帐号在别处登录,请重新登录!").show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3000:
                    try {
                        // Copied into a final local so the OK callback can read it later. Only 200
                        // closes the screen; other codes leave it open once the dialog is
                        // dismissed.
                        final int resultCode=msg.arg1;
                        //显示对话框
                        DialogUtils.createTextDialog(FeedbackActivity.this,
                                new DialogUtils.DialogCallback() {

                                    @Override
                                    public boolean onOkClick(View v) {
                                        if(resultCode==200)
                                            finish();
                                        return true;
                                    }

                                    @Override
                                    public void onInitDialog(Dialog dialog, ViewGroup mViewGroup) {

                                    }

                                    @Override
                                    public boolean onNeutralClick(View v) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onCancelClick(View v) {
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
    private JSInterface jsInterface;

    private void setupTitleBar() {
        titleBar = new TitleBarHolder(this);

        titleBar.setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();

            }
        }).setTitle("意见反馈").setContactNameClick(0,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initUrl() {
        appContext = getApplicationContext();
        // Built once and used in two ways: onResume reloads it, and link handling uses it as the
        // origin that decides which links stay inside the WebView.
        adviceUrl = ServiceAddresses.buildUrl("/eas/advice.html", 3, 1);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.feedback_web);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient());
        // jsInterface must already exist, which is why onCreate creates it before calling this
        // method; page scripts see it under the name held in JSSTR.
        webView.addJavascriptInterface(jsInterface, jsInterface.JSSTR);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);    //启用js
        webSettings.setSaveFormData(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl(adviceUrl);
        progressBar = (ProgressBar) findViewById(R.id.feedback_pb);// 实例化进度条
        progressBar.setVisibility(View.GONE);
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // After every page load, the page's action() function is called through a
                // javascript: URL.
                webView.loadUrl("javascript:action()");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (isProgressVisible)
                    progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error replaces the page with the bundled error page from assets.
                view.loadUrl("file:///android_asset/error.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: 链接不在页面内加载
                if (url == null || url.startsWith("tel:")) {
                    return true;
                }
                // A link to another page on the advice host reloads in this WebView. A link to a
                // different host opens in an external app if one can handle it; otherwise the
                // exception is logged and the link is dropped.
                if (isAdviceOrigin(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }

    private boolean isAdviceOrigin(String url) {
        return WebGoActivityUtils.isSameOrigin(adviceUrl, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_feedback);
        setDefualtHeadContentView();
        userRepository = DataManager.getInstance(getApplicationContext());
        jsInterface = new JSInterface(this.getApplicationContext(), messageHandler);
        setupTitleBar();
        // Order matters: jsInterface and adviceUrl must be set before initWebView uses them, and
        // the WebView must exist before setupWebViewClient attaches its client.
        initUrl();
        initWebView();
        setupWebViewClient();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the page is requested a second time here.
        // With a network, LOAD_DEFAULT follows normal HTTP caching; offline, cached content is
        // used when present.
        if (NetworkUtils.isNetworkConnected(appContext)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        }
        webView.loadUrl(adviceUrl);
    }
}
