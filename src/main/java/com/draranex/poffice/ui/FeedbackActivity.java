/*
 * Shows the feedback web page in a WebView with JavaScript enabled and a JSInterface bridge that
 * is given this activity's handler. onCreate builds the bridge and the URL before initViews, which
 * uses both. It attaches the WebViewClient only after initViews has found the WebView. onResume
 * reloads the page each time the activity returns to the front, choosing the cache mode by network
 * availability.
 */
package com.draranex.poffice.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.data.store.BindingStatusStore;
import com.draranex.poffice.domain.UrlBuilder;
import com.draranex.poffice.domain.User;
import com.draranex.poffice.tools.DateUtils2;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.web.js.JSInterface;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity2{
	private Context context;
	private String url;
	WebView webView;
	public static Boolean enabled = true;
	WebSettings webSettings;
	
	private TitleBar titleBar;
	private Handler handler = new FeedbackHandler(this);
	BindingStatusStore dataManager;
	private JSInterface jsInterface;

	User user;
	ProgressBar progressBar;
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		webView = (WebView) findViewById(R.id.feedback_web);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		
		webView.requestFocus();
		webView.setWebChromeClient(new WebChromeClient());
		// Page scripts reach the bridge under the name held in JSInterface.JSSTR.
		webView.addJavascriptInterface(jsInterface,
				jsInterface.JSSTR);
		
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		// The first load prefers cached content; onResume replaces this mode with one based on the
		// network.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.loadUrl(url);
		
		progressBar = (ProgressBar) findViewById(R.id.feedback_pb);
		progressBar.setVisibility(View.GONE);
	}
	
	private void setupTitleBar() {
		titleBar = new TitleBar(this);

		titleBar.setLeftButton(Integer.valueOf(R.drawable.cceim_ic_return_title),
				null, new BackClickListener3(this))
				.setTitle("意见反馈").setRightButton(Integer.valueOf(0),new RightClickListener(this));
	}
	
	private void initUrl(){
		// onResume uses the application context stored here for its network check.
		context = FeedbackActivity.this.getApplicationContext();
		url = UrlBuilder.buildUrl("/eas/advice.html", 3, 1);
	}
	
	private void bindWebViewClient(){
		webView.setWebViewClient(new FeedbackWebViewClient(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setChildContentView(R.layout.activity_feedback);
		this.setDefualtHeadContentView();
		this.dataManager = BindingStatusStore.getInstance(getApplicationContext());
		this.jsInterface = new JSInterface(this.getApplicationContext(),
				handler);
		setupTitleBar();
		initUrl();
		initViews();
		bindWebViewClient();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(DateUtils2.isNetworkAvailable(context)){
			// With a network the page loads normally; offline it falls back to cache, then
			// network. Because onResume also runs right after onCreate, the page is loaded a
			// second time on first start.
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webView.loadUrl(url);
	}
}
