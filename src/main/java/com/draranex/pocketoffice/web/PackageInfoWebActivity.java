/*
 * Shows a web page in a WebView with a JavaScript bridge, under a header showing the current
 * user's id, name, last update time and the package name the page reports. onCreate reads the
 * intent extras, gets the DataManager and builds the JSInterface around mHandler; only then does
 * initUI load the URL and fill the header, after which setWebviewClient attaches the navigation
 * rules. mHandler acts on message codes: 3000 shows a prompt or sends a password-reset broadcast,
 * 1000 forces a new login, and 1 updates the package name and timestamp. onResume picks the cache
 * mode from network state and loads the URL again.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.NetworkUtils;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.DateFormatUtils;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.web.js.JSInterface;
import com.draranex.pocketoffice.web.utils.WebGoActivityUtils;

public class PackageInfoWebActivity extends BaseActivityNoWhiteEdge {

	private ProgressBar progressBar = null;
	WebSettings mWebSettings = null;
	WebView mWebView = null;
	/**
	 * Static, so every instance shares it; readIntentParams overwrites it with false when the
	 * extra is absent, so the initial true holds only until the first instance reads its intent.
	 */
	public static Boolean isNeedProgress = true;// 是否需要ProgressBar
	/**
	 * Also static and reset from each new intent, default false; when true, initUI hides the whole
	 * header layout.
	 */
	private static Boolean isRequestByHelp = false;// 是否通过帮助界面new出来,如果是,则无标题
	String mUrl = null;
	private String titleContent = "";
	private boolean isNeedTitle;
	private DataManager mDao;
	private JSInterface js;
	private TextView tv_userid;
	private TextView tv_username;
	private Context context;
	private RelativeLayout im_header_layout;
	private TextView tv_packagename;
	private User usr;
	private TextView tv_time;

	/**
	 * Wires the back button to finish(), shows titleContent as the title, and registers a
	 * contact-name click with resource 0 and a listener that does nothing.
	 */
	private void buildeTitle() {
		new TitleBarHolder(this).setBackButton(Integer.valueOf(R.drawable.cceim_ic_return_title), null, new View.OnClickListener() {

			public void onClick(View paramView) {
				finish();
			}

		}).setTitle(titleContent).setContactNameClick(Integer.valueOf(0), new View.OnClickListener() {

			public void onClick(View paramView) {
			}

		});
	}

	/**
	 * Missing extras leave mUrl and titleContent null and isNeedTitle true. This must run before
	 * initUI, which loads mUrl and reads these flags.
	 */
	private void readIntentParams() {
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("url");
		isNeedProgress = intent.getBooleanExtra("isNeedProgress", false);
		isRequestByHelp = intent.getBooleanExtra("isRequestByHelp", false);
		titleContent = intent.getStringExtra("titleContent");
		isNeedTitle = intent.getBooleanExtra("isNeedTitle", true);
	}

	private void initUI() {
		im_header_layout = (RelativeLayout) findViewById(R.id.im_header_layout);
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocus();
		mWebView.setWebChromeClient(new WebChromeClient());

		// js must already exist, which is why onCreate builds it before calling initUI; page
		// scripts reach it under the name js.JSSTR.
		mWebView.addJavascriptInterface(js, js.JSSTR);

		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSaveFormData(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Cache-first only for the first load; onResume replaces this mode according to
		// connectivity.
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.loadUrl(mUrl);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
		// A screen opened from help has no header at all, so the user fields below are filled in
		// but never seen.
		if (isRequestByHelp) {
			im_header_layout.setVisibility(View.GONE);
		}
		if (isNeedTitle) {
			buildeTitle();
		}
		tv_userid = (TextView) findViewById(R.id.tv_useid);
		tv_username = (TextView) findViewById(R.id.tv_usename);
		tv_packagename = (TextView) findViewById(R.id.tv_packagename);
		tv_time = (TextView) findViewById(R.id.tv_time);
		// 根据用户ID查询用户信息
		usr = mDao.getUserByPhone(js.getUserId());
		// With no stored user the screen closes, but onCreate still goes on to setWebviewClient
		// after initUI returns.
		if (usr == null) {
			finish();
		} else {
			tv_userid.setText(js.getUserId());
			tv_username.setText(usr == null ? "" : usr.getCustName());
			tv_time.setText(DateFormatUtils.formatDate("yyyy年MM月dd日  HH时mm分", usr.getUpdateTime()));
		}
	}

	private void setWebviewClient() {
		// WebView不设置WebViewClient的话，点击网页中的链接时，将由Android系统打开浏览器窗口；
		// 设置了WebViewClient 之后，点击网页中的链接，还是在当前的webView中跳转。
		mWebView.setWebViewClient(new WebViewClient() {
			// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，
			// 如果应用程序接管，则返回true, 否则返回false.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any non-tel link whose origin differs from the starting mUrl goes to the
				// external browser, so only same-origin pages stay in this WebView.
				if (url != null && !url.startsWith("tel:") && !WebGoActivityUtils.isSameOrigin(mUrl, url)) {
					WebGoActivityUtils.openInBrowser(PackageInfoWebActivity.this, url);
					return true;
				}
				// ACTION_DIAL only opens the dialer with the number filled in; the catch covers a
				// device with no app able to handle it.
				if (url != null && url.startsWith("tel:")) {
					try {
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					view.loadUrl(url);
				}
				// Returning true in every case means the WebView never navigates by itself;
				// same-origin pages load only through the explicit view.loadUrl above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Reads the static flag, so it reflects the intent of the most recently created
				// instance.
				if (isNeedProgress) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failed page is replaced by the bundled error page, which in turn triggers
                // onPageFinished and its action() call.
                view.loadUrl("file:///android_asset/error.html");
            }

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				// Runs the page's global action() after every finished load, including the error
				// page.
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
		setChildContentView(R.layout.activity_package_info_web);
		setDefualtHeadContentView();
		context = getApplicationContext();
		readIntentParams();
		mDao = DataManager.getInstance(getApplicationContext());
		js = new JSInterface(getApplicationContext(), mHandler);
		initUI();
		setWebviewClient();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Online, the WebView follows normal HTTP caching; offline, it serves cached copies even
		// when stale rather than failing.
		if (NetworkUtils.isNetworkConnected(context)) {
			mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		mWebView.loadUrl(mUrl);
	}

	/**
	 * Created in a field initializer, so it binds to the main thread's Looper; JSInterface
	 * receives it in onCreate, and it dispatches on msg.what.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 弹出公共框
			case 3000:
				final int code = msg.arg1;
				// Code 906 shows no dialog: it broadcasts an alarm of type 520 carrying the
				// reset-password notice through the application context, then returns.
				if (code==906) {
					Intent intent = new Intent();
					intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
					intent.putExtra("type", 520);
					intent.putExtra("msg", "您正使用初始密码进行操作，请重置密码！");
					PofficeApp.getAppContext().sendBroadcast(intent);
					return;
				}
				try {
					DialogUtils.createTextDialog(PackageInfoWebActivity.this, new DialogUtils.DialogCallback() {

						@Override
						public void onInitDialog(Dialog dialog, ViewGroup contentView) {
						}

						@Override
						public boolean onOkClick(View contentView) {
							// Only code 200 closes the screen on OK; any other code just dismisses
							// the prompt.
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
					DialogUtils.createTextDialog(PackageInfoWebActivity.this, new DialogUtils.DialogCallback() {

						@Override
						public void onInitDialog(Dialog dialog, ViewGroup contentView) {
						}

						@Override
						public boolean onOkClick(View contentView) {
							// Re-login path: start LoginActivity, refresh the registration store,
							// report RESULT_OK to the caller, then close this screen.
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							RegistrationStore.refresh(getApplicationContext());
							PackageInfoWebActivity.this.setResult(Activity.RESULT_OK);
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

			// 刷新处理界面的日期
			case 1:
				// msg.obj carries the package name; the user's update time becomes now and the
				// user is passed to mDao.getUserState before the header time is reformatted from
				// it.
				String packageName = (String) msg.obj;
				tv_packagename.setText(packageName);
				usr.setUpdateTime(System.currentTimeMillis());
				mDao.getUserState(usr);
				tv_time.setText(DateFormatUtils.formatDate("yyyy年MM月dd日 HH时mm分", usr.getUpdateTime()));
				break;
			}
		};
	};
}
