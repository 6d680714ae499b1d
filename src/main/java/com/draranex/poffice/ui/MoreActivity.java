/*
 * Runs the "my account" menu screen. Each time it resumes, it shows or hides the login, logout,
 * my-info and password rows depending on whether RegistrationManager holds registration info with
 * a non-empty user id. When logged in, the loginWay preference written by LoginActivity picks the
 * change-password row (1) or the set-password row (any other value). Rows registered with this
 * activity go through onClick, which switches on the view id. The title bar's message button shows
 * an unread badge read from BindingStatusStore. onActivityResult handles the message screen (8193)
 * and the set-password screen (8194). A single logoutDialog field holds either the logout
 * confirmation or the forced-update dialog.
 */
package com.draranex.poffice.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.db.dao.BindingStatusStore;
import com.draranex.poffice.domain.PackageModel;
import com.draranex.poffice.domain.User;
import com.draranex.poffice.domain.UrlBuilder;
import com.draranex.poffice.tools.DialogUtil;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;
import com.draranex.poffice.tools.share.ShareHelper;
import com.draranex.poffice.tools.statistics.StatisticsTracker;
import com.draranex.poffice.web.CommingSoonWebActivity;
import com.draranex.poffice.web.CommonWebActivity;
import com.draranex.poffice.web.MyInfoWebActivity;

public class MoreActivity extends BaseActivity2 implements
				android.view.View.OnClickListener {

	/**
	 * Shared by the logout and forced-update dialogs. Each builder dismisses the previous dialog
	 * first if it is still showing.
	 */
	AlertDialog logoutDialog;
	private TitleBar titleBar;
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	Context appContext;
	private int unreadCount = 0;
	private BindingStatusStore localStore;
	private final int itemTypeFirst = 1;
	protected final int itemTypeSecond = 2;
	private final int itemTypeThird = 3;
	private final int itemTypeFourth = 4;

	boolean updateChecked;
	private RelativeLayout loginLayout,recommendLayout, feesLayout, settingsLayout,
					aboutLayout,changePasswordLayout,logoutLayout,setPasswordLayout,
					shareLayout,myInfoLayout;
	private BroadcastReceiver refreshReceiver;
	/**
	 * Filled by isLoggedIn, which onResume calls. onClick reads it for the my-info row.
	 */
	private RegistrationInfo registrationInfo;
	/**
	 * Runs the delayed badge refresh. onDestroy clears everything queued on it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Builds the body by joining the new-version text, pm.showVersion, the note text, pm.desc and
	 * the Wi-Fi text. UpdatePmOnClickListener handles the buttons, and any exception from show is
	 * printed and swallowed.
	 */
	final void showUpdateDialog(PackageModel pm) {
		String title = getString(R.string.update_manager_update_title);
		String ok_btn = getString(R.string.update_manager_update_now);
		String cancel_btn = getString(R.string.update_manager_update_later);
		String text1 = getString(R.string.update_manager_update_new);
		String text2 = getString(R.string.update_manager_update_note);
		String text3 = getString(R.string.update_manager_update_wifi);
		String content = text1 + pm.showVersion + text2 + pm.desc + text3;
		Dialog dialog = DialogUtil.createDialog(MoreActivity.this, title,
						content, ok_btn, cancel_btn, new UpdatePmOnClickListener(this, pm));
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. onReceive is empty, so a
	 * refreshUnReadCount broadcast currently changes nothing.
	 */
	private void registerRefreshReceiver() {
		IntentFilter intentFilter = new IntentFilter("android.intent.action.refreshUnReadCount");
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		registerReceiver(refreshReceiver, intentFilter);
	}

	private void initViews() {
		recommendLayout = (RelativeLayout) this.findViewById(R.id.rl_tuijian);
		feesLayout = (RelativeLayout) this.findViewById(R.id.rl_zifei);
		settingsLayout = (RelativeLayout) this.findViewById(R.id.rl_shezhi);
		aboutLayout = (RelativeLayout) this.findViewById(R.id.rl_guanyu);
		shareLayout = (RelativeLayout) this.findViewById(R.id.rl_share);
		myInfoLayout = (RelativeLayout) this.findViewById(R.id.rl_my_info);
		changePasswordLayout = (RelativeLayout) this.findViewById(R.id.rl_mima);
		changePasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
								CommonWebActivity.class);
				intent.putExtra("url", UrlBuilder.build("/eas/changePassword.html", 3, 1));
				intent.putExtra("titleContent", "修改密码");
				startActivity(intent);
			}
		});
		setPasswordLayout = (RelativeLayout) this.findViewById(R.id.rl_set_mima);
		setPasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
								SetPasswordActivity.class);
				// Request code 8194 comes back in onActivityResult, which switches this screen to
				// the change-password row.
				startActivityForResult(intent, 8194);
			}
		});
		logoutLayout = (RelativeLayout) this.findViewById(R.id.rl_zhuxiao);
		loginLayout = (RelativeLayout) this.findViewById(R.id.rl_login);

		recommendLayout.setOnClickListener(this);
		feesLayout.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		myInfoLayout.setOnClickListener(this);
	}

	private void initTitleBar() {
		titleBar = new TitleBar(this);
		titleBar.addLeftButton(R.drawable.cceim_ic_return_title, null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						}).setTitle("我的易站")
				.setRightVisibility(View.VISIBLE, null);
	}

	/**
	 * Must run before onResume, which reads prefs, and before refreshUnreadCount, which reads
	 * localStore.
	 */
	private void initData() {
		prefs = getSharedPreferences("userInfo", 0);
		appContext = getApplicationContext();
		localStore = BindingStatusStore.getInstance(appContext);
	}

	/**
	 * Reloads the count from the store and rebuilds the right title button. With zero unread, the
	 * badge is emptied and the plain icon is shown; otherwise the badge shows the number and the
	 * alternate icon is used. The button opens MessageActivity with request code 8193.
	 */
	final void refreshUnreadCount() {
		unreadCount = localStore.getUnreadCount();
		titleBar.setRightButton(null, R.drawable.home_ic_message_title_f, null)
				.update();
		if (unreadCount == 0) {
			titleBar.getBadgeView().setText("");
			titleBar.getRightButton().setBackgroundResource(
							R.drawable.home_ic_message_title_f);
		} else {
			titleBar.getBadgeView().setText(String.valueOf(unreadCount));
			titleBar.getRightButton().setBackgroundResource(
							R.drawable.home_ic_message_title_s);
		}
		titleBar.getRightButton().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
												getApplicationContext(),
												MessageActivity.class);
								startActivityForResult(intent, 8193);
							}
						});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 8193:
			if (resultCode == RESULT_OK && data != null) {
				String msgType = data.getStringExtra("msgType");
				// Marks the returned message type in the store with value 1, then refreshes the
				// badge after a 100 ms delay.
				localStore.updateMessage(msgType, 1);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshUnreadCount();
					}
				}, 100);
			}
			break;
		case 8194:
			// Once a password has been set, loginWay 1 is stored, so later resumes also show
			// change-password instead of set-password.
			if (resultCode == RESULT_OK) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("loginWay", 1);
				edit.apply();
				changePasswordLayout.setVisibility(View.VISIBLE);
				setPasswordLayout.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_login:
			StatisticsTracker.getInstance(mContext).trackEvent("11010000");
			Intent login = new Intent(getApplicationContext(),
							LoginActivity.class);
			startActivity(login);
			break;
		case R.id.rl_tuijian:
			Toast.makeText(mContext, "此功能还在开发中,敬请期待",
					Toast.LENGTH_LONG).show();
			break;
		case R.id.rl_my_info:
			// Only opens the info page when onResume found a logged-in user. Otherwise it just
			// hides the row.
			if(registrationInfo != null) {
				User user = localStore.getUser(registrationInfo.getUserId());
				StatisticsTracker.getInstance(mContext).trackEvent("13070000");
				Intent intent = new Intent(getApplicationContext(),
								MyInfoWebActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("url", UrlBuilder.build("/eas/myInfo.html", 3, 1));
				intent.putExtra("titleContent", "我的信息");
				startActivity(intent);
			}else{
				myInfoLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_zifei:
			StatisticsTracker.getInstance(mContext).trackEvent("17020000");
			Intent intent2 = new Intent(getApplicationContext(),
							CommonWebActivity.class);
			intent2.putExtra("url", UrlBuilder.build("/eas/meetingBill.html", 3, 1));
			intent2.putExtra("titleContent", "资费信息");
			// Adds the current time as an extra each time the fees page is opened.
			intent2.putExtra("timestamp", System.currentTimeMillis());
			startActivity(intent2);
			break;
		case R.id.rl_shezhi:
			StatisticsTracker.getInstance(mContext).trackEvent("17030000");
			Intent pwshezhi = new Intent(getApplicationContext(),
							SettingsActivity.class);
			startActivity(pwshezhi);
			break;
		case R.id.rl_mima:
			Intent mima = new Intent(getApplicationContext(),
							CommingSoonWebActivity.class);
			mima.putExtra("url", R.drawable.more_ic_change_password);
			mima.putExtra("titleContent", "修改密码");
			startActivity(mima);
			break;
		case R.id.rl_share:
			ShareHelper.share(appContext);
			break;
		case R.id.rl_guanyu:
			StatisticsTracker.getInstance(mContext).trackEvent("17050000");
			Intent pwguanyu = new Intent(getApplicationContext(),
							AboutActivity.class);
			startActivity(pwguanyu);
			break;
		case R.id.rl_zhuxiao:
			showLogoutConfirmDialog();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_more);
		setDefualtHeadContentView();
		inflater = LayoutInflater.from(mContext);
		ShareSDK.initSDK(this);
		initData();
		initViews();
		initTitleBar();
		registerRefreshReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshReceiver != null) {
			try {
				unregisterReceiver(refreshReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		handler.removeCallbacksAndMessages(null);
	}

	final void moveToBackground(){
		moveTaskToBack(true);
	}

	/**
	 * Besides answering, it caches the registration info in the field that onClick uses. A null
	 * record or an empty user id counts as logged out.
	 */
	final boolean isLoggedIn(){
		registrationInfo = RegistrationManager.getRegistrationInfo(mContext);
		return !(registrationInfo == null || TextUtils.isEmpty(registrationInfo.getUserId()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLoggedIn()) {
			// A missing loginWay defaults to 1, so the change-password row is shown.
			if(prefs.getInt("loginWay", 1) == 1) {
				changePasswordLayout.setVisibility(View.VISIBLE);
				setPasswordLayout.setVisibility(View.GONE);
			}else {
				changePasswordLayout.setVisibility(View.GONE);
				setPasswordLayout.setVisibility(View.VISIBLE);
			}
			logoutLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			myInfoLayout.setVisibility(View.VISIBLE);
			refreshUnreadCount();
		} else {
			changePasswordLayout.setVisibility(View.GONE);
			setPasswordLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			logoutLayout.setVisibility(View.GONE);
			myInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * OK dismisses the dialog and finishes this activity. Close only dismisses it.
	 */
	protected void showLogoutConfirmDialog() {
		if (logoutDialog != null && logoutDialog.isShowing()) {
			logoutDialog.dismiss();
			logoutDialog = null;
		}
		logoutDialog = new AlertDialog.Builder(MoreActivity.this).create();

		// Inflated with a null root because AlertDialog.setView attaches the view itself.
		View view = inflater.inflate(
						R.layout.im_dial_more_dailog_list_item_delete_calllog_dialog,
						null);
		TextView tv = (TextView) view.findViewById(R.id.tv_delete_info);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button btn_close = (Button) view.findViewById(R.id.btn_close);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
				MoreActivity.this.finish();
			}
		});
		tv.setText("您确定要退出当前账号吗?");
		tv_title.setText("提示");
		// 为 Dialog 指定自定义的布局
		logoutDialog.setView(view, 0, 0, 0, 0);
		logoutDialog.show();
	}

	/**
	 * Reuses the logout dialog layout and field. ForceUpdateOnClickListener handles OK for the
	 * given package, and the button labels come from the update strings.
	 */
	@Override
	protected void showCurrentVersionCannotUseDialog(final PackageModel pm) {
		if (logoutDialog != null && logoutDialog.isShowing()) {
			logoutDialog.dismiss();
			logoutDialog = null;
		}
		logoutDialog = new AlertDialog.Builder(MoreActivity.this).create();

		String title = getString(R.string.update_manager_update_title);
		String ok_btn = getString(R.string.update_manager_update_now);
		String cancel_btn = getString(R.string.update_manager_update_later);

		View view = inflater.inflate(
						R.layout.im_dial_more_dailog_list_item_delete_calllog_dialog,
						null);
		TextView tv = (TextView) view.findViewById(R.id.tv_delete_info);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button btn_close = (Button) view.findViewById(R.id.btn_close);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new ForceUpdateOnClickListener(this, pm));
		tv_title.setText(title);
		tv.setText("当前版本已不可用，请更新到最新版本！");
		btn_ok.setText(ok_btn);
		btn_close.setText(cancel_btn);

		// 为 Dialog 指定自定义的布局
		logoutDialog.setView(view, 0, 0, 0, 0);
		logoutDialog.show();
	}
}
