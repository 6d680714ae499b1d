/*
 * Drives the in-call control screen for a one-to-one or multi-party call. The call itself runs in
 * services in the same package. onCreate runs a fixed chain: account and phone-state setup,
 * reading the selected contacts from the intent, view setup, filling caller details and writing
 * call-log rows, binding CallService, the title menu, a notification, and two broadcast receivers.
 * Calls are started, released and controlled by sending intents that carry CallOptionsDomain or
 * ControlOptionsDomain objects. Timed steps go through DialHandler messages, and onDestroy undoes
 * each registration made in onCreate.
 */
package com.draranex.poffice.dial.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.draranex.pocketoffice.R;
import com.draranex.poffice.app.PofficeApp;
import com.draranex.poffice.base.BaseActivity;
import com.draranex.poffice.data.db.BindingStatusStore;
import com.draranex.poffice.dial.domain.AllCallLogListDomain;
import com.draranex.poffice.dial.domain.CallOptionsDomain;
import com.draranex.poffice.dial.domain.ContactInfo;
import com.draranex.poffice.dial.domain.ControlOptionsDomain;
import com.draranex.poffice.dial.service.CallService;
import com.draranex.poffice.dial.widget.ItemRemoveListener;
import com.draranex.poffice.dial.widget.SlideCutListView;
import com.draranex.poffice.tools.ContactCache;
import com.draranex.poffice.tools.DialogUtil;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.ccs.CallInfoUtil;
import com.draranex.poffice.tools.ccs.CallSettingsManager;
import com.draranex.poffice.tools.ccs.CcsCallHelper;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 拨号控制Activiy
 * 
 */
public class DialControlActivity extends BaseActivity implements
		ItemRemoveListener {
	/**
	 * What codes for DialHandler messages. Within this class, msgStartDelay is posted 100 ms into
	 * onCreate. msgCallTimeout is posted 7000 ms after each call start and removed, together with
	 * msgHangupCheck, in hangUp and onDestroy. msgCallTimer is sent on the first connect, and
	 * msgAddContacts after new members arrive.
	 */
	private final int msgTen = 10;
	private final int msgEleven = 11;
	private final int msgTwelve = 12;
	private final int msgStartDelay = 13;
	private final int msgHangupCheck = 14;
	private final int msgTwenty = 20;
	private final int msgTwentyOne = 21;
	private final int msgTwentyTwo = 22;
	private final int msgTwentyThree = 23;
	private final int msgAddContacts = 24;
	private final int msgTwentyFive = 25;
	private final int msgTwentySix = 26;
	private final int msgCallTimeout = 27;
	private final int msgThirty = 30;
	private final int msgCallTimer = 31;
	private final int msgThirtyTwo = 32;
	private final int msgThirtyThree = 33;
	private final int msgForty = 40;
	private final int msgFortyOne = 41;
	private final int msgFortyTwo = 42;
	HashSet uniqueNumbers = new HashSet();
	/**
	 * Overwritten by updateCallerDisplay when a cached contact matches. fillCallerInfo declares
	 * locals with this name, so it never touches this field.
	 */
	String rawId = "";
	/**
	 * Sent as the fourth CallOptionsDomain argument. placeCall and dialSelected replace it only
	 * with values longer than two characters, so a shorter value keeps the previous one.
	 */
	String dialedNumber = "";
	/** 通话开始时间 */
	long connectTime = 0l;
	/** 是否为多人通话 */
	boolean isMeeting;
	/**
	 * Set to true as soon as a start-call intent has been handed to the service.
	 */
	boolean callStarted = false;
	boolean callEnded = false;
	AtomicBoolean callAllowed = new AtomicBoolean(true);
	/** 登录账号 */
	String accountNo = null;
	long lastCallTime = 0l;
	/** 底部弹出框 */
	private PopupWindow popupWindow = null;
	int dialMode = 2;
	int callMode = 1;
	/** 所有静音 */
	TextView allMuteText;
	LayoutInflater layoutInflater;
	/** 获取电话管理器，用于获取通话状态 **/
	TelephonyManager telephonyManager;
	/** 通过反射从telephonyManager获取，用于挂断电话 **/
	ITelephony telephony;
	/**
	 * Number or numbers sent to the service. In meeting mode this is the members' fixed numbers
	 * joined with commas.
	 */
	String callNumber;

	/** 通话类型 **/
	String callType;

	/** 通话状态读取器 **/
	private static CallStateListener callStateListener = null;

	/** 判断是否绑定 */
	boolean bound;

	/**
	 * True only when the configured callback number is exactly "-1". For a single call it then
	 * shows the callback dialog and skips the automatic msgStartDelay.
	 */
	private boolean callbackEnabled;

	/** CCS配置助手 */
	CallSettingsManager ccsConfig;

	/** 通话记录管理器 */
	private BindingStatusStore callRecordManager;

	/** 底部弹出框中的点击事件 */
	private View recordingButton, broadcastButton, allMuteButton,
			offlineButton, addButton;
	View popupView;

	/**
	 * These guard unregisterReceiver in onDestroy. The boxed FALSE unboxes to a plain false.
	 */
	private boolean ioReceiverRegistered = Boolean.FALSE;
	private boolean connReceiverRegistered = Boolean.FALSE;

	/** 通话开始的时间 */
	long callStartTimeMillis = 0;
	/** 通话接听时间 */
	long connectedTimeMillis = 0;

	boolean enabled = true;

	private RelativeLayout titleContainer;

	TitleBar titleBar;

	AudioManager audioManager;
	ConnectivityManager connectivityManager;

	ProgressDialog progressDialog;

	RadioButton muteButton;

	RadioButton handsFreeButton;

	Handler handler;

	BroadcastReceiver ioReceiver;

	/**
	 * Width handed to the bottom popup so that it spans the display.
	 */
	int screenWidth;

	SlideCutListView meetingListView;

	private ServiceConnection callServiceConnection;

	TextView titleText;
	TextView callTimeText;
	private BroadcastReceiver connectivityReceiver;
	/**
	 * Filled by onNewIntent with the last newly added number followed by a comma.
	 */
	String lastAddedNumbers;
	/** 单人 */
	// 单人的号码
	TextView phoneNumberText;
	// 单人的姓名
	TextView userNameText;
	// 头像
	ImageView headImage;
	TextView callStatusText;
	/** 多人 */
	// 警告
	View warningLayout;
	/**
	 * Selected contacts from the intent, with null entries removed. The adapter and dialSelected,
	 * hangUp, onItemRemoved and onNewIntent all read or change this shared list.
	 */
	List<ContactInfo> contacts;
	ContactAdapter contactAdapter;
	// 单人联系人
	ContactInfo singleContact;
	ImageView allMuteIcon;
	View waitRemindLayout;
	TextView waitRemindText;

	/**
	 * The handler, receivers and service connection each keep a reference to this activity. They
	 * are built here so they already exist when onCreate registers them.
	 */
	public DialControlActivity() {
		this.handler = new DialHandler(this);
		this.ioReceiver = new IoReceiver(this);
		this.connectivityReceiver = new ConnectivityReceiver(this);
		this.callServiceConnection = new CallServiceConnection(this);
	}

	/**
	 * 格式化时间
	 * 
	 * @param paramLong
	 *            通话时间
	 * @return String 格式化后的时间
	 */
	public static String formatDuration(Long paramLong) {
		// Negative input is clamped to zero, then milliseconds become whole seconds through
		// intValue. Minutes have no upper cap and there is no hour field. For example, 125000
		// gives i=125, n=2, m=5 and "02:05". 45000 stays under 60 s and gives "00:45". 3725000
		// gives "62:05".
		if (paramLong < 0)
			paramLong = 0l;
		int i = paramLong.intValue() / 1000;
		int m = i;
		int n = 0;
		if (i >= 60) {
			n = i / 60;
			m = i % 60;
		}
		String str1;
		if (n < 10)
			str1 = "0" + n;
		else
			str1 = n + "";
		String str2;
		if (m < 10)
			str2 = "0" + m;
		else
			str2 = m + "";

		return str1 + ":" + str2;
	}

	public static ArrayList<ContactInfo> toContactList(
			AllCallLogListDomain allCallLog) {
		String names = allCallLog.getName();
		String contactIds = allCallLog.getContact_id();
		String rawIds = allCallLog.getRaw_id();
		String nums = allCallLog.getNum();

		// Each log field holds comma-separated values, one per participant, at the same index
		// across all four fields.
		String[] name = names.split(",");
		String[] contactId = contactIds.split(",");
		String[] rawId = rawIds.split(",");
		// The -1 limit keeps trailing empty entries. Numbers "111," split into ["111",""], length
		// 2, so a last participant with an empty number still counts. A plain split would give
		// length 1, and two names would then produce an empty list.
		String[] num = nums.split(",", -1);
		
		ArrayList<ContactInfo> contactInfos = new ArrayList<ContactInfo>(); 
		int nameLen = name.length;
		int contactIdLen = contactId.length; 
		int rawIdLen = rawId.length; 
										 
		// If the name, contact id and raw id counts differ, or fewer numbers than names are given,
		// the result is an empty list.
		if (nameLen == contactIdLen && contactIdLen == rawIdLen && num.length >= nameLen) {
			for (int count = 0; count < name.length; count++) {
				String concactIdCurrent = contactId[count];
				String rawIdCurrent = rawId[count];
				String numCurrent = num[count];
				int pnetype = 0;
				// A contact id of "-1" or the literal text "null" as raw id marks the entry as
				// type 1. fillCallerInfo looks such entries up in ContactCache.
				if ("-1".equals(concactIdCurrent)
						|| "null".equals(rawIdCurrent)) {
					pnetype = 1;
				}
				contactInfos.add(new ContactInfo(concactIdCurrent,
						rawIdCurrent, name[count], numCurrent, null, pnetype));
			}
		}
		return contactInfos;
	}

	private void sendNotificationCommand(String cmd) {
		// Starts DialNotificationService with a command string. onCreate sends "show_notification"
		// and onDestroy sends "remove_notification". The time flag is always true here.
		Intent makingCallsIntent = new Intent(this, DialNotificationService.class);
		makingCallsIntent.setAction("poffice_action_notification_control");
		makingCallsIntent.putExtra("cmd_key", cmd);
		makingCallsIntent.putExtra("time_key", true);
		startService(makingCallsIntent);
	}

	final void placeCall(String number) {
		CcsCallHelper ccsHelper = new CcsCallHelper(mContext);

		// The shown number comes from phoneNumberText, which only initSingleView assigns. This
		// path therefore expects the single-call layout.
		callNumber = phoneNumberText.getText().toString();

		String forwardType = ccsHelper.getForwardType();
		if (number.length() > 2) {
			dialedNumber = number;
		}

		// A non-empty forward type from CcsCallHelper overrides the call type that would otherwise
		// be derived from dialedNumber.
		callType = TextUtils.isEmpty(forwardType) ? ccsHelper.getCallType(dialedNumber)
				: forwardType;

		CallOptionsDomain options = new CallOptionsDomain(callType, callNumber,
				accountNo, dialedNumber);
		Intent i = new Intent();
		i.setAction("com.draranex.pocketoffice.action.START_CALL");
		i.setPackage(getPackageName());
		i.putExtra("options", options);
		mContext.startService(i);
		callStarted = true;
		// Seven seconds later DialHandler receives msgCallTimeout unless hangUp or onDestroy
		// removes it first.
		handler.sendEmptyMessageDelayed(msgCallTimeout, 7000);
	}

	/**
	 * 刷新联系人列表
	 */
	final void refreshContactList() {
		// The list view only gets this adapter in initMeetingView, so this refresh applies to
		// meeting mode.
		ContactAdapter localAdapter = (ContactAdapter) meetingListView
				.getAdapter();
		localAdapter.setContacts(this.contacts);
		localAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化TitleBar右侧图标
	 */
	private void setupTitleMenu() {
		// The home icon opens TitleHomeClickListener and the menu icon is 0. Only meeting mode
		// also sets the title text and a fold icon that toggles the popup.
		titleBar.setHomeButton(null,
				Integer.valueOf(R.drawable.control_ic_conterl_title_home_xml),
				new TitleHomeClickListener(this)).setMenuButton(Integer.valueOf(0),
				new TitleRightClickListener(this));
		if (isMeeting)
			titleBar.setTitle("多人通话").setTitleIcon(
					0,
					R.drawable.conference_btn_packup_control_f,
					new ConferenceFoldClickListener(this));
	}

	/**
	 * 初始化底部弹出框
	 */
	private void initPopupWindow() {
		popupView = getLayoutInflater().inflate(R.layout.dialcontrolpopupwindow,
				null);
		allMuteText = (TextView) popupView.findViewById(R.id.tv_allmute);
		allMuteIcon = (ImageView) popupView.findViewById(R.id.imageView_allmute);
		addButton = popupView.findViewById(R.id.ll_call_add);
		addButton.setOnClickListener(new AddContactClickListener(this));
		offlineButton = popupView.findViewById(R.id.ll_call_offline);
		offlineButton.setOnClickListener(new OfflineClickListener(this));
		allMuteButton = popupView.findViewById(R.id.ll_call_allmute);
		allMuteButton.setOnClickListener(new AllMuteClickListener(this));
		broadcastButton = popupView.findViewById(R.id.ll_call_numberbroadcast);
		broadcastButton.setOnClickListener(new BroadcastClickListener(this));
		recordingButton = popupView.findViewById(R.id.ll_call_recording);
		recordingButton.setOnClickListener(new RecordingClickListener(this));
		// The popup is focusable and takes the full screen width with its content's height.
		popupWindow = new PopupWindow(popupView, screenWidth,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupDismissListener(this));
		// An empty BitmapDrawable is set as the background. On older platform versions, a
		// PopupWindow only honours outside touches and dismisses when a background is present.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 初始化管理器
	 */
	private void initManagers() {
		// 初始化BindingStatusStore（通话记录管理器）
		callRecordManager = BindingStatusStore.getInstance(mContext);
		layoutInflater = LayoutInflater.from(mContext);

		// 设置accountNo
		RegistrationInfo rm = RegistrationManager.getInfo(mContext);
		if (rm == null) {
			// finish() does not return from onCreate, so the remaining setup steps still run after
			// it.
			finish();
		} else {
			CallInfoUtil.setAccountInfo(rm.getAccountInfo());
			accountNo = CallInfoUtil.getAccountNo();
			// The account number is copied to the app-wide field. onDestroy clears it to an empty
			// string.
			PofficeApp.currentAccountNo = accountNo;
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// The listener is static and shared by all instances. A new one is registered only
			// when none exists, and onDestroy stops it and sets it back to null. telephonyManager
			// is assigned only in this branch, yet hangUp and onDestroy both use it.
			if (callStateListener == null) {
				Log.d("DialControlActivity", "MyPhoneStateListener");
				callStateListener = new CallStateListener(this, mContext);
				telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				telephonyManager.listen(callStateListener,
						PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	/**
	 * 拨号方法
	 */
	final void dialSelected() {
		CcsCallHelper ccsHelper = new CcsCallHelper(mContext);
		if (isMeeting) {
			String tmpNumber = "";
			// Joins the fixed numbers with a trailing comma, then substring drops the last comma.
			// For 111 and 222, "111,222," becomes "111,222". This needs at least one contact.
			for (Iterator iterator = this.contacts.iterator(); iterator.hasNext();) {
				ContactInfo contactInfo = (ContactInfo) iterator.next();
				tmpNumber += contactInfo.getFixPhoneNumber();
				tmpNumber += ",";
			}

			callNumber = tmpNumber.substring(0, tmpNumber.length() - 1);
			// Conference mode selects call type "21", otherwise "2". Neither case consults the
			// forward type.
			if (ccsConfig.isConferenceModeEnabled())
				callType = "21";
			else
				callType = "2";
		} else {
			callNumber = phoneNumberText.getText().toString();
			String forwardType = ccsHelper.getForwardType();
			String callbackNumber = ccsConfig.getCallbackNumber();
			// The configured callback number replaces dialedNumber only when it is longer than two
			// characters. A value like "-1" leaves it unchanged.
			if (callbackNumber.length() > 2) {
				dialedNumber = callbackNumber;
			}
			callType = TextUtils.isEmpty(forwardType) ? ccsHelper
					.getCallType(dialedNumber) : forwardType;
		}
		CallOptionsDomain options = new CallOptionsDomain(callType, callNumber,
				accountNo, dialedNumber);
		Intent i = new Intent();
		i.setAction("com.draranex.pocketoffice.action.START_CALL");
		i.setPackage(getPackageName());
		i.putExtra("options", options);
		mContext.startService(i);
		callStarted = true;
		// 发送通话是否成功的消息
		handler.sendEmptyMessageDelayed(this.msgCallTimeout, 7000);
	}

	/**
	 * 填充联系人信息并插入通话记录
	 */
	private void fillCallerInfo() {
		if (contacts != null) {
			if (isMeeting) { // 多人通话
				// Each member gets its own call-log row, using codes 2, 2 and 1. The loop stops at
				// the first null entry. callStartTimeMillis is refreshed for every member, so the
				// last row's time is the one kept.
				for (ContactInfo contactInfo : contacts) {
					if (contactInfo != null) {
						String phoneNumber = contactInfo.getFixPhoneNumber();
						String userName = contactInfo.getDisplayName();
						String contactId = contactInfo.getContactId();
						String rawId = contactInfo.getRawId();
						if (ContactCache.contactMap != null) {
							Set<String> set = ContactCache.contactMap.keySet();
							for (String key : set) {
								ContactInfo cacheContactInfo = ContactCache.contactMap
										.get(key);
								// PhoneNumberUtils.compare matches numbers loosely rather than by
								// exact text. The first cache hit supplies the contact id and raw
								// id for the log row.
								if (PhoneNumberUtils.compare(
										cacheContactInfo.getFixPhoneNumber(),
										phoneNumber)) {
									userName = cacheContactInfo
											.getDisplayName();
									contactId = cacheContactInfo
											.getContactId();
									rawId = cacheContactInfo.getRawId();
									break;
								}
							}
						}

						callStartTimeMillis = System.currentTimeMillis();

						callRecordManager.insertCallLog(accountNo, phoneNumber, "",
								contactId, rawId,
								callStartTimeMillis + "", 2, 2, 1);
					} else {
						break;
					}
				}
			} else { // 单人通话
				// loadIntentData removes null entries, so an empty list means there is no contact
				// and the screen closes.
				singleContact = contacts.isEmpty() ? null : contacts.get(0);
				if (singleContact == null) {
					finish();
				} else {
					String phoneNumber = singleContact.getFixPhoneNumber();
					String userName = singleContact.getDisplayName();
					String contactId = singleContact.getContactId();
					int pnetype = singleContact.getPhoneNumberType();
					String rawId = singleContact.getRawId();
					String staffNo = singleContact.getStaffNo();
					// Only type-1 entries, meaning those with no known contact id, are looked up
					// in the cache. A hit turns them into type 0. The photo is also set only
					// inside this branch.
					if (pnetype == 1) {
						if (ContactCache.contactMap != null) {
							Set<String> set = ContactCache.contactMap.keySet();
							for (String key : set) {
								ContactInfo cacheContactInfo = ContactCache.contactMap
										.get(key);
								if (PhoneNumberUtils.compare(
										cacheContactInfo.getFixPhoneNumber(),
										phoneNumber)) {
									pnetype = 0;
									userName = cacheContactInfo
											.getDisplayName();
									contactId = cacheContactInfo
											.getContactId();
									rawId = cacheContactInfo.getRawId();
									break;
								}
							}
						}

						if (ContactCache.photoMap != null) {
							Bitmap idPhotoBitmap = ContactCache.photoMap
									.get(contactId);
							if (idPhotoBitmap != null) {
								BitmapDrawable d = new BitmapDrawable(mContext
										.getResources(), idPhotoBitmap);
								headImage.setBackgroundDrawable(d);
							} else {
								headImage
										.setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
							}
						} else {
							headImage
									.setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
						}
					}
					this.phoneNumberText.setText(phoneNumber);
					this.userNameText.setText(userName);

					callStartTimeMillis = System.currentTimeMillis();
					// The single-call row uses codes 2, 1 and the possibly updated type. It also
					// stores the staff number, which meeting rows leave empty.
					callRecordManager.insertCallLog(accountNo, phoneNumber, staffNo,
							contactId, rawId,
							callStartTimeMillis + "", 2, 1,
							pnetype);

					if (callbackEnabled) {
						Dialog dd = DialogUtil.createDialog(DialControlActivity.this,
								new CallbackSettingListener(this), "回拨设置");
						// A failure to show the callback dialog is only printed. In that case the
						// call would not start automatically, because onCreate skips the delayed
						// start for single callback calls.
						try {
							dd.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 接受上个界面带过来的数据
	 */
	private void loadIntentData() {
		ccsConfig = CallSettingsManager.getInstance(mContext);
		// Must run before initViews, which reads titleBar, contacts and isMeeting.
		this.callbackEnabled = "-1"
				.equals(ccsConfig.getCallbackNumber());

		titleBar = new TitleBar(this);

		Intent localIntent = getIntent();
		contacts = (ArrayList) localIntent
				.getSerializableExtra("selected_contacts");
		this.isMeeting = localIntent.getBooleanExtra("is_meetings_statu", false);
		if (contacts != null) {
			// Every index down to 0 is checked, and null entries are removed.
			for (int i = contacts.size() - 1; i >= 0; i--) {
				if (contacts.get(i) == null) {
					contacts.remove(i);
				}
			}
		}

		// A missing extra closes the screen. More than one contact forces meeting mode whatever
		// the boolean extra says.
		if (contacts == null) {
			finish();
		} else if (contacts.size() > 1) {
			isMeeting = true;
		}
	}

	/**
	 * 设置控件的值
	 */
	private void initViews() {
		callTimeText = (TextView) findViewById(R.id.tv_call_time);
		warningLayout = findViewById(R.id.warning_layout);
		titleText = titleBar.getTitleView();
		titleContainer = (RelativeLayout) titleBar.getTitleLayout();
		meetingListView = (SlideCutListView) findViewById(R.id.lv_meetings_poeple);
		meetingListView.setRemoveListener(this);
		waitRemindLayout = findViewById(R.id.ll_call_wait_remind);
		waitRemindText = (TextView) findViewById(R.id.tv_call_wait_remind);
		// 初始化底部弹出框
		initPopupWindow();
		// The adapter is created in both modes but only attached to the list in meeting mode.
		contactAdapter = new ContactAdapter(this, mContext, contacts);
		if (isMeeting) {
			findViewById(R.id.rl_single_phone).setVisibility(View.GONE);
			findViewById(R.id.rl_meetings_phone).setVisibility(View.VISIBLE);
			waitRemindText
					.setText("系统正在为您接通呼叫，稍后您的电话将会振铃，请先接听，之后将为您接通参与方");
			initMeetingView();
		} else {
			findViewById(R.id.rl_single_phone).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_meetings_phone).setVisibility(View.GONE);
			initSingleView();
		}

		this.titleBar
				.setHomeButton(null, Integer.valueOf(R.drawable.cc_call_home_ic_xml),
						new HomeClickListener(this));
		this.findViewById(R.id.rl_on_hook).setOnClickListener(
				new HangUpClickListener(this));
		this.muteButton = ((RadioButton) this
				.findViewById(R.id.rb_mute_right));
		this.muteButton.setOnClickListener(new MuteClickListener(this));
		this.handsFreeButton = ((RadioButton) this
				.findViewById(R.id.rb_hands_free_left));
		this.handsFreeButton.setOnClickListener(new HandsFreeClickListener(
				this));
		this.waitRemindLayout.setOnClickListener(new WaitRemindClickListener(
				this));
		// Hands-free and mute start disabled.
		this.handsFreeButton.setEnabled(Boolean.FALSE);
		this.muteButton.setEnabled(Boolean.FALSE);
	}

	/**
	 * Assigns the single-call views. placeCall, fillCallerInfo and updateCallerDisplay use them.
	 */
	private void initSingleView() {
		titleText.setText("单人通话");
		this.phoneNumberText = (TextView) findViewById(R.id.tv_phonenumber);
		this.userNameText = (TextView) findViewById(R.id.tv_username);
		this.headImage = (ImageView) findViewById(R.id.iv_head);
		this.callStatusText = (TextView) findViewById(R.id.tv_call_status);
	}

	private void initMeetingView() {
		// Meeting layout: the list is backed by contactAdapter, which also handles item clicks.
		findViewById(R.id.ll_layout).setBackgroundResource(R.drawable.draranex_bg_all);
		this.meetingListView.setAdapter(this.contactAdapter);
		this.meetingListView.setOnItemClickListener(this.contactAdapter);
	}

	/**
	 * 挂断电话
	 */
	final void hangUp() {
		// 先尝试取消超时事件
		try {
			// Pending timeout and hang-up-check messages are removed first, so neither fires after
			// the user has hung up.
			handler.removeMessages(this.msgCallTimeout);
			this.handler.removeMessages(this.msgHangupCheck);
			// getITelephony is a hidden TelephonyManager method reached through reflection to end
			// the phone call. Any failure is only printed, and the finally block still runs.
			Method methodGetITelephony = TelephonyManager.class
					.getDeclaredMethod("getITelephony", (Class[]) null);
			methodGetITelephony.setAccessible(true);
			this.telephony = ((ITelephony) methodGetITelephony.invoke(
					telephonyManager, (Object[]) null));
			this.telephony.endCall();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			String number;
			if (isMeeting) {
				String tmpNumber = "";
				for (Iterator iterator = contacts.iterator(); iterator
						.hasNext();) {
					ContactInfo contactInfo = (ContactInfo) iterator
							.next();
					tmpNumber += contactInfo.getFixPhoneNumber();
					tmpNumber += ",";
				}
				// Member numbers are joined and stripped of spaces and hyphens. For example, "138
				// 0000-1111,222" becomes "13800001111,222".
				number = tmpNumber.substring(0, tmpNumber.length() - 1)
						.replaceAll(" ", "").replaceAll("-", "");
			} else {
				number = phoneNumberText.getText().toString();
			}
			// Type "5" asks the service to release the call. It is sent whether or not endCall
			// succeeded.
			CallOptionsDomain callOptions = new CallOptionsDomain(
					"5", number, accountNo,
					null);
			Intent intent = new Intent();
			intent.setAction("com.draranex.pocketoffice.action.RELEASE_CALL");
			intent.setPackage(getPackageName());
			intent.putExtra("options", callOptions);
			mContext.startService(intent);
		}

		if (connectedTimeMillis > 0) {
			// Duration is in whole seconds. For example, 95400 ms after connect stores "95". Calls
			// shorter than one second write nothing.
			long callDuration = (System.currentTimeMillis() - connectedTimeMillis) / 1000;
			if (callDuration > 0L) {
				this.callRecordManager.updateCallDuration(this.accountNo, callDuration + "");
			}
		}

		finish();
	}

	private void bindCallService() {
		// The flag is set right after bindService whatever it returns, and unbindCallService
		// relies on it to unbind only once.
		if (!bound) {
			Intent ccs = new Intent(this, CallService.class);
			mContext.bindService(ccs, callServiceConnection,
					BIND_AUTO_CREATE);
			Log.d("DialControlActivity", "bind");
			this.bound = true;
		}
	}

	private void unbindCallService() {
		if (this.bound) {
			mContext.unbindService(callServiceConnection);
			this.bound = false;
		}
	}

	/** 踢掉人时的progressDialog */
	private void showRemoveProgress() {
		// The same dialog is reused and re-shown. If show throws, the reference is dropped so the
		// next call builds a fresh one.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在踢出该成员...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}

		try {
			progressDialog.show();
		} catch (Exception e) {
			progressDialog = null;
		}
	}

	public void showPopup() {
		// The popup drops down under the title bar, lifted 3 pixels.
		this.popupWindow.showAsDropDown(titleContainer, 0, -3);
	}

	@Override
	public void onItemRemoved(int position) {
		// Code 62 asks the service to remove the member at this position. The local list is not
		// changed here.
		showRemoveProgress(); // 显示踢人的progressDialog
		resetTitleStyle(); // 重置标题样式
		ControlOptionsDomain removeMeetingsPeople = new ControlOptionsDomain(
				62, contacts.get(position)
						.getFixPhoneNumber(), accountNo);
		Intent intent = new Intent();
		intent.setAction("com.draranex.pocketoffice.action.CONTROL_CALL");
		intent.setPackage(getPackageName());
		intent.putExtra("options", removeMeetingsPeople);
		mContext.startService(intent);
	}

	protected void updateCallerDisplay(boolean placeMode,
			String inputNumber) {
		// Only call type "13" updates the display. With placeMode true, the view switches to
		// dialedNumber when it is set. Otherwise the input number is compared with the single
		// contact: a match shows that contact, enriched from the cache when it is type 1, and a
		// mismatch shows dialedNumber.
		if ("13".equals(callType)
				|| "13".equals(callType)) {
			boolean hasPlaceNumber = !TextUtils.isEmpty(this.dialedNumber);

			if (placeMode) {
				if (hasPlaceNumber) {
					this.phoneNumberText.setText(dialedNumber);
					String localUserName = ContactCache
							.findDisplayName(dialedNumber);
					if (!TextUtils.isEmpty(localUserName)) {
						this.userNameText.setText(localUserName);
					} else {
						this.userNameText.setText("");
					}
					Bitmap localBitmap = ContactCache
							.findPhoto(dialedNumber);
					if (localBitmap != null) {
						this.headImage
								.setBackgroundDrawable(new BitmapDrawable(
										mContext.getResources(), localBitmap));
					} else {
						this.headImage
								.setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
					}
				}
			} else {
				if (PhoneNumberUtils.compare(singleContact.getPhoneNumber(),
						inputNumber)) {
					int contactType = singleContact.getPhoneNumberType();
					String phoneNumber = singleContact.getFixPhoneNumber();
					String userName = singleContact.getDisplayName();
					String contactId = singleContact.getContactId();
					if (contactType == 1) {
						if (ContactCache.contactMap != null) {
							Set<String> set = ContactCache.contactMap
									.keySet();
							for (String key : set) {
								ContactInfo cacheContactInfo = (ContactInfo) ContactCache.contactMap
										.get(key);

								if (PhoneNumberUtils.compare(
										cacheContactInfo.getFixPhoneNumber(),
										phoneNumber)) {
									userName = cacheContactInfo
											.getDisplayName();
									contactId = cacheContactInfo
											.getContactId();
									// This writes the rawId field, not a local variable.
									rawId = cacheContactInfo.getRawId();
									break;
								}
							}

						}
					}
					this.phoneNumberText.setText(phoneNumber);
					this.userNameText.setText(userName);
					if (ContactCache.photoMap != null) {
						Bitmap bitIDPhoto = (Bitmap) ContactCache.photoMap.get(contactId);
						if (bitIDPhoto != null) {
							BitmapDrawable d = new BitmapDrawable(mContext
									.getResources(), bitIDPhoto);
							this.headImage.setBackgroundDrawable(d);
						} else {
							this.headImage
									.setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
						}
					} else {
						this.headImage
								.setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
					}
				} else {
					phoneNumberText.setText(dialedNumber);
					String userName = ContactCache
							.findDisplayName(dialedNumber);
					if (!TextUtils.isEmpty(userName)) {
						userNameText.setText(userName);
					} else {
						userNameText.setText("");
					}
					Bitmap bitmap = ContactCache.findPhoto(dialedNumber);
					if (bitmap != null) {
						headImage.setBackgroundDrawable(new BitmapDrawable(
								mContext.getResources(), bitmap));
					} else {
						headImage
								.setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
					}
				}
			}
		}
	}

	public void dismissPopup() {
		// Restores the fold icon before closing the popup.
		this.titleBar
				.updateTitleIcon(Integer.valueOf(R.drawable.conference_btn_packup_control_f));
		this.popupWindow.dismiss();
	}

	@Override
	public void finish() {
		// Every finish path, including the early exits in setup and hangUp, releases the shared
		// contact cache.
		ContactCache.getInstance(mContext).release();
		super.finish();
	}

	public void onCallConnected() {
		// connectTime acts as a once-only guard. Only the first connect records the time, shows
		// the timer and starts msgCallTimer.
		if (this.connectTime == 0) {
			connectTime = System.currentTimeMillis();
			this.callTimeText.setVisibility(View.VISIBLE);
			this.handler.sendEmptyMessage(this.msgCallTimer);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 调用父类的onCreate
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.dial_control_activity);
		setDefualtHeadContentView();
		// mContext is replaced with the application context before any helper reads it.
		mContext = getApplicationContext();
		// 获取屏幕宽度，用于底部弹出框
		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();

		// 初始化管理器
		initManagers();

		// 接受上个界面带过来的数据
		loadIntentData();

		// 设置初始值
		initViews();

		// 填充联系人信息并插入通话记录
		fillCallerInfo();

		// 绑定通话服务
		bindCallService();

		// 设置标题菜单
		setupTitleMenu();

		sendNotificationCommand("show_notification");

		// 注册IO接受的广播
		IntentFilter ioFilter = new IntentFilter();
		ioFilter.addAction("action.iq.receiver");
		this.registerReceiver(ioReceiver, ioFilter);
		ioReceiverRegistered = true;

		// 注册网络接受的广播
		IntentFilter localIntentFilter2 = new IntentFilter();
		localIntentFilter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, localIntentFilter2);
		connReceiverRegistered = true;

		// 判断是以那种方式拨号
		if (!callbackEnabled || isMeeting) {
			handler.sendEmptyMessageDelayed(msgStartDelay, 100);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the account number and pending call messages before the listener, receivers and
		// service are released.
		PofficeApp.currentAccountNo = "";
		handler.removeMessages(msgCallTimeout);
		handler.removeMessages(msgHangupCheck);

		unbindCallService();

		if (callStateListener != null) {
			// This runs while the static listener is set. It is then cleared so the next instance
			// registers its own.
			telephonyManager
					.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		callStateListener = null;
		if (ioReceiverRegistered) {
			unregisterReceiver(ioReceiver);
		}
		if (connReceiverRegistered) {// 解除网络监听
			try {
				unregisterReceiver(connectivityReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Removes the notification shown in onCreate.
		sendNotificationCommand("remove_notification");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves the task to the background instead of finishing, so the call screen stays
			// alive.
			moveTaskToBack(true);
			return true;
		}
		// Other keys, such as volume, go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getBooleanExtra("ReloadUI", false)) {

		}
		// Members picked on another screen arrive here through the running activity.
		ArrayList<ContactInfo> contactInfos = (ArrayList<ContactInfo>) intent
				.getSerializableExtra("new_add_contacts");

		if (contactInfos != null) {
			// 添加新成员
			for (int i = contactInfos.size() - 1; i >= 0; i--) {
				if (contactInfos.get(i) == null) {
					contactInfos.remove(i);
				} else {
					System.out.println("-----" + contactInfos.get(i).toString());
				}
			}
			
			lastAddedNumbers = "";
			for (ContactInfo contactInfo : contactInfos) {
				if (contactInfo != null) {
					boolean canAdd = true;
					// A number already in the list, by exact string equality, is not added again.
					// A call-log row is still written for it.
					for (ContactInfo existing : contacts) {
						if (existing.getFixPhoneNumber().equals(
								contactInfo.getFixPhoneNumber())) {
							canAdd = false;
						}
					}
					if (canAdd) {
						// New members get status 50 and join the shared list.
						contactInfo.setStatus(50);
						contacts.add(contactInfo);
						// This is an assignment, not an append. Adding 111 and then 222 leaves
						// "222,".
						lastAddedNumbers = contactInfo.getFixPhoneNumber() + ",";
					}
					// 写入通话记录
					String phoneNumber = contactInfo.getFixPhoneNumber();
					String staffNo = contactInfo.getStaffNo();
					String contactId = contactInfo.getContactId();
					String rawId = contactInfo.getRawId();
					callRecordManager.insertCallLog(accountNo, phoneNumber, staffNo,
							contactId, rawId,
							callStartTimeMillis + "", 2, 2,
							contactInfo.getPhoneNumberType());

				} else {
					return;
				}
			}

			// DialHandler handles msgAddContacts after all new members are in the list.
			final Message msg2 = new Message();
			msg2.what = msgAddContacts;
			handler.sendMessage(msg2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any half-open member row left from before the pause.
		resetTitleStyle();
	}
	
	private void resetTitleStyle() {
		// Restores the static selected row in SlideCutListView. Its coating, status and pull-down
		// views are shown again, the function strip is hidden, and the coating is made
		// transparent. onItemRemoved also calls this before sending the removal.
		if (SlideCutListView.selectedItemView != null
				&& SlideCutListView.selectedItemView.findViewById(R.id.tv_coating) != null) {
			SlideCutListView.selectedItemView.findViewById(R.id.tv_coating).setVisibility(
					View.VISIBLE);
			SlideCutListView.selectedItemView.findViewById(R.id.tv_stata).setVisibility(
					View.VISIBLE);
			SlideCutListView.selectedItemView.findViewById(R.id.iv_pull_down).setVisibility(
					View.VISIBLE);
			SlideCutListView.selectedItemView.findViewById(R.id.tv_functions).setVisibility(
					View.INVISIBLE);
			SlideCutListView.selectedItemView.findViewById(R.id.tv_coating)
					.setBackgroundColor(Color.parseColor("#00000000"));
		}

	}

}
