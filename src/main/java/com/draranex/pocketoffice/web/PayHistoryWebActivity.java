/*
 * Shows a payment-history web page for one month at a time, chosen with five radio buttons
 * covering the current month and the four before it. onCreate reads the launch extras, builds the
 * JSInterface around mHandler and configures the WebView. The first onResume works out each
 * button's month range, stores it as view tags, passes the checked range to the JSInterface
 * exposed to the page, and loads the URL. Each finished load calls the page's JavaScript action(),
 * and each button change resets the range and reloads the same URL. Codes sent to mHandler become
 * dialogs, a broadcast or a jump to the login screen.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.NetworkUtils;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.web.js.JSInterface;
import com.draranex.pocketoffice.web.utils.WebGoActivityUtils;

public class PayHistoryWebActivity extends BaseActivityNoWhiteEdge {

	/** 加载进度条 */
	private ProgressBar progressBar = null;
	WebSettings mWebSettings = null;
	WebView mWebView = null;
	String mUrl = null;

	/**
	 * Set on the first onResume so the month buttons, the first page load and the group listener
	 * are set up once; later resumes keep the current selection and page.
	 */
	private boolean isMonthsBuilt;
	TextView tv_info;
	private boolean isNeedProgress;
	private boolean isRequestByHelp;
	String titleContent;
	private boolean isNeedTitle;
	private Context context;
	private JSInterface js;
	String timeResult;
	String year;
	String month;
	String day;
	/**
	 * Captured once in initData; all five month ranges count back from this instant, so they stay
	 * the same while the activity stays alive.
	 */
	private Long nowTime;
	private DataManager mDao;
	/**
	 * Month buttons, newest first: rb_01 is the current month and each next one is a month
	 * earlier. Each carries tag_first (first day of its month, yyyyMMdd) and tag_second (first day
	 * of the following month).
	 */
	private RadioButton rb_01;
	private RadioButton rb_02;
	private RadioButton rb_03;
	private RadioButton rb_04;
	private RadioButton rb_05;
	RadioGroup rd_group;

	/**
	 * Called from the first onResume, once titleContent has been read from the intent; the back
	 * button closes the activity and the contact-name click does nothing.
	 */
	private void buildeTitle() {
		new TitleBarHolder(this).setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).setTitle(titleContent).setContactNameClick(0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	}

	/**
	 * Reads the launch extras. url is used by every loadUrl call and by the same-origin check.
	 * isNeedProgress defaults to false, so the progress bar stays hidden unless the caller asks
	 * for it.
	 */
	private void getParams_2() {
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
	 * Must run before initUI, because initUI registers js with the WebView and would fail on a
	 * null js.
	 */
	private void initData() {
		context = getApplicationContext();
		// mHandler is a field initializer, so it already exists when this runs.
		js = new JSInterface(getApplicationContext(), mHandler);
		mDao = DataManager
				.getInstance(getApplicationContext());
		nowTime = System.currentTimeMillis();

	}
	private void initUI() {
		
		rb_01 = (RadioButton) findViewById(R.id.rb_01);
		rb_02 = (RadioButton) findViewById(R.id.rb_02);
		rb_03 = (RadioButton) findViewById(R.id.rb_03);
		rb_04 = (RadioButton) findViewById(R.id.rb_04);
		rb_05 = (RadioButton) findViewById(R.id.rb_05);
		rd_group = (RadioGroup) findViewById(R.id.rb_group);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
		
		tv_info = (TextView) findViewById(R.id.tv_info);
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条在边界外显示
		mWebView.setVerticalScrollBarEnabled(false);// 不现实纵向滚动条
		mWebView.requestFocus();

		mWebView.setWebChromeClient(new WebChromeClient());

		// Exposes js to page JavaScript under the name js.JSSTR; together with
		// setJavaScriptEnabled below, this lets the page's action() run in onPageFinished.
		mWebView.addJavascriptInterface(js, js.JSSTR);
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSaveFormData(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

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
				// Runs after every load, including the reloads triggered by the month buttons, so
				// the page's action() runs once per selected month.
				mWebView.loadUrl("javascript:action()");

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Without the isNeedProgress extra the bar never shows; onPageFinished hides it
				// either way.
				if (isNeedProgress) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error replaces the page with the bundled error page.
				view.loadUrl("file:///android_asset/error.html");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A non-tel link whose origin differs from the launch URL, by
				// WebGoActivityUtils.isSameOrigin, opens in an outside browser and never in this
				// WebView.
				if (url != null && !url.startsWith("tel:") && !WebGoActivityUtils.isSameOrigin(mUrl, url)) {
					WebGoActivityUtils.openInBrowser(PayHistoryWebActivity.this, url);
					return true;
				}
				// Same-origin links load in this WebView; tel: links open the dialer, and a
				// failure there is only printed.
				if (url == null || !url.startsWith("tel:")) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returning true stops the WebView from handling the URL itself, since each case
				// above has already handled it.
				return true;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_history_bill_web);
		setDefualtHeadContentView();

		// Order matters: initData creates js, getParams_2 sets mUrl, initUI registers js, and
		// setWebviewClient then reads mUrl lazily in its callbacks.
		initData();
		getParams_2();
		initUI();
		setWebviewClient();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isMonthsBuilt) {
			return;
		}
		isMonthsBuilt = true;
		
		// The date is split into year and month strings; day is always "01" because every range
		// starts on the first of a month.
		timeResult =NetworkUtils.formatTimestamp(nowTime, "yyyy-MM-dd");
		String[] split = timeResult.split("-");
		year=split[0];
		month=split[1];
		day="01";
		
		String time_title=(month+"月"+"\n"+year);
		rb_01.setText(time_title);
		
		rb_01.setTextColor(getResources().getColor(R.color.highlight_text_color));
		rb_01.setChecked(true);
		// The key-less tag is set only on rb_01 and is read once by the tv_info text below.
		rb_01.setTag(year+month+day);
		rb_01.setTag(R.id.tag_first, year+month+day);
		String next_month ="";
		//是否跨年
		String next_year =year;
		// Rolls over the year, e.g. for 2024-12 next_month is 12-11 = 1 and next_year is 2025,
		// giving tag_second "20250101".
		if((Integer.parseInt(month)+1)>12){
			next_month=""+(Integer.parseInt(month)-11);
			next_year=""+(Integer.parseInt(year)+1);
		}else{
			next_month=""+(Integer.parseInt(month)+1);
		}
		// The month is zero-padded so the tag stays yyyyMMdd, e.g. 2024-03 gives "20240401".
		rb_01.setTag(R.id.tag_second, next_year+(next_month.length()==1 ? "0"+next_month:next_month)+day);
		// January is turned into month 13 of the previous year, so the decrement below gives 12.
		// For 2024-01, rb_02 becomes "12月\n2023" with tag_first "20231201".
		if(Integer.parseInt(month)==1){
			year="" + (Integer.parseInt(year)-1);
			month = "13";
		}
		// The first button's range is handed to js before the first loadUrl, so the first page
		// load sees the current month.
		js.setStartTime((String) rb_01.getTag(R.id.tag_first));
		js.setEndTime((String) rb_01.getTag(R.id.tag_second));

		
		// Steps back one month and keeps two digits: values up to 10 drop to a single digit and
		// get a leading 0 ("10" → "09"), while "11" → "10" and "13" → "12".
		if(Integer.parseInt(month)<=10){
			month="0"+(Integer.parseInt(month)-1);
		}else{
			month=""+(Integer.parseInt(month)-1);
		}
		// Worked through for 2024-03: rb_02 is 02/2024 with tags 20240201 and 20240301, rb_03 is
		// 01/2024, rb_04 is 12/2023 ending 20240101, and rb_05 is 11/2023 ending 20231201.
		time_title=(month+"月"+"\n"+year);
		rb_02.setText(time_title);
		rb_02.setTag(R.id.tag_first, year+month+day);
		next_month ="";
		//是否跨年
		next_year =year;
		if((Integer.parseInt(month)+1)>12){
			next_month=""+(Integer.parseInt(month)-11);
			next_year=""+(Integer.parseInt(year)+1);
		}else{
			next_month=""+(Integer.parseInt(month)+1);
		}
		rb_02.setTag(R.id.tag_second, next_year+(next_month.length()==1 ? "0"+next_month:next_month)+day);
		// The same January wrap is repeated before each earlier month, so a wrap can occur at any
		// of the five buttons.
		if(Integer.parseInt(month)==1){
			year="" + (Integer.parseInt(year)-1);
			month = "13";
		}
		
		if(Integer.parseInt(month)<=10){
			month="0"+(Integer.parseInt(month)-1);
		}else{
			month=""+(Integer.parseInt(month)-1);
		}
		time_title=(month+"月"+"\n"+year);
		rb_03.setText(time_title);
		rb_03.setTag(R.id.tag_first, year+month+day);
		
		next_month ="";
		//是否跨年
		next_year =year;
		if((Integer.parseInt(month)+1)>12){
			next_month=""+(Integer.parseInt(month)-11);
			next_year=""+(Integer.parseInt(year)+1);
		}else{
			next_month=""+(Integer.parseInt(month)+1);
		}
		rb_03.setTag(R.id.tag_second, next_year+(next_month.length()==1 ? "0"+next_month:next_month)+day);
		if(Integer.parseInt(month)==1){
			year="" + (Integer.parseInt(year)-1);
			month = "13";
		}
		if(Integer.parseInt(month)<=10){
			month="0"+(Integer.parseInt(month)-1);
		}else{
			month=""+(Integer.parseInt(month)-1);
		}
		time_title=(month+"月"+"\n"+year);
		rb_04.setText(time_title);
		rb_04.setTag(R.id.tag_first, year+month+day);
		next_month ="";
		//是否跨年
		next_year =year;
		if((Integer.parseInt(month)+1)>12){
			next_month=""+(Integer.parseInt(month)-11);
			next_year=""+(Integer.parseInt(year)+1);
		}else{
			next_month=""+(Integer.parseInt(month)+1);
		}
		rb_04.setTag(R.id.tag_second, next_year+(next_month.length()==1 ? "0"+next_month:next_month)+day);
		
		if(Integer.parseInt(month)==1){
			year="" + (Integer.parseInt(year)-1);
			month = "13";
		}
		if(Integer.parseInt(month)<=10){
			month="0"+(Integer.parseInt(month)-1);
		}else{
			month=""+(Integer.parseInt(month)-1);
		}
		time_title=(month+"月"+"\n"+year);
		rb_05.setText(time_title);
		rb_05.setTag(R.id.tag_first, year+month+day);
		next_month ="";
		//是否跨年
		next_year =year;
		if((Integer.parseInt(month)+1)>12){
			next_month=""+(Integer.parseInt(month)-11);
			next_year=""+(Integer.parseInt(year)+1);
		}else{
			next_month=""+(Integer.parseInt(month)+1);
		}
		rb_05.setTag(R.id.tag_second, next_year+(next_month.length()==1 ? "0"+next_month:next_month)+day);
		// This last wrap only changes the year and month fields left behind; no button reads them
		// afterwards.
		if(Integer.parseInt(month)==1){
			year="" + (Integer.parseInt(year)-1);
			month = "13";
		}
		
		buildeTitle();
		// When offline, cached content is used even if stale, so a page seen earlier can still
		// show.
		if (NetworkUtils.isNetworkConnected(context)) {
			mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// The only load done here; later loads come from the group listener.
		mWebView.loadUrl(mUrl);
		// substring(4, 6) takes the month digits of yyyyMMdd, e.g. "20240301" gives "03".
		tv_info.setText(
				String.format(getResources().getString(R.string.poffice_history_pay_info), ((String)rb_01.getTag()).substring(4, 6)));
		// Registered after rb_01.setChecked(true), so that first check does not fire the listener
		// and cause a second load.
		rd_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
		
		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case sends the chosen button's range to js, reloads the same URL, updates
				// the month text and highlights only the chosen button; the cases differ only in
				// which button they use.
				switch(checkedId){
				case R.id.rb_01:
					js.setStartTime((String) rb_01.getTag(R.id.tag_first));
					js.setEndTime((String) rb_01.getTag(R.id.tag_second));
					mWebView.loadUrl(mUrl);
					tv_info.setText(
							String.format(getResources().getString(R.string.poffice_history_pay_info), ((String)rb_01.getTag(R.id.tag_first)).substring(4, 6)));
					rb_01.setTextColor(getResources().getColor(R.color.highlight_text_color));
					rb_02.setTextColor(getResources().getColor(R.color.default_text_color));
					rb_03.setTextColor(getResources().getColor(R.color.default_text_color));
					rb_04.setTextColor(getResources().getColor(R.color.default_text_color));
					rb_05.setTextColor(getResources().getColor(R.color.default_text_color));
					break;
				case R.id.rb_02:
					js.setStartTime((String) rb_02.getTag(R.id.tag_first));
					js.setEndTime((String) rb_02.getTag(R.id.tag_second));
					mWebView.loadUrl(mUrl);
					tv_info.setText(
							String.format(getResources().getString(R.string.poffice_history_pay_info), ((String)rb_02.getTag(R.id.tag_first)).substring(4, 6)));
					rb_02.setTextColor(getResources().getColor(R.color.highlight_text_color));
					rb_01.setTextColor(getResources().getColor(R.color.default_text_color));
					rb_03.setTextColor(getResources().getColor(R.color.default_text_color));
					rb_04.setTextColor(getResources().getColor(R.color.default_text_color));
					rb_05.setTextColor(getResources().getColor(R.color.default_text_color));
					break;
				case R.id.rb_03:
					js.setStartTime((String) rb_03.getTag(R.id.tag_first));
					js.setEndTime((String) rb_03.getTag(R.id.tag_second));
					mWebView.loadUrl(mUrl);
					tv_info.setText(
							String.format(getResources().getString(R.string.poffice_history_pay_info), ((String)rb_03.getTag(R.id.tag_first)).substring(4, 6)));
					rb_03.setTextColor(getResources().getColor(R.color.highlight_text_color));
					rb_02.setTextColor(getResources().getColor(R.color.default_text_color));
					rb_01.setTextColor(getResources().getColor(R.color.default_text_color));
					rb_04.setTextColor(getResources().getColor(R.color.default_text_color));
					rb_05.setTextColor(getResources().getColor(R.color.default_text_color));
					break;
				case R.id.rb_04:
					js.setStartTime((String) rb_04.getTag(R.id.tag_first));
					js.setEndTime((String) rb_04.getTag(R.id.tag_second));
					mWebView.loadUrl(mUrl);
					tv_info.setText(
							String.format(getResources().getString(R.string.poffice_history_pay_info), ((String)rb_04.getTag(R.id.tag_first)).substring(4, 6)));
					rb_04.setTextColor(getResources().getColor(R.color.highlight_text_color));
					rb_02.setTextColor(getResources().getColor(R.color.default_text_color));
					rb_03.setTextColor(getResources().getColor(R.color.default_text_color));
					rb_01.setTextColor(getResources().getColor(R.color.default_text_color));
					rb_05.setTextColor(getResources().getColor(R.color.default_text_color));
					
					break;
				case R.id.rb_05:
					js.setStartTime((String) rb_05.getTag(R.id.tag_first));
					js.setEndTime((String) rb_05.getTag(R.id.tag_second));
					mWebView.loadUrl(mUrl);
					tv_info.setText(
							String.format(getResources().getString(R.string.poffice_history_pay_info), ((String)rb_05.getTag(R.id.tag_first)).substring(4, 6)));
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

	/**
	 * Created on the main thread with the activity, so its messages are handled on the UI thread
	 * and may show dialogs; js receives this handler in initData.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// arg1 holds a status code and obj holds the text to show.
				case 3000:
					final int code = msg.arg1;
					// Code 906 sends an app-wide alarm broadcast asking the user to reset the
					// initial password, and shows no dialog here.
					if (code == 906) {
						Intent intentAlarm = new Intent();
						intentAlarm.setAction("com.draranex.pocketoffice.broadcast.alarm");
						intentAlarm.putExtra("type", 520);
						intentAlarm.putExtra("msg", "您正使用初始密码进行操作，请重置密码！");
						PofficeApp.getAppContext().sendBroadcast(intentAlarm);
						return;
					}
					try {
						DialogUtils.DialogCallback dialogCallback = new DialogUtils.DialogCallback() {
							@Override
							public void onInitDialog(Dialog dialog, ViewGroup parent) {

							}

							@Override
							public boolean onOkClick(View sender) {
								// Only code 200 closes the activity when the dialog is confirmed;
								// any other code just dismisses the dialog.
								if (code == 200) {
									finish();
								}
								return true;
							}

							@Override
							public boolean onCancelClick(View sender) {
								return false;
							}

							@Override
							public boolean onNeutralClick(View sender) {
								return false;
							}
						};
						Dialog dialog = DialogUtils.createTextDialog(PayHistoryWebActivity.this, dialogCallback, "提示",
								(String) msg.obj);
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Shown when the account has signed in elsewhere; confirming opens LoginActivity,
				// calls RegistrationStore.refresh, sets RESULT_OK and closes this screen.
				case 1000:
					try {
						DialogUtils.DialogCallback dialogCallback = new DialogUtils.DialogCallback() {
							@Override
							public void onInitDialog(Dialog dialog, ViewGroup parent) {

							}

							@Override
							public boolean onOkClick(View sender) {
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								RegistrationStore.refresh(getApplicationContext());
								PayHistoryWebActivity.this.setResult(Activity.RESULT_OK);
								finish();
								return true;
							}

							@Override
							public boolean onCancelClick(View sender) {
								return false;
							}

							@Override
							public boolean onNeutralClick(View sender) {
								return false;
							}
						};
						Dialog dialog = DialogUtils.createTextDialog(PayHistoryWebActivity.this, dialogCallback, "提示",
								"您的帐号在别处登录,请重新登录!");
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Other message codes are ignored.
				default:

					break;
			}
		}
	};
}
