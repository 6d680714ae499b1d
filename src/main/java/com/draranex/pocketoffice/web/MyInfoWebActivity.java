/*
 * Shows the user's info page in a WebView linked to a JSInterface bridge, with no native labels or
 * recharge button. onCreate reads the intent extras. initUI then creates the bridge bound to
 * mHandler and registers it under the bridge's JSSTR name, and setWebviewClient installs
 * navigation rules based on mUrl's host. onResume reloads mUrl each time, choosing the cache mode
 * from connectivity. mHandler handles three message kinds: 5000 stores a star level on the
 * intent's user, 3000 shows a result code's text, and 1000 forces a new login.
 */
package com.draranex.pocketoffice.web;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.NetworkUtils;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.DialogUtils.DialogCallback;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.web.js.JSInterface;

public class MyInfoWebActivity extends BaseActivityNoWhiteEdge {

	private ProgressBar progressBar = null;

	WebSettings mWebSettings = null;
	WebView mWebView = null;
	String mUrl = null;
	/**
	 * Static, and overwritten by each getIntentParams call, so every instance sees the value from
	 * the latest launch; it becomes false when the extra is absent.
	 */
	public static Boolean isNeedProgress = true;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_my_info_web);
		setDefualtHeadContentView();
		context = this.getApplicationContext();
		getIntentParams();
		initUI();
		setWebviewClient();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume. Offline, the cached copy is preferred even if stale; online,
		// normal HTTP caching applies.
		if (NetworkUtils.isNetworkConnected(context)) {
			mWebSettings.setCacheMode(mWebSettings.LOAD_DEFAULT);
		} else {
			mWebSettings.setCacheMode(mWebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		mWebView.loadUrl(mUrl);
	}

	/**
	 * Static; when true, initUI hides the header layout.
	 */
	private static Boolean isRequestByHelp = false;
	private RelativeLayout im_header_layout;
	private String titleContent = "";
	private boolean isNeedTitle;

	private void getIntentParams() {
		Intent intent = this.getIntent();
		mUrl = intent.getStringExtra("url");
		isNeedProgress = intent.getBooleanExtra("isNeedProgress", false);
		isRequestByHelp = intent.getBooleanExtra("isRequestByHelp", false);
		// Null when the extra is missing, replacing the empty default.
		titleContent = intent.getStringExtra("titleContent");
		isNeedTitle = intent.getBooleanExtra("isNeedTitle", true);
	}

	private void initUI() {
		// Built inside initUI just before it is registered; mHandler is a field initializer, so it
		// is already set when this runs.
		JSInterface jsi = new JSInterface(getApplicationContext(), mHandler);
		im_header_layout = (RelativeLayout) findViewById(R.id.im_header_layout);

		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocus();
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.addJavascriptInterface(jsi, jsi.JSSTR);

		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSaveFormData(true);
		mWebSettings.setLoadWithOverviewMode(true);

		mWebSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);

		if (isRequestByHelp) {
			im_header_layout.setVisibility(View.GONE);
		}
		if (isNeedTitle)
			buildeTitle();

	}

	/**
	 * The back button closes the screen; a null listener is passed for the contact-name click.
	 */
	private void buildeTitle() {
		new TitleBarHolder(this).setBackButton(R.drawable.cceim_ic_return_title, null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}).setTitle(titleContent).setContactNameClick(0, null);
	}

	private void setWebviewClient() {
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {

				super.onLoadResource(view, url);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				// Calls the page's own action() function after each finished load, the error page
				// included.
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
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Swaps in the bundled error asset, which then goes through onPageFinished like
				// any page.
				view.loadUrl("file:///android_asset/error.html");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link to a foreign host that is not tel: opens in an outside app only for http
				// or https, and other schemes such as mailto are dropped. In both cases, returning
				// true keeps the WebView on the current page.
				if (url != null && !url.startsWith("tel:") && !isOwnHost(url)) {
					String scheme = Uri.parse(url).getScheme();
					if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return true;
				}
				// Same-host links load inside this WebView; tel links are consumed here and are
				// neither dialed nor loaded.
				if (url == null || !url.startsWith("tel:")) {
					view.loadUrl(url);
				}
				return true;
			}

		});
	}

	/**
	 * Compares only the host, ignoring scheme and case. A null mUrl is parsed as an empty string,
	 * whose host is null, so every URL then counts as foreign.
	 */
	private boolean isOwnHost(String url) {
		String host = Uri.parse(mUrl == null ? "" : mUrl).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5000:
				// 网页返回的星级写回用户记录
				if (msg.obj instanceof String) {
					// The page's star level is written onto the User carried in the intent's user
					// extra and passed to DataManager.getUserState. Nothing happens when obj is
					// not a String or the extra is absent.
					User user = (User) getIntent().getSerializableExtra("user");
					if (user != null) {
						user.setStarLevel((String) msg.obj);
						DataManager.getInstance(mContext).getUserState(
								user);
					}
				}
				break;
			case 3000:
				// arg1 is the status code and obj the message text from the page.
				final int code = msg.arg1;
				// 906: 正在使用初始密码，广播提醒重置密码
				if (code == 906) {
					Intent intent = new Intent();
					intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
					intent.putExtra("type", 520);
					intent.putExtra("msg",
							"您正使用初始密码进行操作，请重置密码！");
					PofficeApp.getAppContext().sendBroadcast(intent);
				} else {
					try {
						// For codes other than 906 the text is shown in a dialog; OK finishes the
						// screen only for 200.
						DialogUtils.createTextDialog(MyInfoWebActivity.this,
								new DialogCallback() {
									@Override
									public void onInitDialog(Dialog dialog,
											ViewGroup root) {

									}

									@Override
									public boolean onOkClick(View v) {
										if (code == 200) {
											finish();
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
								}, "提示", (String) msg.obj).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 1000:
				// 直接登录
				try {
					// The account was logged in elsewhere. OK opens LoginActivity in a new task,
					// refreshes RegistrationStore, sets RESULT_OK and closes this screen.
					DialogUtils.createTextDialog(MyInfoWebActivity.this,
							new DialogCallback() {

								@Override
								public void onInitDialog(Dialog dialog,
										ViewGroup root) {
								}

								@Override
								public boolean onOkClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									RegistrationStore
											.refresh(getApplicationContext());
									setResult(RESULT_OK);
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
							}, "提示", "您的帐号在别处登录,请重新登录!").show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;

			}
		};
	};
}
