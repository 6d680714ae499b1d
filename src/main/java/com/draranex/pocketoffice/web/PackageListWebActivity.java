/*
 * Shows a web page in a WebView with a JavaScript bridge, as a plain Activity without the shared
 * header. onCreate reads the URL and progress flag, builds the JSInterface around mHandler, then
 * initUI loads the page and setWebviewClient attaches the navigation rules. mHandler handles
 * prompts (3000), forced re-login (1000), opening the handling screen with data from the page
 * (2000) and closing (4000). When the handling screen returns RESULT_OK, onActivityResult closes
 * this screen too.
 */
package com.draranex.pocketoffice.web;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.domain.ServiceAddresses;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.web.js.JSInterface;
import com.draranex.pocketoffice.web.utils.WebGoActivityUtils;

public class PackageListWebActivity extends Activity {

	private JSInterface js;
	private ProgressBar progressBar = null;
	WebSettings mWebSettings = null;
	WebView mWebView = null;
	/**
	 * Static and separate from PackageInfoWebActivity's flag of the same name; readIntentParams
	 * sets it to false when the extra is missing.
	 */
	public static Boolean isNeedProgress = true;// 是否需要ProgressBar
	String mUrl = null;
	/**
	 * Request code shared by the 2000 case in mHandler and onActivityResult.
	 */
	private static final int REQUEST_HANDLE_RESULT = 3;
	private Context mContext;
	private TextView tv_userid;
	private TextView tv_username;
	private DataManager mDao;

	private void readIntentParams() {
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("url");
		isNeedProgress = intent.getBooleanExtra("isNeedProgress", false);
		// Prints the received URL to standard output, which shows up in logcat.
		System.out.println("url:" + mUrl);
	}

	private void initUI() {
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocus();
		mWebView.setWebChromeClient(new WebChromeClient());

		// js must be built before initUI runs, which onCreate guarantees; page scripts reach it
		// under js.JSSTR.
		mWebView.addJavascriptInterface(js, js.JSSTR);

		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSaveFormData(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Here this cache mode stays for the life of the screen, since onResume neither changes it
		// nor reloads.
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.loadUrl(mUrl);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
	}

	private void setWebviewClient() {
		// WebView不设置WebViewClient的话，点击网页中的链接时，将由Android系统打开浏览器窗口；
		// 设置了WebViewClient 之后，点击网页中的链接，还是在当前的webView中跳转。
		mWebView.setWebViewClient(new WebViewClient() {
			// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，
			// 如果应用程序接管，则返回true, 否则返回false.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Non-tel links to a different origin than mUrl open in the external browser
				// rather than in this WebView.
				if (url != null && !url.startsWith("tel:") && !WebGoActivityUtils.isSameOrigin(mUrl, url)) {
					WebGoActivityUtils.openInBrowser(PackageListWebActivity.this, url);
					return true;
				}
				// The dial intent only fills in the number; no exception handling surrounds this
				// startActivity.
				if (url != null && url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				// Always true, so same-origin navigation happens only through the explicit
				// view.loadUrl.
				return true;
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
                view.loadUrl("file:///android_asset/error.html");
            }

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				// Calls the page's global action() after every finished load, including the
				// bundled error page.
				mWebView.loadUrl("javascript:action()");
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.activity_package_list_web);
		readIntentParams();
		mDao = DataManager.getInstance(getApplicationContext());
		js = new JSInterface(getApplicationContext(), mHandler);
		initUI();
		setWebviewClient();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with REQUEST_HANDLE_RESULT closes this screen; other results and request
		// codes are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_HANDLE_RESULT: {
				finish();
				break;
			}
			}
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 弹出公共框
			case 3000:
				final int code = msg.arg1;
				// Code 906 sends the reset-password broadcast of type 520 instead of a dialog and
				// returns.
				if (code==906) {
					Intent intent = new Intent();
					intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
					intent.putExtra("type", 520);
					intent.putExtra("msg", "您正使用初始密码进行操作，请重置密码！");
					PofficeApp.getAppContext().sendBroadcast(intent);
					return;
				}
				try {
					DialogUtils.createTextDialog(PackageListWebActivity.this, new DialogUtils.DialogCallback() {

						@Override
						public void onInitDialog(Dialog dialog, ViewGroup contentView) {
						}

						@Override
						public boolean onOkClick(View contentView) {
							// The OK button closes the screen only for code 200.
							if (code == 200) {
								finish();
							}
							return true;
						}

						@Override
						public boolean onCancelClick(View contentView) {
							return false;
						}

						@Override
						public boolean onNeutralClick(View contentView) {
							return false;
						}
					}, "提示", (String) msg.obj).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 弹出公共框
			case 1000:
				try {
					DialogUtils.createTextDialog(PackageListWebActivity.this, new DialogUtils.DialogCallback() {

						@Override
						public void onInitDialog(Dialog dialog, ViewGroup contentView) {
						}

						@Override
						public boolean onOkClick(View contentView) {
							// Starts LoginActivity, refreshes the registration store, sets
							// RESULT_OK and closes this screen.
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							RegistrationStore.refresh(getApplicationContext());
							PackageListWebActivity.this.setResult(Activity.RESULT_OK);
							finish();
							return true;
						}

						@Override
						public boolean onCancelClick(View contentView) {
							return false;
						}

						@Override
						public boolean onNeutralClick(View contentView) {
							return false;
						}
					}, "提示", "您的帐号在别处登录,请重新登录!").show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 跳转到业务办理界面
			case 2000:
				// msg.obj from the page is passed on as the data extra; starting for a result lets
				// a successful handling close this list as well.
				Intent intent_1 = new Intent(getApplicationContext(), PackageHandleWebActivity.class);
				intent_1.putExtra("url", ServiceAddresses.buildUrl("/eas/handBusiness.html", 3, 1));
				intent_1.putExtra("data", (String) msg.obj);
				intent_1.putExtra("titleContent", "业务办理");
				startActivityForResult(intent_1, REQUEST_HANDLE_RESULT);
				break;
			case 4000:
				// Code 4000 closes the screen without setting a result.
				finish();
				break;
			}
		};
	};
}
