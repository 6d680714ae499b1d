/*
 * Shows the two message books held by BindingStatusStore, "100" and "200", as two tabs over one
 * ListView, and returns the book last in view to the caller when the screen closes. onCreate runs
 * initData, which loads, sorts and counts both books and builds their adapters, then initViews,
 * which binds views, picks the starting tab from the "msgType" extra and unread counts, and marks
 * "100" read when that tab stays open, then initHeader. highlightPassword colors password digits
 * in message text and wraps them in a PasswordSpan. showLongPressDialog and showPasswordDialog
 * open action dialogs two thirds of the screen wide.
 */
package com.draranex.poffice.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.config.AppConstants;
import com.draranex.poffice.data.store.BindingStatusStore;
import com.draranex.poffice.domain.http.MsgChargeSuccessOrFailDetailDomain;
import com.draranex.poffice.tools.ActivityTracker;
import com.draranex.poffice.tools.ScreenUtil;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.statistics.StatisticsTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgActivity extends BaseActivity2 {

	ListView msgListView;

	Button busMsgButton;// 充值类账单本按钮

	Button sysMsgButton;// 系统账单本按钮

	private TitleBar titleBar;

	BindingStatusStore msgStore;

	SysMsgAdapter sysMsgAdapter;

	BusMsgAdapter busMsgAdapter;

	// 用于刷新未读记录数的广播
	private android.content.BroadcastReceiver refreshReceiver;

	/**
	 * Both lists are replaced in initData by what the store returns for "100" and "200".
	 */
	List<MsgChargeSuccessOrFailDetailDomain> sysMsgs = new ArrayList<MsgChargeSuccessOrFailDetailDomain>();

	List<MsgChargeSuccessOrFailDetailDomain> busMsgs = new ArrayList<MsgChargeSuccessOrFailDetailDomain>();

	Context context;

	private String msgType;

	TextView sysUnreadView;

	TextView busUnreadView;

	int sysUnreadCount = 0;

	int busUnreadCount = 0;

	LinearLayout emptyLayout;

	// 0为100账单本 ， 1为200账单本 ，主要用于设置resultCode
	int currentType = 0;

	Handler handler = new MsgHandler(this);

	// 点击账单删除，复制，短信的dialog
	Dialog pressDialog;

	// 账单密码点击dialog
	Dialog copyDialog;

	Comparator<MsgChargeSuccessOrFailDetailDomain> timeComparator = new TimeComparator(
			this);

	/**
	 * The pattern puts two spaces between the date and the time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd  HH:mm");

	/**
	 * 动态匹配标注密码的正则，用于文字高亮
	 */
	private Pattern passwordPattern;

	/**
	 * Returns the epoch milliseconds formatted by dateFormat through a Calendar set to that
	 * instant.
	 */
	private String formatTime(long time) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		int today = calendar.get(Calendar.DAY_OF_WEEK);
		String todayString = DateUtils.getDayOfWeekString(today,
				DateUtils.LENGTH_LONG);

		return dateFormat.format(calendar.getTime());

	}

	/**
	 * Forwards to the private formatTime so code outside this class formats times the same way.
	 */
	static String access$3300(MsgActivity activity, long time) {
		return activity.formatTime(time);
	}

	private void initData() {
		// Group 3 captures the digits after "密码为" and a full-width or ASCII colon; a trailing
		// comma of either width is required, so digits ending the text with no comma are not
		// matched.
		passwordPattern = Pattern.compile("(密码为){1}(:|:){1}(\\d+)(,|,){1}",
				Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		titleBar = new TitleBar(this);
		msgStore = BindingStatusStore.getInstance(getApplicationContext());
		context = getApplicationContext();
		// Only "200" selects the second book; null, "100" or any other value leave currentType at
		// 0.
		msgType = getIntent().getStringExtra("msgType");

		if (msgType != null && msgType.equals("200")) {

			currentType = 1 ;
		}
		sysMsgs = msgStore.getMessages("100");
		busMsgs = msgStore.getMessages("200");

		sysUnreadCount = msgStore.getUnreadCount("100");
		busUnreadCount = msgStore.getUnreadCount("200");

		// Sorting happens before the adapters receive the lists, so both tabs show the same
		// ordering.
		Collections.sort(sysMsgs, timeComparator);
		Collections.sort(busMsgs, timeComparator);
		sysMsgAdapter = new SysMsgAdapter(this);

		if (sysMsgs != null)
			sysMsgAdapter.setData(sysMsgs);
		busMsgAdapter = new BusMsgAdapter(this);

		if (busMsgs != null)
			busMsgAdapter.setData(busMsgs);

		if (currentType == 1) {
			StatisticsTracker.getInstance(context).onEvent("15020000");
		} else {
			StatisticsTracker.getInstance(context).onEvent("15010000");
		}

	}

	/**
	 * 动态密码标注为高亮
	 */
	final SpannableStringBuilder highlightPassword(String str) {

		// The matcher runs on the plain string while spans go on the builder; indexes line up
		// because both hold the same characters.
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);

		Matcher m = passwordPattern.matcher(str);
		try {
			while (m.find()) {

				String password = m.group(3); // 分组0表示整个模式， 分组1表示与第一个括号中的模式相匹配的字符串
				// For "密码为:123456," group 3 starts at index 4 and ends at 10, so both spans cover
				// exactly the six digits.
				int start = m.start(3);
				int end = m.end(3);
				ForegroundColorSpan fch = new ForegroundColorSpan(0xff473587);
				// The color span is inclusive at its start and the PasswordSpan exclusive at both
				// ends, so text inserted just before the digits takes the color but not the
				// PasswordSpan.
				ssb.setSpan(fch, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				PasswordSpan ps = new PasswordSpan(this, password);
				ssb.setSpan(ps, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			// A failure while scanning is printed, and the spans already set stay in the returned
			// text.
			e.printStackTrace();
		}
		return ssb;
	}

	private void initHeader() {
		titleBar.setTitle("消息动态").setRightButton(0, null)
				.setLeftButton(R.drawable.cceim_ic_return_title, null, new BackClickListener5(this));
	}

	private void initViews() {

		sysUnreadView = (TextView) findViewById(R.id.tv_sys_msg_unread);
		busUnreadView = (TextView) findViewById(R.id.tv_bus_msg_unread);
		// The counts come from initData, which must run before this method.
		sysUnreadView.setText(sysUnreadCount + "");

		busUnreadView.setText(busUnreadCount + "");

		emptyLayout = (LinearLayout) findViewById(R.id.ll_no_content);

		busMsgButton = (Button) findViewById(R.id.btn_bus_msg);

		sysMsgButton = (Button) findViewById(R.id.btn_sys_msg);

		msgListView = (ListView) findViewById(R.id.lv_sys_msg);

		/*
		 * 默认是系统账单本
		 */
		sysMsgButton.setTextColor(getResources().getColor(R.color.white));
		sysMsgButton.setSelected(true);
		msgListView.setVisibility(View.VISIBLE);
		// The first book's adapter is attached first, so the empty check below tests the "100"
		// list.
		msgListView.setAdapter(sysMsgAdapter);

		// Listeners must be in place before the performClick calls below, or those clicks reach no
		// handler.
		bindListeners();
		if (msgListView.getAdapter().getCount() < 1) {
			msgListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			msgListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}

		// With no extra, the second tab opens only when it alone has unread messages; otherwise
		// the first tab stays, the second badge shows if that book has any unread, and "100" is
		// marked read. For example bus 3, sys 0 clicks the bus tab; bus 3, sys 2 stays on the
		// first tab.
		if (TextUtils.isEmpty(msgType)) {

			if (busUnreadCount > 0 && sysUnreadCount == 0) {

				busMsgButton.performClick();
			} else {

				if (busUnreadCount > 0)
					busUnreadView.setVisibility(View.VISIBLE);
				msgStore.updateReadState("100", 1);
			}
		} else {
			// Only "200" switches tabs here; any other non-empty value takes the same first-tab
			// path as the default.
			if ("200".equals(msgType)) {
				if (sysUnreadCount > 0)
					sysUnreadView.setVisibility(View.VISIBLE);
				busMsgButton.performClick();

			} else {
				if (busUnreadCount > 0)
					busUnreadView.setVisibility(View.VISIBLE);
				msgStore.updateReadState("100", 1);

			}

		}

	}

	private void bindListeners() {

		busMsgButton.setOnClickListener(new BusTabClickListener(this));
		sysMsgButton.setOnClickListener(new SysTabClickListener(this));
		busMsgButton.setOnFocusChangeListener(new BusTabFocusListener(this));
		sysMsgButton.setOnFocusChangeListener(new SysTabFocusListener(this));

	}

	protected void showLongPressDialog(final int pos, String msgPhone) {

		// Only one long-press dialog is kept; a showing one is dismissed and dropped before a new
		// one is built.
		if (pressDialog != null && pressDialog.isShowing()) {
			pressDialog.dismiss();
			pressDialog = null;

		}

		pressDialog = new Dialog(this, R.style.DisableDialogBorder);
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_msg_list_item_long_press_do_something, null);
		final LinearLayout deleteLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_dialog_msg_del);
		final LinearLayout copyLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_dialog_msg_copy);
		final LinearLayout smsLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_dialog_msg_sms);

		// Each action receives the message's phone value and list position, tying it to the
		// pressed row.
		deleteLayout.setOnClickListener(new DeleteClickListener(this,msgPhone,pos));
		copyLayout.setOnClickListener(new CopyClickListener(this,msgPhone,pos));
		smsLayout.setOnClickListener(new SmsClickListener(this,msgPhone,pos));

		pressDialog.setContentView(contentView);
		try {
			pressDialog.show();
			WindowManager.LayoutParams params = pressDialog.getWindow()
					.getAttributes();
			// Division runs before multiplication, so a screen width of 1000 gives 333 * 2 = 666
			// pixels.
			params.width = ScreenUtil.screenWidth / 3 * 2;
			pressDialog.getWindow().setAttributes(params);
		} catch (Exception e) {

			e.printStackTrace();
			pressDialog = null;
		}
	}

	protected void showPasswordDialog(final String password) {
		// Nothing opens while the long-press dialog is showing, so the two dialogs never stack.
		if (pressDialog == null || !pressDialog.isShowing()) {

			if (copyDialog != null && copyDialog.isShowing()) {
				copyDialog.dismiss();
				copyDialog = null;
			}

			copyDialog = new Dialog(this, R.style.DisableDialogBorder);
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.dialog_msg_list_item_long_press_do_something,
					null);
			final LinearLayout deleteLayout = (LinearLayout) contentView
					.findViewById(R.id.ll_dialog_msg_del);
			final LinearLayout copyLayout = (LinearLayout) contentView
					.findViewById(R.id.ll_dialog_msg_copy);
			final LinearLayout smsLayout = (LinearLayout) contentView
					.findViewById(R.id.ll_dialog_msg_sms);
			TextView smsTitle = (TextView) contentView
					.findViewById(R.id.tv_dialog_msg_sms);
			// The long-press layout is reused with delete and copy hidden; the remaining row is
			// relabeled "复制密码" and bound to CopyPasswordClickListener with the password.
			deleteLayout.setVisibility(View.GONE);
			smsTitle.setText("复制密码");

			smsLayout.setOnClickListener(new CopyPasswordClickListener(this,password));
			copyLayout.setVisibility(View.GONE);
			copyDialog.setContentView(contentView);
			try {
				copyDialog.show();
				WindowManager.LayoutParams params = copyDialog.getWindow()
						.getAttributes();
				params.width = ScreenUtil.screenWidth / 3 * 2;
				copyDialog.getWindow().setAttributes(params);
			} catch (Exception e) {
				e.printStackTrace();
				copyDialog = null;
			}
		}
	}

	@Override
	public void finish() {

		Intent intent = new Intent();
		// The caller gets "msgType" as "100" for 0 or "200" for 1; any other currentType yields
		// RESULT_CANCELED with no data.
		if (currentType == 0) {
			intent.putExtra("msgType", "100");
			setResult(RESULT_OK, intent);
		} else if (currentType == 1) {
			intent.putExtra("msgType", "200");
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_msg);

		setDefualtHeadContentView();
		// initData must precede initViews and initHeader, since it creates the adapters, counts
		// and titleBar they use.
		initData();
		initViews();
		initHeader();

		// Registered here and unregistered in onDestroy, so the receiver spans the activity's
		// lifetime.
		IntentFilter filter = new IntentFilter("android.intent.action.refreshUnReadCount");
		refreshReceiver = new RefreshReceiver(this);
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// context was set in initData during onCreate, so it is ready whenever onResume runs.
		ActivityTracker.trackPage(context, AppConstants.trackKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
