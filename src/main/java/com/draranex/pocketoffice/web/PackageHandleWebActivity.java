/*
 * Shows the intent's url in a WebView that exposes a JSInterface to the page under the name
 * Android, and passes the intent's data string to that bridge through setBusiness. onCreate
 * creates js before getParams_2, then builds the UI and installs the WebViewClient; the page
 * itself first loads in onResume. Links to another origin open outside the app, and each finished
 * page calls the page's action() function. mHandler, given to js, turns its messages into an alarm
 * broadcast or dialogs, one of which forces a return to LoginActivity.
 */
package com.draranex.pocketoffice.web;

import android.app.Activity;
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
import android.widget.RelativeLayout;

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

public class PackageHandleWebActivity extends BaseActivityNoWhiteEdge {
	/**
	 * Static, so all instances share it; each intent resets it in getParams_2 with default false,
	 * and onPageStarted reads it.
	 */
	public static Boolean isNeedProgress = true;
	private static Boolean isRequestByHelp = false;

	private RelativeLayout im_header_layout;
	private JSInterface js;
	private DataManager mDao;
	private boolean isNeedTitle;
	private Context context;

	private void buildeTitle() {
		TitleBarHolder titleBarHolder = new TitleBarHolder(this);
		titleBarHolder.setBackButton(R.drawable.cceim_ic_return_title, null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}).setTitle(titleContent)
				.setContactNameClick(0, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

	}

	/**
	 * Must run after js is constructed, since it hands the data extra to js.setBusiness. It also
	 * fills mUrl and the flags that initUI reads.
	 */
	private void getParams_2() {
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("url");
		isNeedProgress = intent.getBooleanExtra("isNeedProgress", false);
		isRequestByHelp = intent.getBooleanExtra("isRequestByHelp", false);
		titleContent = intent.getStringExtra("titleContent");
		isNeedTitle = intent.getBooleanExtra("isNeedTitle", true);
		String data = intent.getStringExtra("data");
		js.setBusiness(data);
	}

	String mUrl = null;
	WebSettings mWebSettings = null;

	/**
	 * Configures the WebView without setting a cache mode or loading anything, because onResume
	 * does both. The bridge is registered under the fixed name Android.
	 */
	private void initUI() {
		im_header_layout = (RelativeLayout) findViewById(R.id.im_header_layout);
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocus();
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.addJavascriptInterface(js, "Android");
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSaveFormData(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);

		if (isRequestByHelp) {
			im_header_layout.setVisibility(View.GONE);
		}
		if (isNeedTitle) {
			buildeTitle();
		}

	}

	private ProgressBar progressBar = null;
	WebView mWebView = null;

	private void setWebviewClient() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			// Hides the progress bar and calls the page's global action() once loading ends,
			// including after the error page.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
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

			// Swaps the failed page for the error page bundled in the app's assets.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.loadUrl("file:///android_asset/error.html");

			}

			// Returns true in every case. A non-null, non-tel link that
			// WebGoActivityUtils.isSameOrigin rejects against mUrl goes to openInBrowser. A
			// same-origin link is loaded in this view, and a tel: link is consumed with nothing
			// loaded.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && !url.startsWith("tel:") && !WebGoActivityUtils.isSameOrigin(mUrl, url)) {
					WebGoActivityUtils.openInBrowser(PackageHandleWebActivity.this, url);
					return true;
				}
				if (url == null || !url.startsWith("tel:")) {
					view.loadUrl(url);
				}
				return true;
			}

		});
	}

	/**
	 * js is created before getParams_2, because getParams_2 passes the data extra to it. initUI
	 * and setWebviewClient follow, and they use the mUrl and flags already read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_package_handle_web);
		setDefualtHeadContentView();
		context = getApplicationContext();

		js = new JSInterface(getApplicationContext(), mHandler);
		getParams_2();
		mDao = DataManager.getInstance(getApplicationContext());

		initUI();
		setWebviewClient();

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (NetworkUtils.isNetworkConnected(context)) {
			mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		if (mWebView.getUrl() == null) {
			mWebView.loadUrl(mUrl);
		}
	}

	private String titleContent = "";

	/**
	 * Bound to the main thread's looper and passed to JSInterface in onCreate. Message 3000
	 * carries a code in arg1 and dialog text in obj; message 1000 uses no data.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3000:
				final int code = msg.arg1;
				// Code 906 sends the alarm broadcast with type 520 and shows no dialog. Other
				// codes show msg.obj, and pressing OK closes the activity only for code 200.
				if (code == 906) {
					Intent intent = new Intent();
					intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
					intent.putExtra("type", 520);
					intent.putExtra("msg",
							"您正使用初始密码进行操作，请重置密码！");
					PofficeApp.getAppContext().sendBroadcast(intent);
				} else {
					try {
						DialogUtils.createTextDialog(
								PackageHandleWebActivity.this,
								new DialogUtils.DialogCallback() {

									@Override
									public boolean onOkClick(View v) {
										if (code == 200) {
											PackageHandleWebActivity.this
													.finish();
										}
										return true;
									}

									@Override
									public boolean onNeutralClick(View v) {
										return false;
									}

									@Override
									public boolean onCancelClick(View v) {
										return false;
									}

									@Override
									public void onInitDialog(Dialog dialog,
											ViewGroup contentView) {

									}
								}, "提示", (String) msg.obj).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			// Fixed dialog whose OK opens LoginActivity in a new task, refreshes
			// RegistrationStore, sets RESULT_OK and finishes this activity; exceptions while
			// showing it are printed.
			case 1000:
				try {
					DialogUtils.createTextDialog(
							PackageHandleWebActivity.this,
							new DialogUtils.DialogCallback() {

								@Override
								public boolean onOkClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									RegistrationStore
											.refresh(getApplicationContext());
									setResult(Activity.RESULT_OK); // 登出
									finish();
									return true;
								}

								@Override
								public boolean onNeutralClick(View v) {
									return false;
								}

								@Override
								public boolean onCancelClick(View v) {
									return false;
								}

								@Override
								public void onInitDialog(Dialog dialog,
										ViewGroup contentView) {

								}
							}, "提示", "您的帐号在别处登录,请重新登录!").show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}

	};
}
