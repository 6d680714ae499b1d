package com.draranex.poffice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draranex.activity.ui.call.DialControlActivity;
import com.draranex.activity.ui.call.DialMeetingSelectFragmentActivity;
import com.draranex.pocketoffice.R;
import com.draranex.poffice.actionstatistics.ActionStatistics;
import com.draranex.poffice.app.PofficeApp;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.comm.BannerItem;
import com.draranex.poffice.comm.DialogFactory;
import com.draranex.poffice.common.domain.User;
import com.draranex.poffice.common.image.ImageCache;
import com.draranex.poffice.common.image.ImageLoader;
import com.draranex.poffice.dbdao.CallLogDao;
import com.draranex.poffice.http.domain.HttpBannerPicDomain;
import com.draranex.poffice.http.domain.MsgChargeSuccessOrFailDetailDomain;
import com.draranex.poffice.service.PackageModel;
import com.draranex.poffice.service.ServiceUrls;
import com.draranex.poffice.tools.DateUtils;
import com.draranex.poffice.tools.DensityUtils;
import com.draranex.poffice.tools.LogHelper;
import com.draranex.poffice.tools.Refreshable;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.UpdateChecker;
import com.draranex.poffice.tools.UpdateListener;
import com.draranex.poffice.tools.registration.RegistrationHelper;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.widget.pager.AdaptiveHeightPager;
import com.draranex.poffice.web.FeeDetailsWebActivity;
import com.draranex.poffice.web.HistoryBillWebActivity;
import com.draranex.poffice.web.MyFeeWebActivity;
import com.draranex.poffice.web.MyInfoWebActivity;
import com.draranex.poffice.web.MyPackageWebActivity;
import com.draranex.poffice.web.PackageInfoWebActivity;
import com.draranex.poffice.web.PackageListWebActivity;
import com.draranex.poffice.web.PayHistoryWebActivity;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity2 implements View.OnClickListener, Refreshable {
	// 屏幕宽度
	public static int screenWidth = 0;
	// 屏幕高度
	public static int screenHeight = 0;
	// 注册信息
	RegistrationInfo registration;
	// 数据库
	CallLogDao database;

	private Animation flashAnim;
	private Animation blinkAnim;
	private Animation originalAnim;
	View progressBar;
	User user;
	TextView phoneNumberView;
	TextView balanceView;
	TextView belongingView;
	TextView refreshTimeView;
	Button refreshButton;
	TextView unreadBadge;
	private TitleBar titleBar;
	private RelativeLayout bottomLayout;
	private boolean initialized;
	ConnectivityManager connectivityManager;
	Context context;
	Dialog dialog;
	private ImageLoader imageLoader;
	private ImageCache imageCache;
	private SharedPreferences adSP;
	private Gson gson;
	private int[][] gridSizes = new int[7][4];
	private View[] tabViews = new View[7];
	private TextView[] tabTitles = new TextView[7];
	private TextView[] tabSubtitles = new TextView[7];
	private TextView[] tabCounts = new TextView[7];
	private ImageView[] tabIcons = new ImageView[7];
	private boolean pendingFlag = false;
	private int previousPage = -1;
	private int currentPage = -1;
	private int pendingCount1 = 0;
	private int pendingCount2 = 0;
	private int pendingCount3 = 0;
	private int pendingCount4 = 0;
	private int pendingCount5 = 0;
	AlertDialog passwordDialog;
	AlertDialog updateDialog;
	UpdateListener updateListener = new AppUpdateListener(this);
	public static String appVersion = "";
	private BroadcastReceiver refreshReceiver;
	private final String baseUrl = "http://p.service.example";
	private final String servicePath = "/lhapp/WebService.txt";
	private final String serviceUrl = baseUrl + servicePath;
	LayoutInflater inflater;
	SharedPreferences userPrefs;
	int unreadCount;
	RelativeLayout topLayout;
	LinearLayout servicePanel;
	LinearLayout customSpace;

	RelativeLayout dialLayout;
	RelativeLayout rechargeLayout;

	RelativeLayout moreLayout;

	/* 其他的 */
	LinearLayout billLayout;
	LinearLayout packageLayout;
	LinearLayout trafficLayout;
	LinearLayout feeLayout;
	LinearLayout infoLayout;
	LinearLayout historyLayout;
	LinearLayout handleLayout;
	LinearLayout detailLayout;
	LinearLayout bottomPanel1;
	LinearLayout bottomPanel2;
	LinearLayout bottomPanel3;
	LinearLayout bottomPanel4;

	// Banner widgets
	private TextView titleView = null;
	AdaptiveHeightPager viewPager = null;	// ViewPager对象
	private BannerAdapter bannerAdapter = null;	// ViewPager适配器
	private LinearLayout dotContainer = null;	// 小圆点的容器
	List<BannerItem> bannerItems = null;	// 存储广告图片信息
	List<ImageView> bannerViews = null; // 广告图片存储
	List<View> dotViews = null;	// 小圆点集合索引
	private List<RegistrationInfo> pendingRegistrations = new ArrayList();
	private List<RegistrationInfo> activeRegistrations = new ArrayList();
	private List<RegistrationInfo> expiredRegistrations = new ArrayList();
	private List<RegistrationInfo> suspendedRegistrations = new ArrayList();
	private List<RegistrationInfo> cancelledRegistrations = new ArrayList();
	private List<RegistrationInfo> reservedRegistrations = new ArrayList();
	private List<RegistrationInfo> trialRegistrations = new ArrayList();
	private List<RegistrationInfo> transferRegistrations = new ArrayList();
	private List<RegistrationInfo> closedRegistrations = new ArrayList();
	private List<RegistrationInfo> archivedRegistrations = new ArrayList();
	private List<MsgChargeSuccessOrFailDetailDomain> successChargeMessages = new ArrayList();
	private List<MsgChargeSuccessOrFailDetailDomain> failedChargeMessages = new ArrayList();
	ImageButton messageButton;
	Handler handler= new Handler();
	Handler uiHandler = new DelayedHandler(this);
	Runnable refreshTask = new RefreshTask(this);

	public MainActivity() {
	}

	static void showOptionalUpdateDialog(MainActivity activity, PackageModel model) {
		// Dismisses any earlier dialog held in the shared field first, so at most one dialog stays
		// open and the reference is not lost.
		if (activity.dialog != null && activity.dialog.isShowing()) {
			activity.dialog.dismiss();
		}
		String title = activity.getString(R.string.update_manager_update_title);
		String updateNow = activity.getString(R.string.update_manager_update_now);
		String updateLater = activity.getString(R.string.update_manager_update_later);
		String newVersion = activity.getString(R.string.update_manager_update_new);
		String note = activity.getString(R.string.update_manager_update_note);
		String wifi = activity.getString(R.string.update_manager_update_wifi);
		String message = newVersion + model.showVersion + note + model.desc + wifi;
		boolean isDownloaded = false;
		if (UpdateChecker.isApkDownloaded(activity.context)) {
			long targetVersion = 0L;
			try {
				targetVersion = Long.valueOf(model.targetVersion);
			} catch (NumberFormatException e) {
			}
			// If targetVersion fails to parse it stays 0, so the downloaded APK counts as current
			// only when its recorded version is also 0.
			if (UpdateChecker.getDownloadedVersion(activity.context) == targetVersion) {
				isDownloaded = true;
			}
		}
		// isDownloaded goes to both listeners, so each button can act on an APK that is already
		// downloaded.
		activity.dialog = DialogFactory.createConfirmDialog(activity, title, message, updateNow, updateLater,
				new ConfirmOptionalUpdateListener(activity, isDownloaded, model),
				new DismissOptionalUpdateListener(activity, isDownloaded, model));
		activity.dialog.show();
	}

	/**
	 * Request code 1 is the only code onActivityResult handles, so screens started here can mark
	 * messages read on return.
	 */
	static void startForResult(MainActivity activity, Class<?> activityClass) {
		activity.startActivityForResult(new Intent(activity, activityClass), 1);
	}

	private void initData() {
		context = getApplicationContext();
		imageLoader = new ImageLoader(getApplicationContext());
		imageCache = ImageCache.getInstance(getApplicationContext());
		imageLoader.setImageCache(imageCache);
		// May be null when no one is registered. user is then left as it was.
		registration = RegistrationHelper.getRegistrationInfo(context);
		database = CallLogDao.getInstance(context);
		unreadCount = database.getUnreadCount();
		if (registration != null) {
			user = database.getUser(registration.getAccount());
		}
		// Mode 0 is Context.MODE_PRIVATE. The "ADBanner" file holds the ad JSON read by
		// initBanners and refreshBanners.
		adSP = getSharedPreferences("ADBanner", 0);
		gson = new Gson();
	}

	private void initViews() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Static, so other classes read the latest size. These are refreshed on every initViews
		// call, including each resume.
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		progressBar = findViewById(R.id.pb);
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
		bottomPanel1 = (LinearLayout) findViewById(R.id.linearLayout1);
		bottomPanel2 = (LinearLayout) findViewById(R.id.linearLayout2);
		bottomPanel3 = (LinearLayout) findViewById(R.id.linearLayout3);
		bottomPanel4 = (LinearLayout) findViewById(R.id.linearLayout4);
		refreshButton = (Button) findViewById(R.id.bt_refresh);
		balanceView = (TextView) findViewById(R.id.balance);
		topLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		servicePanel = (LinearLayout) findViewById(R.id.LinearLayout01);
		customSpace = (LinearLayout) findViewById(R.id.custom_space);
		dialLayout = (RelativeLayout) findViewById(R.id.rl1);
		rechargeLayout = (RelativeLayout) findViewById(R.id.rl2);
		moreLayout = (RelativeLayout) findViewById(R.id.rl3);
		feeLayout = (LinearLayout) findViewById(R.id.huafei);
		billLayout = (LinearLayout) findViewById(R.id.zhangdan);
		historyLayout = (LinearLayout) findViewById(R.id.lishi);
		trafficLayout = (LinearLayout) findViewById(R.id.yuliang);
		infoLayout = (LinearLayout) findViewById(R.id.xinxi);
		packageLayout = (LinearLayout) findViewById(R.id.taocan);
		handleLayout = (LinearLayout) findViewById(R.id.banli);
		detailLayout = (LinearLayout) findViewById(R.id.xiangdan);
		phoneNumberView = (TextView) findViewById(R.id.phone_number);
		belongingView = (TextView) findViewById(R.id.Belonging);
		refreshTimeView = (TextView) findViewById(R.id.tv_refresh_time);
		dialLayout.setOnClickListener(this);
		rechargeLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		feeLayout.setOnClickListener(this);
		billLayout.setOnClickListener(this);
		trafficLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		packageLayout.setOnClickListener(this);
		handleLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}

	private void initBanners() {
		for (int i = 1; i < 4; i++) {
			ImageView imageView = new ImageView(this);
			String json = adSP.getString("ad" + i, "");
			int defaultRes = getResources().getIdentifier("home_banner_0" + i, "drawable", getPackageName());
			if (json.isEmpty()) {
				imageView.setImageResource(defaultRes);
			} else {
				HttpBannerPicDomain banner = gson.fromJson(json, HttpBannerPicDomain.class);
				String imageUrl = ServiceUrls.getUrl(ServiceUrls.BANNER_IMAGE, 4) + banner.getImageUrl();
				imageLoader.displayImage(imageUrl, imageView, defaultRes);
				imageView.setOnClickListener(new BannerClickListener(this, banner));
			}
			bannerViews.add(imageView);
		}
		BannerItem item1 = new BannerItem("", "", "");
		bannerItems.add(item1);
		BannerItem item2 = new BannerItem("", "", "");
		bannerItems.add(item2);
		BannerItem item3 = new BannerItem("", "", "");
		bannerItems.add(item3);
		// Runs after the preference loop, so these tagged views (tags 1 to 3) follow the three
		// preference-backed views. bannerViews ends with six entries but dotViews with three.
		for (int i = 0; i < bannerItems.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			imageView.setTag(Integer.valueOf(i + 1));
			bannerViews.add(imageView);
			// 小圆点
			View dot = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 8.0F),
					DensityUtils.dip2px(context, 8.0F));
			params.setMargins(DensityUtils.dip2px(context, 5.0F), 0, DensityUtils.dip2px(context, 5.0F), 0);
			dot.setLayoutParams(params);
			// Only the first dot starts focused, matching page 0. Each dot is 8 dp square with 5
			// dp on each side.
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dot.setBackgroundResource(R.drawable.draranex_ic_dot_gray);
			}
			dotContainer.addView(dot);
			dotViews.add(dot);
		}
	}

	/**
	 * Reloads registration on each call, so it also refreshes the field for later use. Without an
	 * account it opens login and returns false, and callers must stop there.
	 */
	final boolean ensureLoggedIn() {
		registration = RegistrationHelper.getRegistrationInfo(context);
		boolean loggedIn;
		if (registration != null && !TextUtils.isEmpty(registration.getAccount())) {
			loggedIn = true;
		} else {
			ActionStatistics.getInstance(context).onEvent("11010000");
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			// NEW_TASK is required because the launch goes through the application context, not
			// this activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			loggedIn = false;
		}
		return loggedIn;
	}

	// 是否以初始密码登录
	private boolean isDefaultPassword() {
		boolean defaultPwd = userPrefs.getBoolean("isDefaultPwd", false);
		// A missing loginWay defaults to 2 and a missing flag to false, so the dialog shows only
		// when both were stored as default-password and loginWay 1.
		int loginWay = userPrefs.getInt("loginWay", 2);
		return defaultPwd && loginWay == 1;
	}

	private void showPasswordDialog() {
		// Drops any open copy first so repeated taps do not stack dialogs.
		if (passwordDialog != null && passwordDialog.isShowing()) {
			passwordDialog.dismiss();
			passwordDialog = null;
		}
		passwordDialog = new AlertDialog.Builder(this).create();
		// Reuses the delete-call-log dialog layout. Only its text and listeners differ here.
		View localView = inflater.inflate(R.layout.im_dial_more_dailog_list_item_delete_calllog_dialog, null);
		TextView info = (TextView) localView.findViewById(R.id.tv_delete_info);
		TextView title = (TextView) localView.findViewById(R.id.tv_title);
		Button closeButton = (Button) localView.findViewById(R.id.btn_close);
		Button okButton = (Button) localView.findViewById(R.id.btn_ok);
		closeButton.setOnClickListener(new PasswordDialogCloseListener(this));
		okButton.setOnClickListener(new PasswordDialogOkListener(this));
		info.setText("\u60a8\u5f53\u524d\u662f\u4ee5\u521d\u59cb\u5bc6\u7801\u767b\u5f55\uff0c\u4e0d\u5141\u8bb8\u6b64\u9879\u64cd\u4f5c\uff0c\u5efa\u8bae\u60a8\u4fee\u6539\u5bc6\u7801\u540e\uff0c\u518d\u8fdb\u884c\u6b64\u9879\u64cd\u4f5c\uff0c\u60a8\u786e\u5b9a\u8981\u4fee\u6539\u5bc6\u7801\u5417\uff1f");
		title.setText("\u63d0\u793a");
		passwordDialog.setView(localView, 0, 0, 0, 0);
		passwordDialog.setCanceledOnTouchOutside(true);
		passwordDialog.show();
	}

	/**
	 * Updates only bannerViews indices 0 to 2, which initBanners fills first from preference keys
	 * "ad1" to "ad3". Adding views ahead of that first loop would shift this mapping. A missing
	 * key falls back to the bundled drawable home_banner_0N.
	 */
	final void refreshBanners() {
		for (int i = 1; i < 4; i++) {
			ImageView imageView = bannerViews.get(i - 1);
			String json = adSP.getString("ad" + i, "");
			int defaultRes = getResources().getIdentifier("home_banner_0" + i, "drawable", getPackageName());
			if (json.isEmpty()) {
				imageView.setImageResource(defaultRes);
			} else {
				HttpBannerPicDomain banner = gson.fromJson(json, HttpBannerPicDomain.class);
				String imageUrl = ServiceUrls.getUrl(ServiceUrls.BANNER_IMAGE, 4) + banner.getImageUrl();
				imageLoader.displayImage(imageUrl, imageView, defaultRes);
				imageView.setOnClickListener(new RefreshedBannerClickListener(this, banner));
			}
		}
	}

	static void moveToBack(MainActivity activity) {
		// true lets any activity move the task back, not only the task root. The activity itself
		// is not finished.
		activity.moveTaskToBack(true);
	}

	static void checkForUpdate(MainActivity activity) {
		UpdateChecker checker = new UpdateChecker(activity.context);
		checker.setUpdateListener(activity.updateListener);
		// Gives the checker this activity as its Refreshable callback.
		checker.setRefreshable(activity);
		long now = System.currentTimeMillis();
		long lastCheck = activity.context.getSharedPreferences("check_update", 0).getLong("last_time_check_update", 0L);
		// 距上次检查超过两天才再次检查
		if ((now - lastCheck > 172800000L || 0L == UpdateChecker.getRemoteVersion(activity.context))
				&& now - lastCheck > 172800000L) {
			// The stored check time defaults to 0 when the key is missing, so on the first run the
			// gap exceeds two days (172800000 ms = 2 × 24 × 60 × 60 × 1000) and the check always
			// runs.
			checker.checkUpdate();
		}
	}

	/**
	 * Posts through uiHandler with a 200 ms delay instead of refreshing right away.
	 */
	@Override
	public final void refresh() {
		uiHandler.postDelayed(new DelayedRefreshTask(this), 200);
	}

	/**
	 * Same download test as showOptionalUpdateDialog, but built from the shared dialog layout and
	 * kept in updateDialog, apart from dialog.
	 */
	protected final void showUpdateDialog(final com.draranex.poffice.service.PackageModel packageModel) {
		if ((this.updateDialog != null) && (this.updateDialog.isShowing())) {
			this.updateDialog.dismiss();
			this.updateDialog = null;
		}
		this.updateDialog = new AlertDialog.Builder(this).create();
		String str = getString(R.string.update_manager_update_title);
		final String str2 = getString(R.string.update_manager_update_later);
		final String str1 = getString(R.string.update_manager_update_now);
		View localView = this.inflater.inflate(R.layout.im_dial_more_dailog_list_item_delete_calllog_dialog, null);
		TextView info = (TextView) localView.findViewById(R.id.tv_delete_info);
		TextView title = (TextView) localView.findViewById(R.id.tv_title);
		Button closeButton = (Button) localView.findViewById(R.id.btn_close);
		Button okButton = (Button) localView.findViewById(R.id.btn_ok);
		boolean isDownloaded = false;
		if (UpdateChecker.isApkDownloaded(this.context)) {
			long targetVersion = 0L;
			try {
				targetVersion = Long.valueOf(packageModel.targetVersion);
			} catch (NumberFormatException localNumberFormatException) {
			}
			if (UpdateChecker.getDownloadedVersion(this.context) == targetVersion) {
				isDownloaded = true;
			}
		}
		closeButton.setOnClickListener(new DismissUpdateListener(this, isDownloaded, packageModel));
		okButton.setOnClickListener(new ConfirmUpdateListener(this, isDownloaded, packageModel));
		title.setText(str);
		info.setText("当前版本已不可用，请更新到最新版本！");
		okButton.setText(str1);
		closeButton.setText(str2);
		this.updateDialog.setView(localView, 0, 0, 0, 0);
		this.updateDialog.show();
		return;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Messages of the returned msgType are marked read only on RESULT_OK with data. Cancelled
		// results change nothing.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			database.markMessagesRead(data.getStringExtra("msgType"));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 电话会议
		case R.id.rl1:
			// A login check comes first, and the default-password rule then blocks this entry,
			// banli and xiangdan.
			if (!ensureLoggedIn()) {
				return;
			}
			if (isDefaultPassword()) {
				showPasswordDialog();
			} else {
				// 跳入拨号界面
				if (!TextUtils.isEmpty(PofficeApp.activeCallId)) {
					// With a call id set, this reopens the running call screen with ReloadUI
					// instead of starting a new meeting selection.
					intent = new Intent(MainActivity.this, DialControlActivity.class);
					intent.putExtra("ReloadUI", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else{
					Intent intent1 = new Intent();
					intent1.setClass(MainActivity.this, DialMeetingSelectFragmentActivity.class);
					intent1.putExtra("fromActivity", "seachContactActivity");
					MainActivity.this.startActivity(intent1);
				}
			}
			break;

		// 缴费充值
		case R.id.rl2:
			if (ensureLoggedIn()) {
				ActionStatistics.getInstance(this.context).onEvent("12010000");
				startActivity(new Intent(getApplicationContext(),
						RechargeFeeActivity.class));
			}
			break;

		// 更多
		case R.id.rl3:
			// The only shortcut that does not require login.
			ActionStatistics.getInstance(this.context).onEvent("17010000");
			startActivity(new Intent(getApplicationContext(),
					MoreActivity.class));
			break;

		// 实时话费
		case R.id.huafei:
			if (ensureLoggedIn()) {
				ActionStatistics.getInstance(this.context).onEvent("13010000");
				intent = new Intent(getApplicationContext(),
						MyFeeWebActivity.class);
				intent.putExtra("url", ServiceUrls.getUrl(ServiceUrls.MY_FEE, 3));
				intent.putExtra("titleContent", "实时话费");
				startActivity(intent);
			}
			break;

		// 历史账单
		case R.id.zhangdan:
			if (ensureLoggedIn()) {
				ActionStatistics.getInstance(this.context).onEvent("13020000");
				intent = new Intent(getApplicationContext(),
						HistoryBillWebActivity.class);
				intent.putExtra("url", ServiceUrls.getUrl(ServiceUrls.HISTORY_BILL, 3));
				intent.putExtra("titleContent", "历史账单");
				startActivity(intent);
			}
			break;

		// 我的套餐
		case R.id.taocan:
			if (ensureLoggedIn()) {
				ActionStatistics.getInstance(this.context).onEvent("13030001");
				intent = new Intent(getApplicationContext(),
						MyPackageWebActivity.class);
				intent.putExtra("url", ServiceUrls.getUrl(ServiceUrls.MY_PACKAGE, 3));
				intent.putExtra("titleContent", "我的套餐");
				startActivity(intent);
			}
			break;

		// 套餐余量
		case R.id.yuliang:
			if (ensureLoggedIn()) {
				ActionStatistics.getInstance(this.context).onEvent("13040000");
				intent = new Intent(getApplicationContext(),
						PackageInfoWebActivity.class);
				intent.putExtra("url", ServiceUrls.getUrl(ServiceUrls.PACKAGE_INFO, 3));
				intent.putExtra("titleContent", "套餐余量");
				startActivity(intent);
			}
			break;

		// 业务办理
		case R.id.banli:
			if (ensureLoggedIn()) {
				if (isDefaultPassword()) {
					showPasswordDialog();
					return;
				}
				ActionStatistics.getInstance(this.context).onEvent("14010000");
				intent = new Intent(getApplicationContext(),
						PackageListWebActivity.class);
				intent.putExtra("url", ServiceUrls.getUrl(ServiceUrls.PACKAGE_LIST, 3));
				intent.putExtra("titleContent", "业务办理");
				startActivity(intent);
			}
			break;

		// 缴费历史
		case R.id.lishi:
			if (ensureLoggedIn()) {
				ActionStatistics.getInstance(this.context).onEvent("13050000");
				intent = new Intent(getApplicationContext(),
						PayHistoryWebActivity.class);
				intent.putExtra("url", ServiceUrls.getUrl(ServiceUrls.PAY_HISTORY, 3));
				intent.putExtra("titleContent", "缴费历史");
				startActivity(intent);
			}
			break;

		// 详单查询
		case R.id.xiangdan:
			if (ensureLoggedIn()) {
				if (isDefaultPassword()) {
					showPasswordDialog();
					return;
				}
				ActionStatistics.getInstance(this.context).onEvent("13060001");
				intent = new Intent(getApplicationContext(),
						FeeDetailsWebActivity.class);
				intent.putExtra("url", ServiceUrls.getUrl(ServiceUrls.FEE_DETAILS, 3));
				intent.putExtra("titleContent", "详单查询");
				startActivity(intent);
			}
			break;

		// 我的信息
		case R.id.xinxi:
			if (ensureLoggedIn()) {
				ActionStatistics.getInstance(this.context).onEvent("13070000");
				intent = new Intent(getApplicationContext(),
						MyInfoWebActivity.class);
				intent.putExtra("url", ServiceUrls.getUrl(ServiceUrls.MY_INFO, 3));
				intent.putExtra("titleContent", "我的信息");
				startActivity(intent);
			}
			break;

		case R.id.bt_refresh:
			if (ensureLoggedIn()) {
				// Repeats the ensureLoggedIn check and returns without a refresh if no account is
				// present.
				if (registration == null
						|| TextUtils.isEmpty(registration.getAccount())) {
					return;
				} else {
					// 8 and 0 are View.GONE and View.VISIBLE: the button is hidden while the
					// progress bar shows during RefreshAsyncTask.
					refreshButton.setVisibility(8);
					progressBar.setVisibility(0);
					new RefreshAsyncTask(this).execute(new String[] { "" });
				}
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Must run before any findViewById call in initViews and the banner setup below.
		setupContentView();
		context = getApplicationContext();
		try {
			// appVersion holds versionCode as a decimal string. It stays "" if the package lookup
			// fails.
			appVersion = new StringBuilder(String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		PushManager.getInstance().initialize(this.context);
		setupBase();
		setupWindow();
		this.inflater = LayoutInflater.from(this.context);
		// userPrefs must be set before any click, since isDefaultPassword reads it without a null
		// check.
		this.userPrefs = getSharedPreferences("userInfo", 0);
		initData();
		initViews();
		// 标题
		titleBar = new TitleBar(this);
		unreadBadge = this.titleBar.getBadgeView();
		messageButton = titleBar.getRightButton();
		// 标题设置
		this.titleBar.setTitleContent(null, R.drawable.home_logo_title, null).setRightButton(
				R.drawable.home_ic_message_title_f,
				new MessageTitleListener(this)).show();

		// A zero count clears the badge text and uses the plain icon. Any other count is shown
		// as-is with the highlighted icon.
		if (unreadCount == 0) {
			unreadBadge.setText("");
			messageButton.setBackgroundResource(R.drawable.home_ic_message_title_f);
		} else {
			unreadBadge.setText(new StringBuilder(String.valueOf(unreadCount))
					.toString());
			messageButton.setBackgroundResource(R.drawable.home_ic_message_title_s);
		}

		messageButton.setOnClickListener(new MessageButtonListener(this));
		// Banner
		// 获取ViewPager 控件对象
		viewPager = (AdaptiveHeightPager) findViewById(R.id.viewpager);
		// 获取小圆点布局文件
		dotContainer = (LinearLayout) findViewById(R.id.custom_space);
		//初始化设置
		bannerItems = new ArrayList();
		// These lists must exist before initBanners, which adds to them without null checks.
		bannerViews = new ArrayList();
		dotViews = new ArrayList();
		// 创建Adapter对象
		bannerAdapter = new BannerAdapter(this);
		// 调用初始化数据方法
		initBanners();
		// 配置ViewPager 适配器
		viewPager.setAdapter(bannerAdapter);
		// 配置页面更改监听器
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		// The first refreshTask run comes 6 seconds after creation.
		uiHandler.postDelayed(refreshTask, 6000);
		flashAnim = AnimationUtils.loadAnimation(this, R.anim.flash);
		blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);
		originalAnim = AnimationUtils.loadAnimation(this, R.anim.original);
		NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		int isConn = 0;
		// Type 1 is ConnectivityManager.TYPE_WIFI, so logs upload only on Wi-Fi. With no active
		// network nothing is uploaded.
		if(activeNetwork!=null&&activeNetwork.getType() == 1){
			isConn=1;
		}else{
			isConn=0;
		}
		if (isConn != 0) {
			LogHelper.getInstance(context).uploadLogs();
		}
		ActionStatistics.getInstance(this.context).init();
		ActionStatistics.getInstance(this.context).onEvent("10010000");
		// Registered here and released in onDestroy. The null check there covers a failure before
		// this line.
		IntentFilter localIntentFilter = new IntentFilter("android.intent.action.refreshUnReadCount");
		refreshReceiver = new UnreadReceiver(this);
		registerReceiver(refreshReceiver, localIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshReceiver!=null) {
			unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Thread(new BackgroundCheckTask(this)).start();
		IntentFilter intentfilter = new IntentFilter(
				"android.intent.action.refreshADBanner");
		String msgType = "1";
		this.pendingCount5 = 0;
		this.pendingCount4 = 0;
		this.pendingCount3 = 0;
		this.pendingCount2 = 0;
		this.pendingCount1 = 0;
		Context context1 = this.context;
		Intent localIntent = new Intent();
		localIntent
				.setAction("com.draranex.pocketoffice.action.PullMessage");
		localIntent.setPackage(context1.getPackageName());
		// Asks the pull service for messages from id "0" with type "1" on every resume.
		localIntent.putExtra("MSG_ID", "0");
		localIntent.putExtra("MSG_TYPE", msgType);
		context1.startService(localIntent);
		// initData and initViews run again on every resume, so registration, user, unreadCount and
		// every view field are reloaded from the database and layout before the code below reads
		// them.
		initData();
		initViews();
		if (unreadCount == 0) {
			unreadBadge.setText("");
			messageButton.setBackgroundResource(R.drawable.home_ic_message_title_f);
		} else {
			unreadBadge.setText(new StringBuilder(String.valueOf(unreadCount))
					.toString());
			messageButton.setBackgroundResource(R.drawable.home_ic_message_title_s);
		}
		// With no account the four bottom panels, badge and right title button are hidden and the
		// offline background shown.
		if (registration == null || TextUtils.isEmpty(registration.getAccount())) {
			bottomPanel1.setVisibility(View.GONE);
			bottomPanel2.setVisibility(View.GONE);
			bottomPanel3.setVisibility(View.GONE);
			bottomPanel4.setVisibility(View.GONE);
			unreadBadge.setVisibility(View.GONE);
			titleBar.setRightVisibility(View.INVISIBLE);
			bottomLayout.setBackgroundResource(R.drawable.home_pic_offline_bottom);
		} else {
			bottomPanel1.setVisibility(View.VISIBLE);
			bottomPanel2.setVisibility(View.VISIBLE);
			bottomPanel3.setVisibility(View.VISIBLE);
			bottomPanel4.setVisibility(View.VISIBLE);
			unreadBadge.setVisibility(View.VISIBLE);
			titleBar.setRightVisibility(View.VISIBLE);
			bottomLayout.setBackgroundDrawable(context.getResources()
					.getDrawable(R.color.purple));
		}
		// Shown only when a local User row exists for the registered account. The fields keep
		// their previous text otherwise.
		if (user != null) {
			phoneNumberView.setText(user.getUserId());
			String balance = "0.00 元";
			try {
				// remainFee is an integer string of cents divided by 100 as a double, so "1250"
				// gives "12.5 元", not "12.50 元". Any parse failure keeps the "0.00 元" default.
				balance = new StringBuilder(String.valueOf(Integer.valueOf(
						user.getRemainFee()).intValue() / 100.0)).append(' ')
						.append("元").toString();
				System.out.println("初始化账户余额：" + balance);
			} catch (Exception e) {
			}
			balanceView.setText(balance);
			belongingView.setText(database.getCityName(userPrefs
					.getString("cityCode", "")));
			refreshTimeView.setText(DateUtils.format("yyyy-MM-dd HH:mm:ss", user.getUpdateTime()));
			// An update time of 0 means the account has never been refreshed, so a refresh is
			// started as if the user tapped the button.
			if (user != null && user.getUpdateTime() == 0L) {
				this.refreshButton.performClick();
			}
		}
		// Rereads the banner preferences on every resume so newly stored ads replace the defaults.
		refreshBanners();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
