/*
 * Runs the in-call control screen for an outgoing one-to-one or multi-party call placed through
 * CallService. onCreate reads the chosen contacts from the launching intent and switches to the
 * meeting layout when more than one remains. It then writes call-log rows, binds CallService,
 * registers an IQ receiver and a connectivity receiver, and posts eventStartCall, except for a
 * single call with a hidden caller ID, which shows a confirm dialog instead. startCall and
 * startCallWithNumber send a START_CALL intent and arm a 7-second MakeACallTimeout message. hangUp
 * ends the system call, sends RELEASE_CALL, logs the duration and finishes; onDestroy releases the
 * bindings, listeners and receivers and removes the notification.
 */
package com.draranex.activity.ui.call;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.draranex.call.ccs.IQ.CallOptionsDomain;
import com.draranex.call.ccs.IQ.ControlOptionsDomain;
import com.draranex.call.ccs.common.util.AccountStore;
import com.draranex.call.ccs.common.util.CallConfigHelper;
import com.draranex.call.ccs.common.util.CallModeSelector;
import com.draranex.call.ccs.common.util.CallPrefs;
import com.draranex.call.ccs.service.CallService;
import com.draranex.common.utils.APPOnCreateInitCache;
import com.draranex.domain.dial.AllCallLogListDomain;
import com.draranex.domain.dial.ContactInfo;
import com.draranex.eim.ui.scview.MemberActionListener;
import com.draranex.eim.ui.scview.SlideCutListView;
import com.draranex.pocketoffice.R;
import com.draranex.poffice.app.PofficeApp;
import com.draranex.poffice.base.BaseActivity;
import com.draranex.poffice.comm.DialogHelper;
import com.draranex.poffice.dbdao.CallLogDao;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.registration.RegistrationHelper;
import com.draranex.poffice.tools.registration.RegistrationInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DialControlActivity extends BaseActivity implements
		MemberActionListener {

	/**
	 * Static, so one listener is shared by every instance; onCreate registers it only when none
	 * exists, and onDestroy stops it and clears it so the next screen can register a fresh one.
	 */
	private static CallStateListener phoneStateListener;// 电话监听器
	String calledNumber;
	Context context;
	boolean serviceBound;
	AudioManager audioManager;
	boolean isMeetingStatus;
	LayoutInflater layoutInflater;
	String addedNumbers;
	ConnectivityManager connectivityManager;
	View popupView;
	int screenWidth;
	ProgressDialog progressDialog;
	TelephonyManager telephonyManager;
	ITelephony telephony;
	View rootView;
	ImageView headImage;
	private View offlineButton;
	private View allMuteButton;
	private View numberBroadcastButton;
	private View recordingButton;
	private RelativeLayout anchorLayout;
	TitleBar titleHelper;
	CallLogDao callLogDao;
	private CallConfigHelper callConfig;
	/**
	 * True when the stored display number is "-1"; a single call then waits on the confirm dialog
	 * rather than being started from onCreate.
	 */
	private boolean isCallerIdHidden;
	private CallStateMonitor callStateHandler;
	private View addButton;
	ImageView allMuteIcon;
	View warningLayout;
	View waitRemindLayout;
	TextView waitRemindText;
	MemberListAdapter memberAdapter;
	RadioButton handsFreeRadio;
	RadioButton muteRadio;
	TextView phoneNumberView;
	TextView usernameView;
	TextView callStatusView;
	TextView titleView;
	TextView callTimeView;
	TextView allMuteText;
	SlideCutListView memberList;
	List<ContactInfo> selectedContacts;
	ContactInfo currentContact;
	CallPrefs callPrefs;
	String callMode;
	List<ContactInfo> contactList = new ArrayList<ContactInfo>();
	HashSet seenNumbers = new HashSet();
	String statusText = "";
	String cachedNumber = "";
	String cachedName = "";
	String cachedStaffNo = "";
	int dialMode = 1;
	/**
	 * Number presented to the callee; it is replaced only by candidates longer than two
	 * characters, so a shorter value leaves the previous one in place.
	 */
	String callerNumber = "";
	/**
	 * Stays zero until the first connection, which is the guard startCallTimer uses to run only
	 * once.
	 */
	long callStartMillis = 0;
	boolean callRequested = false;
	boolean isHangingUp = false;
	boolean isReleasing = false;
	AtomicBoolean isActive = new AtomicBoolean(true);
	String localNumber = null;
	long stateChangeMillis = 0;
	private boolean iqReceiverRegistered = false;
	private boolean networkReceiverRegistered = false;
	long eventTimeMillis = 0;
	/**
	 * hangUp writes a call duration only when this is positive.
	 */
	long answerTimeMillis = 0;
	boolean enabled = true;

	/**
	 * Message codes posted to messageHandler; what each one does is decided by CallMessageHandler.
	 */
	private final int eventMakeACall = 10;
	private final int eventHandOff = 11;
	private final int eventIgnore = 12;
	private final int eventStartCall = 13;
	private final int MakeACallConnected = 14;
	private final int MakeACallRinging = 20;
	private final int MakeACallStarted = 21;
	private final int MakeACallWillEnd = 22;
	private final int MakeACallEnd = 23;
	private final int IqAddMeetingMember = 24;
	private final int TimerDisplay = 25;
	private final int TimerIncrement = 26;
	/**
	 * Posted 7000 ms after every START_CALL request and removed again by hangUp and onDestroy.
	 */
	private final int MakeACallTimeout = 27;
	private final int IqError = 30;
	private final int IqCallStart = 31;
	private final int IqStatusChange = 32;
	private final int IqTransferExecuted = 33;
	private final int IqAny = 40;
	private final int NetworkUnusable = 41;
	private final int NetworkUsable = 42;

	int connectStage = 2;
	int defaultStage = 1;
	private PopupWindow morePopup = null;
	/**
	 * These helpers are built during construction, before onCreate, and are given this activity so
	 * they can reach its fields.
	 */
	Handler messageHandler = new CallMessageHandler(this);
	BroadcastReceiver iqReceiver = new IqReceiver(this);
	private BroadcastReceiver networkReceiver = new NetworkReceiver(this);
	private ServiceConnection callServiceConnection = new CallServiceConnection(this);

	/**
	 * Turns milliseconds into a zero-padded "mm:ss" string; for example, 125000 ms gives 125 s,
	 * then "2" and "5", and finally "02:05".
	 */
	public static String formatDuration(Long ms_time) {
		String seconds,minutes;
		int all_seconds;

		// Negative input is clamped to zero, so it comes out as "00:00".
		if (ms_time < 0)
			ms_time = Long.valueOf(0);
		all_seconds = ms_time.intValue() / 1000;

		// Under one minute, the minutes part is fixed to "00"; for example, 45000 ms gives
		// "00:45".
		if (all_seconds >= 60) {
			minutes = (all_seconds / 60) + "";
			seconds = all_seconds % 60 + "";
		} else {
			minutes = "00";
			seconds = all_seconds + "";
		}

		// Padding only fills up to two digits, so 6000 s keeps all its digits and gives "100:00".
		if (minutes.length() < 2) {
			minutes = "0" + minutes;
		}

		if (seconds.length() < 2) {
			seconds = "0" + seconds;
		}

		String formatted = minutes + ":" + seconds;

		return formatted;
	}

	/**
	 * Rebuilds contacts from a call-log entry whose name, contact id, raw id and number fields
	 * each hold comma-joined values, pairing them by position.
	 */
	public static ArrayList<ContactInfo> toContactList(AllCallLogListDomain d) {
		String name = d.getName();
		String contact_id = d.getContact_id();
		String raw_id = d.getRaw_id();
		String num = d.getNum();

		String[] nameArray = name.split(",");
		String[] contact_idArray = contact_id.split(",");
		String[] raw_idArray = raw_id.split(",");
		String[] numberArray = num.split(",");
		ArrayList<ContactInfo> r = new ArrayList<ContactInfo>();

		// When the name, contact-id and raw-id counts differ, an empty list is returned rather
		// than a list of mismatched contacts.
		if (nameArray.length != contact_idArray.length
				|| contact_idArray.length != raw_idArray.length) {
			return r;
		}
		for (int c = 0; c < nameArray.length; c++) {
			String name2 = nameArray[c];
			String contactId = contact_idArray[c];
			String rawId = raw_idArray[c];
			String number = numberArray[c];
			// An entry is flagged type 1 when its contact id is "-1" or its raw id is the literal
			// "null"; for example, ids "5,-1" with raw ids "7,null" give types 0 and 1.
			boolean b = "-1".equals(contactId) || "null".equals(rawId);
			r.add(new ContactInfo(contactId, rawId, name2, number, null, b ? 1 : 0));
		}

		return r;

	}

	/**
	 * Pushes the current selectedContacts into the list adapter and redraws it; it relies on
	 * memberList already holding a MemberListAdapter.
	 */
	static void refreshMemberList(DialControlActivity activity) {
		MemberListAdapter adapter = (MemberListAdapter) activity.memberList.getAdapter();
		adapter.setContacts(activity.selectedContacts);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Starts a single call with an explicit presented number, mirroring the single-call branch of
	 * startCall.
	 */
	static void startCallWithNumber(DialControlActivity activity, String number) {
		CallModeSelector modeSelector = new CallModeSelector(activity.context);
		activity.calledNumber = activity.phoneNumberView.getText().toString();
		String fixedMode = modeSelector.getFixedMode();
		// A number of two characters or fewer is ignored, and the earlier callerNumber is kept.
		if (number.length() > 2) {
			activity.callerNumber = number;
		}
		// A non-empty fixed mode takes precedence; otherwise the mode is chosen from the caller
		// number.
		activity.callMode = TextUtils.isEmpty(fixedMode) ? modeSelector
				.getModeForNumber(activity.callerNumber) : fixedMode;
		CallOptionsDomain options = new CallOptionsDomain(activity.callMode,
				activity.calledNumber, activity.localNumber, activity.callerNumber);
		Intent intent = new Intent();
		intent.setAction("com.draranex.pocketoffice.action.START_CALL");
		intent.putExtra("options", options);
		activity.context.startService(intent);
		activity.callRequested = true;
		// Arms the timeout; if nothing removes it within 7 seconds, messageHandler receives
		// MakeACallTimeout.
		activity.messageHandler.sendEmptyMessageDelayed(activity.MakeACallTimeout, 7000L);
	}

	/**
	 * Asks DialNotificationService to run a notification command; onCreate shows the notification
	 * and onDestroy removes it.
	 */
	private void sendNotificationCommand(String cmd) {
		Intent intent = new Intent(this, DialNotificationService.class);
		intent.setAction("poffice_action_notification_control");
		intent.putExtra("cmd_key", cmd);
		intent.putExtra("time_key", true);
		startService(intent);
	}

	/**
	 * Builds the START_CALL options from the current screen state, using the joined member numbers
	 * in meeting mode or the shown phone number otherwise.
	 */
	static void startCall(DialControlActivity activity) {
		CallModeSelector modeSelector = new CallModeSelector(activity.context);
		if (activity.isMeetingStatus) {
			String numbers = "";
			// Joins the members' numbers with commas and then drops the trailing comma, so "a" and
			// "b" become "a,b," and then "a,b".
			for (ContactInfo info : activity.selectedContacts) {
				numbers = numbers + info.getFixPhoneNumber() + ",";
			}
			activity.calledNumber = numbers.substring(0, numbers.length() - 1);
			// Meeting calls use mode "21" when recording is enabled in prefs, and "2" otherwise.
			if (activity.callPrefs.isRecordEnabled()) {
				activity.callMode = "21";
			} else {
				activity.callMode = "2";
			}
		} else {
			activity.calledNumber = activity.phoneNumberView.getText().toString();
			String fixedMode = modeSelector.getFixedMode();
			String displayNumber = activity.callPrefs.getDisplayNumber();
			// The presented number from prefs replaces callerNumber only when it is longer than
			// two characters.
			if (displayNumber.length() > 2) {
				activity.callerNumber = displayNumber;
			}
			activity.callMode = TextUtils.isEmpty(fixedMode) ? modeSelector
					.getModeForNumber(activity.callerNumber) : fixedMode;
		}
		CallOptionsDomain options = new CallOptionsDomain(activity.callMode,
				activity.calledNumber, activity.localNumber, activity.callerNumber);
		Intent intent = new Intent();
		intent.setAction("com.draranex.pocketoffice.action.START_CALL");
		intent.putExtra("options", options);
		activity.context.startService(intent);
		activity.callRequested = true;
		activity.messageHandler.sendEmptyMessageDelayed(activity.MakeACallTimeout, 7000L);
	}

	static void doNothing() {
	}

	/**
	 * Ends the call on both sides: it hangs up the device call, tells CallService to release, logs
	 * the duration, and then closes the screen.
	 */
	static void hangUp(DialControlActivity activity) {
		try {
			// Pending timeout and connected messages are removed first, so they cannot fire
			// against a finished screen.
			activity.messageHandler.removeMessages(activity.MakeACallTimeout);
			activity.messageHandler.removeMessages(activity.MakeACallConnected);
			// 通过反射挂断系统电话
			Method getITelephony = TelephonyManager.class.getDeclaredMethod(
					"getITelephony", (Class[]) null);
			getITelephony.setAccessible(true);
			activity.telephony = (ITelephony) getITelephony.invoke(
					activity.telephonyManager, (Object[]) null);
			activity.telephony.endCall();
		} catch (Exception e) {
			// A failed device hang-up is only printed; the finally block still sends the release
			// request.
			e.printStackTrace();
		} finally {
			// The release request is sent whether or not the device hang-up succeeded.
			String numbers;
			if (activity.isMeetingStatus) {
				String joined = "";
				for (ContactInfo info : activity.selectedContacts) {
					joined = joined + info.getFixPhoneNumber() + ",";
				}
				// Spaces and hyphens are stripped from the joined list; for example, "12 3-4,56"
				// becomes "1234,56".
				numbers = joined.substring(0, joined.length() - 1)
						.replaceAll(" ", "").replaceAll("-", "");
			} else {
				numbers = activity.phoneNumberView.getText().toString();
			}
			// Mode "5" marks a release; no presented number is passed.
			CallOptionsDomain options = new CallOptionsDomain("5", numbers,
					activity.localNumber, null);
			Intent intent = new Intent();
			intent.setAction("com.draranex.pocketoffice.action.RELEASE_CALL");
			intent.putExtra("options", options);
			activity.context.startService(intent);
		}
		if (activity.answerTimeMillis > 0L) {
			// The duration is counted in whole seconds since the answer; for example, an answer
			// 65400 ms ago gives 65, which is stored as "65", while anything under one second is
			// skipped.
			long duration = (System.currentTimeMillis() - activity.answerTimeMillis) / 1000L;
			if (duration > 0L) {
				activity.callLogDao.updateDuration(activity.localNumber, duration + "");
			}
		}
		// CallEndThread is started before finish(), which also reloads the EIM cache.
		new CallEndThread(activity).start();
		activity.finish();
	}

	/**
	 * Resets the list row currently swiped in SlideCutListView by showing its coating, status and
	 * pull-down views, hiding the function buttons and making the coating transparent.
	 */
	private static void showCallControls() {
		if (SlideCutListView.currentItemView != null
				&& SlideCutListView.currentItemView.findViewById(R.id.tv_coating) != null) {
			SlideCutListView.currentItemView.findViewById(R.id.tv_coating)
					.setVisibility(View.VISIBLE);// 显示涂层
			SlideCutListView.currentItemView.findViewById(R.id.tv_stata)
					.setVisibility(View.VISIBLE);
			SlideCutListView.currentItemView.findViewById(R.id.iv_pull_down)
					.setVisibility(View.VISIBLE);
			SlideCutListView.currentItemView.findViewById(R.id.tv_functions)
					.setVisibility(View.INVISIBLE);
			SlideCutListView.currentItemView.findViewById(R.id.tv_coating)
					.setBackgroundColor(Color.parseColor("#00000000"));
		}
	}

	/**
	 * Writes call-log rows for the chosen contacts and, for a single call, fills in the number,
	 * the name and the portrait; it needs the views bound in onCreate.
	 */
	private void loadContactDetails() {
		if (selectedContacts != null) {
				ContactInfo contact;
				if (isMeetingStatus) {
					for (int i = 0, len = selectedContacts.size(); i < len; i++) {
						contact = selectedContacts.get(i);
						// A null member ends the whole method, so any members after it get no log
						// row.
						if (contact == null) {
							return;
						}
						String phoneNumber = contact.getFixPhoneNumber();
						String displayName = contact.getDisplayName();
						String contactId = contact.getContactId();
						String rawId = contact.getRawId();
						// Looks up the app's contact cache by number match with
						// PhoneNumberUtils.compare, so that the log row carries the cached contact
						// and raw ids.
						if (APPOnCreateInitCache.mContactInfoMap != null) {
							for (String key : APPOnCreateInitCache.mContactInfoMap
									.keySet()) {
								ContactInfo temp = APPOnCreateInitCache.mContactInfoMap
										.get(key);
								if (PhoneNumberUtils.compare(
										temp.getFixPhoneNumber(),
										phoneNumber)) {
									displayName = temp.getDisplayName();
									contactId = temp.getContactId();
									rawId = temp.getRawId();
									break;
								}
							}
						}
						eventTimeMillis = System.currentTimeMillis();

						// Each meeting member is logged with the arguments 2 and 1, and all rows
						// share the eventTimeMillis taken on each pass.
						callLogDao.insertCallLog(localNumber, phoneNumber, "",
								contactId, rawId, eventTimeMillis + "",
								2, 1);
					}
					return;
				}
				// A single call uses only the first contact; a null first contact closes the
				// screen.
				currentContact = selectedContacts.get(0);
				if (currentContact == null) {
					finish();
				} else {
					String phoneNumber = currentContact.getFixPhoneNumber();
					String displayName = currentContact.getDisplayName();
					String contactId = currentContact.getContactId();
					// 当前联系人在手机里的情况
					int type = currentContact.getPhoneNumberType();
					String rawId = currentContact.getRawId();
					String staffNo = currentContact.getStaffNo();
					// Type 1 marks a number not tied to a device contact; when the cache finds a
					// match, its ids are used and the type becomes 0.
					if (type == 1) {
						if (APPOnCreateInitCache.mContactInfoMap != null) {
							for (String key : APPOnCreateInitCache.mContactInfoMap
									.keySet()) {
								ContactInfo temp = APPOnCreateInitCache.mContactInfoMap
										.get(key);
								if (PhoneNumberUtils.compare(
										temp.getFixPhoneNumber(),
										phoneNumber)) {
									displayName = temp.getDisplayName();
									contactId = temp.getContactId();
									rawId = temp.getRawId();
									type = 0;
									break;
								}
							}
						}
						// The portrait is looked up by contact id, and the default
						// unknown-portrait image is used when there is no photo cache or no photo.
						if (APPOnCreateInitCache.mContactPhoto != null) {
							Bitmap headportrait = APPOnCreateInitCache.mContactPhoto
									.get(contactId);
							if (headportrait != null) {
								BitmapDrawable b = new BitmapDrawable(context
										.getResources(), headportrait);
								headImage.setBackgroundDrawable(b);
							} else {
								headImage
										.setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
							}
						} else {
							headImage
									.setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
						}
					}
					phoneNumberView.setText(phoneNumber);
					usernameView.setText(displayName);
					eventTimeMillis = System.currentTimeMillis();
					// The single call is logged with the argument 1 and the type as resolved
					// above; onNewIntent reuses eventTimeMillis for added members.
					callLogDao.insertCallLog(localNumber, phoneNumber, staffNo,
							contactId, rawId, eventTimeMillis + "",
							1, type);

					// With a hidden caller ID, onCreate does not post eventStartCall for a single
					// call, so this confirm dialog is shown instead.
					if (this.isCallerIdHidden) {
							DialogHelper
									.createConfirmDialog(this,
											new ConfirmDialogListener(this))
									.show();

					}
				}
			}
	}

	//显示弹出窗口
	public final void showMorePopup() {
		// Drops the control popup just under the title bar, raised by 3 pixels.
		morePopup.showAsDropDown(anchorLayout, 0, -3);
	}

	//踢出会议成员
	@Override
	public final void removeMember(int paramInt) {
		// Any dialog that is showing is dismissed, and one non-cancelable dialog is created once
		// and reused for later removals.
		if ((this.progressDialog != null)
				&& (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setMessage("正在踢出该成员...");
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.setCancelable(false);
		}
		this.progressDialog.show();
		showCallControls();
		// Sends control code 62 with the member's number to CallService; paramInt indexes
		// selectedContacts.
		ControlOptionsDomain cod = new ControlOptionsDomain(
				62,
				selectedContacts.get(paramInt).getFixPhoneNumber(),
				localNumber);
		Intent localIntent = new Intent();
		localIntent.setAction("com.draranex.pocketoffice.action.CONTROL_CALL");
		localIntent.putExtra("options", cod);
		context.startService(localIntent);
	}

	//隐藏弹出层重新设置图标
	public final void hidePopup() {
		// Restores the collapsed title icon before dismissing the control popup.
		titleHelper.updateTitleIcon(Integer
				.valueOf(R.drawable.conference_btn_packup_control_f));
		morePopup.dismiss();
	}

	// 首次接通时记录开始时间并启动计时
	public final void startCallTimer() {
		// Only the first call records the start time, shows the timer and posts IqCallStart; later
		// calls do nothing.
		if (callStartMillis == 0L) {
			callStartMillis = System.currentTimeMillis();
			callTimeView.setVisibility(View.VISIBLE);
			messageHandler.sendEmptyMessage(IqCallStart);
		}
	}

	protected final void refreshContactInfo() {
		// For mode "13" with a known caller number, the screen shows that number, its cached name
		// (or blank) and its cached photo (or the default portrait).
		if ((this.callMode == "13" || this.callMode == "13")
				&& TextUtils.isEmpty(this.callerNumber) == false) {
			phoneNumberView.setText(callerNumber);
			String nameString = APPOnCreateInitCache
					.getContactNameByPhone(callerNumber);
			if (TextUtils.isEmpty(nameString) == false) {
				usernameView.setText(nameString);
			} else {
				usernameView.setText("");
			}
			Bitmap contactPhoto = APPOnCreateInitCache
					.getContactPhotoByPhone(this.callerNumber);
			if (contactPhoto != null) {
				headImage.setBackgroundDrawable(new BitmapDrawable(context
						.getResources(), contactPhoto));
			} else {
				headImage.setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
			}
		}
	}

	@Override
	public void finish() {
		// Every close path, including the early exits in onCreate, reloads the EIM cache first.
		APPOnCreateInitCache.getInstance(context).reloadEimCache();
		super.finish();
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setChildContentView(R.layout.dial_control_activity);
		setDefualtHeadContentView();

		context = getApplicationContext();
		// The screen width becomes the width of the control popup.
		screenWidth = ((WindowManager) context.getSystemService("window"))
				.getDefaultDisplay().getWidth();
		callLogDao = CallLogDao.getInstance(context);
		layoutInflater = LayoutInflater.from(context);
		callConfig = CallConfigHelper.getInstance(context);

		RegistrationInfo registrationInfo = RegistrationHelper
				.getRegistrationInfo(context);
		// Without registration info there is no local account, so the screen is closed.
		if (registrationInfo == null) {
			finish();
		} else {
			AccountStore.setAccount(registrationInfo.getAccount());
			localNumber = AccountStore.getAccount();
			PofficeApp.currentCallNumber = localNumber;
			audioManager = ((AudioManager) getSystemService("audio"));
			// The phone-state listener is registered only when no listener exists yet.
			if (phoneStateListener == null) {
				Log.d("DialControlActivity","MyPhoneStateListener");
				phoneStateListener = new CallStateListener(
						this, context);
				telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager
						.listen(phoneStateListener,
								PhoneStateListener.LISTEN_CALL_STATE);
			}

			// The monitor is given messageHandler so it can post call-state messages.
			this.callStateHandler = new CallStateMonitor(this, messageHandler);
		}
		this.callPrefs = CallPrefs.getInstance(context);
		// A display number of "-1" in prefs means the caller ID is hidden.
		this.isCallerIdHidden = "-1".equals(this.callPrefs.getDisplayNumber());
		titleHelper = new TitleBar(this);
		Intent intent = getIntent();
		selectedContacts = (ArrayList<ContactInfo>) intent
				.getSerializableExtra("selected_contacts");
		isMeetingStatus = intent
				.getBooleanExtra("is_meetings_statu", false);

		if (selectedContacts != null) {
			// Nulls are removed walking from the end, so each removal leaves the indices still to
			// be visited unchanged.
			for (int i = selectedContacts.size() - 1; i > 0; i--) {
				if (selectedContacts.get(i) == null) {
					selectedContacts.remove(i);
				}
			}
		}

		if (selectedContacts == null) {
			finish();
		} else {
			// More than one remaining contact always switches to meeting mode, whatever the intent
			// flag says.
			if (selectedContacts.size() > 1) {
				isMeetingStatus = true;
			}
		}
		callTimeView = (TextView) findViewById(R.id.tv_call_time);
		warningLayout = findViewById(R.id.warning_layout);
		titleView = titleHelper.getTitleView();
		anchorLayout = (RelativeLayout) titleHelper.getTitleLayout();

		this.memberList = (SlideCutListView) findViewById(R.id.lv_meetings_poeple);
		this.memberList.setMemberActionListener(this);

		waitRemindLayout = findViewById(R.id.ll_call_wait_remind);
		waitRemindText = (TextView) findViewById(R.id.tv_call_wait_remind);

		this.popupView = getLayoutInflater().inflate(
				R.layout.dialcontrolpopupwindow, null);
		allMuteText = (TextView) this.popupView
				.findViewById(R.id.tv_allmute);
		allMuteIcon = (ImageView) popupView
				.findViewById(R.id.imageView_allmute);
		addButton = popupView.findViewById(R.id.ll_call_add);
		addButton.setOnClickListener(new AddClickListener(this));

		offlineButton = popupView.findViewById(R.id.ll_call_offline);
		offlineButton.setOnClickListener(new OfflineClickListener(this));

		allMuteButton = popupView.findViewById(R.id.ll_call_allmute);
		allMuteButton.setOnClickListener(new AllMuteClickListener(this));

		numberBroadcastButton = popupView
				.findViewById(R.id.ll_call_numberbroadcast);
		numberBroadcastButton
				.setOnClickListener(new NumberBroadcastClickListener(this));
		recordingButton = popupView.findViewById(R.id.ll_call_recording);
		recordingButton.setOnClickListener(new RecordingClickListener(this));
		// The popup is as wide as the screen, its height wraps its content (-2), and it is
		// focusable.
		morePopup = new PopupWindow(popupView, screenWidth,
				-2, true);
		morePopup.setOutsideTouchable(true);
		morePopup.setOnDismissListener(new PopupDismissListener(this));
		// The empty background lets the popup be dismissed by touches outside it.
		morePopup.setBackgroundDrawable(new BitmapDrawable());

		memberAdapter = new MemberListAdapter(this, context,
				selectedContacts);
		// Meeting mode shows the member list; single mode binds the number, name, portrait and
		// status views used by loadContactDetails.
		if (isMeetingStatus) {
			findViewById(R.id.rl_single_phone).setVisibility(View.GONE);
			findViewById(R.id.rl_meetings_phone).setVisibility(View.VISIBLE);
			waitRemindText.setText("系统正在为您接通呼叫，稍后您的电话将会振铃，请先接听，之后将为您接通参与方");

			findViewById(R.id.ll_layout).setBackgroundResource(R.drawable.draranex_bg_all);

			//将多人通话选中成员集合进行布置
			this.memberList.setAdapter(memberAdapter);
			this.memberList
					.setOnItemClickListener(memberAdapter);
		} else {
			findViewById(R.id.rl_single_phone).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_meetings_phone).setVisibility(View.GONE);
			titleView.setText("单人通话");

			this.phoneNumberView = ((TextView) findViewById(R.id.tv_phonenumber));
			this.usernameView = ((TextView) findViewById(R.id.tv_username));
			this.headImage = ((ImageView) findViewById(R.id.iv_head));
			callStatusView = ((TextView) findViewById(R.id.tv_call_status));
		}

		titleHelper.setLeftButton(null, Integer.valueOf(R.drawable.cc_call_home_ic_xml),
				new TitleIconListener(this));

		findViewById(R.id.rl_on_hook).setOnClickListener(
				new HangUpClickListener(this));

		muteRadio = (RadioButton) findViewById(R.id.rb_mute_right);
		muteRadio.setOnClickListener(new MuteClickListener(this));

		handsFreeRadio = (RadioButton) findViewById(R.id.rb_hands_free_left);
		handsFreeRadio.setOnClickListener(new HandsFreeClickListener(this));

		waitRemindLayout.setOnClickListener(new WaitRemindClickListener(this));
		// Hands-free and mute start disabled.
		handsFreeRadio.setEnabled(false);
		muteRadio.setEnabled(false);

		// Runs only after the views above are bound, because the single-call branch writes to
		// them.
		loadContactDetails();
		// The serviceBound flag stops a second bind and tells onDestroy to unbind.
		if (!serviceBound) {
			context.bindService(new Intent(this, CallService.class),
					callServiceConnection, Context.BIND_AUTO_CREATE);
			Log.d("DialControlActivity","bind");
			serviceBound = true;
		}

		titleHelper.setLeftButton(null,
				Integer.valueOf(R.drawable.control_ic_conterl_title_home_xml),
				new TitleLeftClickListener(this))
				.setRightButton(Integer.valueOf(0), new TitleRightClickListener(this));

		if (isMeetingStatus) {
			titleHelper
					.setTitle("多人通话")
					.setTitleIcon(R.drawable.conference_btn_packup_control_f,
							new MeetingAddClickListener(this));
		}

		// 显示通知
		sendNotificationCommand("show_notification");

		IntentFilter iqFilter = new IntentFilter();
		iqFilter.addAction("action.iq.receiver");
		registerReceiver(iqReceiver, iqFilter);
		// The registration flags let onDestroy unregister only the receivers that were actually
		// registered.
		iqReceiverRegistered = true;

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(this.networkReceiver, filter);
		networkReceiverRegistered = true;

		// The short delay lets onCreate finish before the start message is handled.
		if (!this.isCallerIdHidden || this.isMeetingStatus) {
			messageHandler.sendEmptyMessageDelayed(
					eventStartCall, 100L);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the number that onCreate published for the active call.
		PofficeApp.currentCallNumber = "";
		this.messageHandler.removeMessages(MakeACallTimeout);
		this.messageHandler
				.removeMessages(MakeACallConnected);

		if (this.serviceBound) {
			this.context.unbindService(this.callServiceConnection);
			this.serviceBound = false;
		}
		if (phoneStateListener != null) {
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}
		// Cleared even when it was not registered here, so the next screen creates and registers
		// its own.
		phoneStateListener = null;
		if (this.iqReceiverRegistered) {
			unregisterReceiver(this.iqReceiver);
		}
		if (this.networkReceiverRegistered) {
			// The network receiver is unregistered inside a try, so a failure there is only
			// printed.
			try {
				unregisterReceiver(this.networkReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sendNotificationCommand("remove_notification");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevt) {
		// Back sends the task to the background rather than closing the call screen; every key is
		// reported as handled, so none reaches the default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				moveTaskToBack(true);
				break;
		}

		return true;
	}

	@Override
	protected void onNewIntent(Intent paramIntent) {
		super.onNewIntent(paramIntent);
		if (paramIntent != null) {
			paramIntent.getBooleanExtra("ReloadUI", false);
		}
		// Members added from another screen arrive as "new_add_contacts".
		ArrayList<ContactInfo> addedContactList = (ArrayList<ContactInfo>) paramIntent.getSerializableExtra("new_add_contacts");
		if (addedContactList != null) {
			// Trailing nulls are removed from the end, and every other entry visited is printed.
			for (int i = addedContactList.size() - 1; i > 0; i--) {
				if (addedContactList.get(i) == null) {
					addedContactList.remove(i);
				} else {
					System.out.println("-----"
							+ addedContactList.get(i).toString());
				}
			}
			boolean needAdd = true;
			this.addedNumbers = "";
			Iterator<ContactInfo> it = addedContactList.iterator();
			ContactInfo contactInfo;
			// A null entry ends the method early, so IqAddMeetingMember is not posted.
			while (it.hasNext()) {
				contactInfo = it.next();
				if (contactInfo == null) {
					return;
				}
				needAdd = true;
				// A contact is appended only if no existing member has the same number; a
				// duplicate is skipped but still gets a log row.
				for (ContactInfo oldInfo : selectedContacts) {
					if (oldInfo.getFixPhoneNumber().equals(
							contactInfo.getFixPhoneNumber())) {
						needAdd = false;
					}
				}
				if (needAdd) {
					contactInfo.setStatus(50);
					selectedContacts.add(contactInfo);
					// Holds the number of the most recently appended contact, followed by a comma.
					this.addedNumbers = contactInfo.getFixPhoneNumber() + ",";
				}
				callLogDao.insertCallLog(localNumber,
						contactInfo.getFixPhoneNumber(),
						contactInfo.getStaffNo(), contactInfo.getContactId(),
						contactInfo.getRawId(), this.eventTimeMillis + "",
						2,
						contactInfo.getPhoneNumberType());

			}
			Message localMessage;
			localMessage = new Message();
			// Tells messageHandler that members were added, so the handler can act on the grown
			// selectedContacts.
			localMessage.what = IqAddMeetingMember;
			this.messageHandler.sendMessage(localMessage);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen resets any list row left swiped open.
		showCallControls();
	}
}
