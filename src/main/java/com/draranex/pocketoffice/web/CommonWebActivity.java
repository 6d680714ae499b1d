/*
 * Hosts a JavaScript-enabled WebView for a URL passed in the launching Intent, with an optional
 * title bar, progress bar and timestamp query parameter. onCreate reads the extras in getParams_2,
 * configures the view and starts loading in initUI, then installs the WebViewClient. JSInterface,
 * bound as "Android", is given mHandler, whose cases open an in-app screen from a URL or reset
 * registration and return to login. Each finished page gets an action(...) call carrying either
 * the dial type or the stored registration argument.
 */
package com.draranex.pocketoffice.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.web.js.JSInterface;
import com.draranex.pocketoffice.web.utils.WebGoActivityUtils;

/**
 * Function: 通用web类型
 *
 */
public class CommonWebActivity extends BaseActivityNoWhiteEdge {

    /**
     * Hands any download the page starts to another app by firing ACTION_VIEW on its URL after
     * logging the request details; if no app can handle it, the ActivityNotFoundException is
     * caught and only a warning is logged, so the page stays open.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			
			Log.i("CommonWebActivity","Url=" + url);
			Log.i("CommonWebActivity","UserAgent=" + userAgent);
			Log.i("CommonWebActivity","ContentDisposition=" + contentDisposition);
			Log.i("CommonWebActivity","MimeType=" + mimetype);
			Log.i("CommonWebActivity","ContentLength=" + contentLength);
			
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w("CommonWebActivity", "No activity to view download url", e);
			}
		}
    }
    
    /**
     * Values of the "type" extra that make onPageFinished call action(1) or action(2) on every
     * loaded page instead of passing the registration argument.
     */
    public final static int TYPE_MULT_DIAL = 1;
    public final static int TYPE_INTER_DIAL = 2;
    
    //是否显示等待窗口
    public static Boolean isNeedProgress = true;
    /**
     * Static like isNeedProgress, so shared by all instances; getParams_2 resets both from the
     * extras with default false, and when true this flag hides the header layout.
     */
    private static Boolean isRequestByHelp = false;
    private Context context;
    private ProgressBar progressBar = null;
    private WebSettings mWebSettings = null;
    private WebView mWebView = null;
    private String mUrl = null;
    private int mType;
    private long mTimestamp = 0;
    private String titleContent = "";
    private RelativeLayout im_header_layout;
    private boolean isNeedTitle;
    
    /**
     * Handles page-script requests: JS_HANDLER_CODE_GO_ACTIVITY with a non-empty URL string in obj
     * opens the matching in-app screen, and code 1000 refreshes the stored registration, opens
     * LoginActivity and closes this page. Other codes are ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            String url;
            switch (msg.what) {
                case JSInterface.JS_HANDLER_CODE_GO_ACTIVITY:
                    url = (String)msg.obj;
                    if(!TextUtils.isEmpty(url)){
                        WebGoActivityUtils.goActivity(CommonWebActivity.this, url);
                    }
                    break;
                
                case 1000:
                    RegistrationStore.refresh(context);
                    Intent intent = new Intent(
                            context, LoginActivity.class);
                    startActivity(intent);
                    CommonWebActivity.this.finish();
                    break;
            }
        }
    };
    
    private void buildTitle(){
        new TitleBarHolder(this).setBackButton(R.drawable.cceim_ic_return_title,null,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(
                titleContent).setContactNameClick(0,null);
    }
    
    private void getParams_2(){
        StatisticsReporter.getInstance(mContext).reportAction(
                "13080000");
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        mType = intent.getIntExtra("type", 0);
        if (!TextUtils.isEmpty(mUrl) && !mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
        	mUrl = "http://".concat(mUrl);
        }
        mTimestamp = intent.getLongExtra("timestamp", 0);
        isNeedProgress = intent.getBooleanExtra("isNeedProgress", false);
        isRequestByHelp = intent.getBooleanExtra("isRequestByHelp", false);
        titleContent = intent.getStringExtra("titleContent");
        isNeedTitle = intent.getBooleanExtra("isNeedTitle", true);
    }
    
    private void initUI(){
        im_header_layout = (RelativeLayout)findViewById(R.id.im_header_layout);
        mWebView = (WebView)findViewById(R.id.webView1);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.requestFocus();
        mWebView.setWebChromeClient(new WebChromeClient());
        // The handler passed here is how calls from page script reach the cases in mHandler.
        mWebView.addJavascriptInterface(new JSInterface(getApplicationContext(),mHandler),"Android");
        mWebSettings = mWebView.getSettings();
        // 设置支持js
        mWebSettings.setJavaScriptEnabled(true);
        // 表单数据自动填充
        mWebSettings.setSaveFormData(true);
        // WebView使用非手机浏览器的流程布局
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置缓存模式
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 支持缩放
        mWebSettings.setSupportZoom(true);
        // 设置初始缩放比例
        mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // 启用内置缩放装置
        mWebSettings.setBuiltInZoomControls(true);
        //设置下载监听器
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        if (mTimestamp != 0) {
        	mUrl = mUrl + ((mUrl != null && mUrl.contains("?")) ? "&" : "?") + "time=" + mTimestamp;
        }
        // Loading starts here, before onCreate installs the WebViewClient through
        // setWebViewClient.
        mWebView.loadUrl(mUrl);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        
        // Hidden at first; onPageStarted shows it again only when isNeedProgress is set, and
        // onPageFinished hides it.
        progressBar.setVisibility(View.GONE);
        if (isRequestByHelp) {
            im_header_layout.setVisibility(View.GONE);
        }
        if (isNeedTitle) {
            buildTitle();//加入标题栏
        }
        
        Log.i("CommonWebActivity", "WEB_URL:" + mUrl);
    }
    
    private void setWebViewClient(){
        mWebView.setWebViewClient(new WebViewClient() {
            
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // The registration is reloaded on every finished page, including pages reached by
                // links, so each gets action(...) with the value stored at that moment.
                registrationInfo = RegistrationStore.loadRegistration(context);
                // The two dial types take priority over registration: type 2 injects
                // "javascript:action(2)". With any other type and no stored registration, nothing
                // is called.
                if (mType == TYPE_MULT_DIAL || mType == TYPE_INTER_DIAL) {
                	mWebView.loadUrl("javascript:action(" + mType + ")");
                }
                else if (registrationInfo != null) {
                	mWebView.loadUrl("javascript:action("+registrationInfo.getActionArgument()+")");
                }
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (isNeedProgress) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs whose origin differs from mUrl go to the external browser; others are
                // loaded into this WebView explicitly, and true is returned either way.
                if (url != null && !WebGoActivityUtils.isSameOrigin(mUrl, url)) {
                    WebGoActivityUtils.openInBrowser(CommonWebActivity.this, url);
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_common_web);
        setDefualtHeadContentView();
        context = getApplicationContext();
        getParams_2();
        initUI();
        setWebViewClient();
    }
    
    @Override
  	protected void onDestroy() {

    	super.onDestroy();
        // Drops messages still queued from page script so none opens a screen or LoginActivity
        // after this activity is gone.
        mHandler.removeCallbacksAndMessages(null);
  	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only at its first page does the key fall through
        // and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
