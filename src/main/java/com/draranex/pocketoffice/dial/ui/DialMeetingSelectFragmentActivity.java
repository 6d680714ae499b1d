/*
 * Collects up to nine phone numbers for a conference call, drawing on three fragment lists (recent
 * calls, phone contacts, meeting groups), a keypad-driven search over
 * ContactCallLogManager.contacts, or a number typed on the on-screen keypad. The fragments report
 * picks through the shared handler, which routes them to applySelection or handleBatchChanges and
 * from there to addSelected or removeSelected. Those two methods keep selectedNumbers,
 * selectedViews, selectedCount and the chip buttons in contactsLayout in step, then push the list
 * back to the visible fragment through refreshCurrentFragment. onCreate must call initFragments,
 * readIntentExtras, initPickerViews and initTitleBar in that order. The OK bar either returns the
 * chosen ContactInfo list as a result or opens DialControlActivity.
 */
package com.draranex.pocketoffice.dial.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseFragmentActivity;
import com.draranex.pocketoffice.base.FragmentSwitcher;
import com.draranex.pocketoffice.config.AppSettings;
import com.draranex.pocketoffice.dial.domain.ContactInfo;
import com.draranex.pocketoffice.dial.domain.HighlightInfo;
import com.draranex.pocketoffice.domain.ServiceAddresses;
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.LogHelper;
import com.draranex.pocketoffice.tools.ScreenMetrics;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.contacts.ViewHolders;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;
import com.draranex.pocketoffice.web.CommonWebActivity;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DialMeetingSelectFragmentActivity extends BaseFragmentActivity {

	/**
	 * The activity itself, assigned in onCreate; the fragments, toasts, inflaters and drawable
	 * lookups all use it.
	 */
	private Context activityContext;

	private TitleBarHolder titleBar;
	private TextView titleText;
	private EditText numInput;

	// --------输入界面----------
	private LinearLayout headLayout;

	// 键盘控制
	private LinearLayout dialKeyLayout;

	// 当前添加的列表内容
	private LinearLayout contactsLayout;
	// 列表点进去有删除图标
	private ImageView delContactIcon;
	// 搜索结果列表
	private ListView searchListView;
	/**
	 * Holds the rows for the search list and also acts as that list's item click listener, set up
	 * in initPickerViews.
	 */
	private SearchAdapter searchAdapter;

	private FragmentManager fragmentManager;
	private FragmentSwitcher fragmentSwitcher;
	private FrameLayout contentFrame;
	private RadioButton delRadioButton;

	// 无通话记录
	private ImageView noCallRecordIcon;

	// 顶部导航栏的列表
	private String[] tabTitles = { "最近联系人", "本机联系人", "本地会议组" };

	/**
	 * The first three are the fragments actually shown. currentFragment is only ever a fresh
	 * instance used in instanceof checks, so refreshCurrentFragment knows which of the three to
	 * update.
	 */
	Fragment recentFragment, localContactsFragment, meetingGroupFragment, currentFragment;

	/**
	 * Number of chosen numbers, checked against maxCount. addSelected forces it to match the chip
	 * count in contactsLayout, and the removal paths decrement it.
	 */
	private int selectedCount;

	// 搜索的弹出框
	private PopupWindow popupWindow = null;

	// 发起会议
	private RelativeLayout okLayout;
	// 头部标题栏
	private ImageView titleArrow;
	private TextView countText;
	private TextView okInfoText;
	private RadioButton hideKeyboardButton;
	View popupView;
	private View callLogItem;
	private View callSaveItem;
	private View callUnreceivedItem;

	/* 最大值为9 */
	private final int maxCount = 9;

	int popupWidth;
	private RelativeLayout anchorLayout;

	// 所有选择的联系人集合
	private List<String> selectedNumbers = new ArrayList<String>();

	/**
	 * Maps a space-stripped phone number to its chip Button, whose tag is a ContactInfo. The
	 * LinkedHashMap keeps insertion order, so the list sent by the OK bar follows the order
	 * numbers were added.
	 */
	private Map<String, View> selectedViews = new LinkedHashMap<String, View>();
	/**
	 * Collects chip keys dropped during a group-member merge so they can be removed from
	 * selectedNumbers; it is filled in onActivityResult and readIntentExtras.
	 */
	List<String> selectedPhones = new ArrayList<String>();

	private ImageButton btn0;

	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton btn4;
	private ImageButton btn5;
	private ImageButton btn6;
	private ImageButton btn7;
	private ImageButton btn8;
	private ImageButton btn9;
	private ImageButton btnStar;
	private ImageButton btnPound;

	/**
	 * Refreshed in onResume from the system "DTMF tone when dialing" setting; playDtmfTone stays
	 * silent while it is false.
	 */
	public boolean dtmfToneEnabled;

	/**
	 * Formats a contact's last call time as hours:minutes in search rows.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * msgBatch carries an ArrayList of Bundles in msg.obj. Every other code carries one Bundle
	 * with a "method" string and a "domain" Serializable.
	 */
	public final int msgBatch = 10;// 批量添加或删除的通知

	public final int msgRecent = 0, msgLocal = 1, msgGroup = 2, msgHideKeypad = 4, msgExtra = 5;
	public final int msgNoRecord = 11, msgNoRecordHide = 12;

	/**
	 * Single channel through which the three fragments report selections. Batch messages add or
	 * remove several numbers at once. Single messages pick the matching currentFragment type
	 * first, so the refresh after the change reaches the fragment that sent it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A batch is handled only while the count is within the limit. Otherwise it falls to
			// the else branch, where the bundle check returns early.
			if (selectedCount <= maxCount && msg.what == msgBatch) {
				currentFragment = new LastContactsFragment();
				handleBatchChanges(msg.obj);
			} else if (msg.what == msgNoRecord) {
				// 无通话记录显示
				searchListView.setVisibility(View.GONE);
				noCallRecordIcon.setVisibility(View.VISIBLE);
			} else {
				// msgNoRecordHide hides both views and then carries on into the bundle handling;
				// the switch has no case for it, so nothing more happens.
				if (msg.what == msgNoRecordHide) {
					searchListView.setVisibility(View.GONE);
					noCallRecordIcon.setVisibility(View.GONE);
				}

				// 获取联系人的添加或删除
				Bundle bundle = msg.getData();
				String method = bundle.getString("method");
				Serializable infoObject = bundle.getSerializable("domain");
				// A missing "domain" or a count over nine drops the message. This also applies to
				// msgHideKeypad and code 6, which act only if their bundle carries a non-null
				// "domain".
				if (infoObject == null || selectedCount > maxCount)
					return;

				switch (msg.what) {
				case msgRecent:
					// 点击了最近联系人
					currentFragment = new LastContactsFragment();
					applySelection(method, infoObject);
					break;
				case msgLocal: // 本地列表
					// 点击了自己的联系人
					currentFragment = new LocalContactFragment();
					applySelection(method, infoObject);
					break;
				case msgGroup:
					currentFragment = new LocalGroupFragment();
					applySelection(method, infoObject);
					break;
				case msgHideKeypad:
					hideKeypad(true);
					break;
				case 6:
					finish();
					break;

				default:
					break;
				}
			}
		}

	};

	protected boolean fromDialControl = false;
	private String fromActivity = "";
	private BroadcastReceiver membersReceiver;
	private String buttonName = "";
	private String okButtonText = "发起会议";

	private View numInputLayout;

	/**
	 * Shared click handler for the keypad digits, star, pound, keypad toggle, backspace icon and
	 * the add button. It keeps no state, so each button gets its own instance.
	 */
	private class KeypadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_1:
				insertText(numInput, "1");
				playDtmfTone();
				hideHeader();
				break;
			case R.id.btn_2:
				insertText(numInput, "2");
				playDtmfTone();
				hideHeader();
				break;
			case R.id.btn_3:
				insertText(numInput, "3");
				playDtmfTone();
				hideHeader();
				break;
			case R.id.btn_4:
				insertText(numInput, "4");
				playDtmfTone();
				hideHeader();
				break;
			case R.id.btn_5:
				insertText(numInput, "5");
				playDtmfTone();
				hideHeader();
				break;
			case R.id.btn_6:
				insertText(numInput, "6");
				playDtmfTone();
				hideHeader();
				break;
			case R.id.btn_7:
				insertText(numInput, "7");
				playDtmfTone();
				hideHeader();

				break;
			case R.id.btn_8:
				insertText(numInput, "8");
				playDtmfTone();
				hideHeader();

				break;
			case R.id.btn_9:
				insertText(numInput, "9");
				playDtmfTone();
				hideHeader();

				break;
			case R.id.btn_0:
				insertText(numInput, "0");
				playDtmfTone();

				break;
			case R.id.btn_star:
				insertText(numInput, "*");
				playDtmfTone();
				hideHeader();

				break;
			case R.id.btn_pound:
				insertText(numInput, "#");
				playDtmfTone();
				hideHeader();
				break;
			// Toggles keypad visibility and swaps the toggle's top drawable: the down arrow when
			// hidden, the up arrow when shown.
			case R.id.btn_hide_keyborad:

				// 开启或隐藏拨号键盘
				if (dialKeyLayout.getVisibility() == View.VISIBLE) {
					hideKeyboardButton.setCompoundDrawablesWithIntrinsicBounds(null, activityContext.getResources().getDrawable(R.drawable.cc_under_keypad_down_xml),
							null, null);
					dialKeyLayout.setVisibility(View.GONE);

				} else {
					hideKeyboardButton.setCompoundDrawablesWithIntrinsicBounds(null, activityContext.getResources().getDrawable(R.drawable.cc_under_keypad_up_xml),
							null, null);
					dialKeyLayout.setVisibility(View.VISIBLE);

				}

				break;
			case R.id.iv_del_contact: // 删除输入框光标前的一个字符

				if(!TextUtils.isEmpty(numInput.getText().toString())){
				deleteLastChar(numInput);
				}

				break;

			// Adds the typed number as a chip. It refuses when nine are already chosen or when the
			// exact string is already in selectedNumbers. Clearing the input afterwards fires
			// afterTextChanged, which restores the header and the fragment area.
			case R.id.rb_del:

				String num = numInput.getText().toString();
				if (TextUtils.isEmpty(num)) {
					return;
				}
				if ((selectedCount + 0) >= 9) {
					Toast.makeText(activityContext, "超出上限", Toast.LENGTH_SHORT).show();
					return;
				} else if (selectedNumbers.contains(num)) {
					Toast.makeText(activityContext, "你已经添加了此号码", Toast.LENGTH_LONG).show();
					return;
				}
				addSelected(num);
				numInput.setText("");

				break;
			default:

				Log.d("123test", "点击错误啦啦啦啦啦啦~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				break;
			}
		}

	}

	private int getCursorPosition(EditText numInput2) {
		return numInput2.getSelectionStart();
	}

	/**
	 * Inserts at the cursor rather than appending, so digits typed mid-number land where the
	 * cursor sits. The edit fires afterTextChanged, which runs the search.
	 */
	private void insertText(EditText t, String s) {
		int index = getCursorPosition(t);
		t.getText().insert(index, s);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.select_contact_fragment_layout);
		setDefaultHeadContentView();
		// activityContext must be set before initFragments, because the fragments are built with it.
		activityContext = this;

		WindowManager manager = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
		// The popup menu spans the full screen width. This must be computed before initPickerViews
		// builds the popup.
		popupWidth = manager.getDefaultDisplay().getWidth();

		// initFragments creates searchAdapter and the fragments before anything uses them.
		// readIntentExtras may call addSelected, which refreshes those fragments. initPickerViews reads
		// fromActivity, which readIntentExtras sets.
		initFragments();
		readIntentExtras();
		initPickerViews();
		initTitleBar();
		// initListeners leaves dialKeyLayout GONE, so this click opens the keypad and shows the
		// up-arrow drawable.
		hideKeyboardButton.performClick();

		showMeetingTips();

	}

	/**
	 * Shows the fee dialog once per install, keyed by "show_meeting_tips" in the "data"
	 * preferences. Its button opens the fee page in CommonWebActivity. The flag is written right
	 * after the dialog is shown, so closing it without tapping still suppresses it next time.
	 */
	private void showMeetingTips() {
		SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		if (preferences.getBoolean("show_meeting_tips", true)) {
			DialogUtils.createSingleButtonDialog(activityContext, null, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), CommonWebActivity.class);
					intent.putExtra("url", ServiceAddresses.buildUrl("/eas/meetingBill.html", 3, 1));
					intent.putExtra("titleContent", "资费信息");
					intent.putExtra("timestamp", System.currentTimeMillis());
					intent.putExtra("type", 1);
					startActivity(intent);
				}

			}, null).show();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("show_meeting_tips", false);
			editor.apply();
		}

	}

	/**
	 * Reports the exit action, unregisters the member receiver created by readIntentExtras or
	 * onActivityResult, and releases the tone generator built by playDtmfTone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		StatisticsReporter.getInstance(activityContext).reportAction("16010002");
		if (membersReceiver != null) {
			unregisterReceiver(membersReceiver);
		}
		if (dtmfTone != null) {
			dtmfTone.release();
			dtmfTone = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a change to the system setting takes effect when the user
		// returns to this screen.
		dtmfToneEnabled = (Settings.System.getInt(getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 0) == 1);
	}

	private ToneGenerator dtmfTone;

	/**
	 * Creates the ToneGenerator lazily on the first key press while tones are enabled, then plays
	 * TONE_DTMF_1 for every key. Any failure, such as the generator being unavailable, is only
	 * printed.
	 */
	private void playDtmfTone() {
		try {
			if (dtmfToneEnabled) {
				if (dtmfTone == null) {
					dtmfTone = new ToneGenerator(AudioManager.STREAM_DTMF, AppSettings.Dtmf.TONE_VOLUME);
				}
				dtmfTone.startTone(ToneGenerator.TONE_DTMF_1, AppSettings.Dtmf.TONE_DURATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes selectedNumbers to whichever fragment matches the type of currentFragment and redraws
	 * that fragment's adapter, so its check marks match the chips.
	 */
	private void refreshCurrentFragment() {
		if (currentFragment instanceof LastContactsFragment) {
			((LastContactsFragment) recentFragment).setSelectedNumbers(selectedNumbers);
			((LastContactsFragment) recentFragment).adapter.notifyDataSetChanged();
		}

		if (currentFragment instanceof LocalContactFragment) {
			((LocalContactFragment) localContactsFragment).setSelectedPhones(selectedNumbers);
			((LocalContactFragment) localContactsFragment).contactAdapter.notifyDataSetChanged();
		}

		if (currentFragment instanceof LocalGroupFragment) {
			((LocalGroupFragment) meetingGroupFragment).setCheckedContacts(selectedNumbers);
			((LocalGroupFragment) meetingGroupFragment).groupAdapter.notifyDataSetChanged();
		}
	}

	private void hideHeader() {
		LinearLayout headLayout = this.headLayout;
		this.headLayout.setVisibility(View.GONE);

	}

	private void showHeader() {
		headLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Deletes the character just before the cursor. For example, "1234" with the cursor at 2
	 * becomes "134". Nothing happens on empty text or with the cursor at position 0.
	 */
	private void deleteLastChar(EditText t) {
		String s = t.getText().toString();
		if (TextUtils.isEmpty(s))
			return;
		int index = getCursorPosition(t);
		if (index <= 0)
			return;
		t.getText().delete(index - 1, index);
	}

	/**
	 * Sorts each contact into one bucket by the first thing pref matches: initials (state 0), then
	 * full spelling (state 1), then phone number (state 2). Each match stores its start and pref's
	 * length in the contact's HighlightInfo. Contacts with a last call time go to lastlist
	 * whatever they matched. That list is sorted newest first and placed before the initials,
	 * spelling and number buckets. Within a bucket, order follows the map's iteration order.
	 */
	protected List<ContactInfo> searchContacts(String pref) {
		int totalLen = pref.length();

		List<ContactInfo> allList = new ArrayList<ContactInfo>();
		List<ContactInfo> eFrist = new ArrayList<ContactInfo>();
		List<ContactInfo> eAll = new ArrayList<ContactInfo>();
		List<ContactInfo> phone = new ArrayList<ContactInfo>();

		List<ContactInfo> lastlist = new ArrayList<>();

		// Reads the shared static contact map; when it is null the search returns an empty list.
		contactMap = ContactCallLogManager.contacts;
		if (ContactCallLogManager.contacts == null) {
			allList = new ArrayList<>();
		} else {
			Iterator<String> key = contactMap.keySet().iterator();
			ContactInfo contactInfo;
			while (key.hasNext()) {
				contactInfo = contactMap.get(key.next());
				Log.d(this.getClass().getSimpleName(), contactInfo.toString());

				if (contactInfo.getE_name_first().contains(pref)) {
					HighlightInfo hlInfo = new HighlightInfo();
					int higStart = contactInfo.getE_name_first().indexOf(pref);
					hlInfo.setState(0);
					hlInfo.setStart(higStart);
					hlInfo.setTotalLength(totalLen);

					contactInfo.setHlInfo(hlInfo);
					
					// 有最近通话时间的归入最近列表
					if (!TextUtils.isEmpty(contactInfo.getLast_time())) {
						lastlist.add(contactInfo);
					} else {
						eFrist.add(contactInfo);
					}
				} else if (contactInfo.getE_name_all().contains(pref)) {
					HighlightInfo hlInfo = new HighlightInfo();
					int higStart = contactInfo.getE_name_all().indexOf(pref);
					hlInfo.setStart(higStart);
					hlInfo.setState(1);
					hlInfo.setTotalLength(totalLen);

					contactInfo.setHlInfo(hlInfo);
					// 有最近通话时间的归入最近列表
					if (!TextUtils.isEmpty(contactInfo.getLast_time())) {
						lastlist.add(contactInfo);
					} else {

						eAll.add(contactInfo);
					}

				}

				else if (contactInfo.getPhoneNumber().contains(pref)) {
					HighlightInfo hlInfo = new HighlightInfo();
					hlInfo.setStart(contactInfo.getPhoneNumber().indexOf(pref));
					hlInfo.setState(2);
					hlInfo.setTotalLength(totalLen);
					contactInfo.setHlInfo(hlInfo);
					// 有最近通话时间的归入最近列表
					if (!TextUtils.isEmpty(contactInfo.getLast_time())) {
						lastlist.add(contactInfo);
					} else {

						phone.add(contactInfo);
					}

				}

			}

			// 如果有通话记录存在时间时，重新排序
			if (lastlist.size() > 0) {
				// Only lastlist is sorted, because only its entries are known to carry a non-empty
				// last_time.
				sortByLastTime(lastlist);
			}
			allList.addAll(lastlist);// 先加入最近通话记录

			allList.addAll(eFrist);
			allList.addAll(eAll);
			allList.addAll(phone);
		}
		return allList;
	}

	/**
	 * Swap sort into descending last_time, with last_time parsed as a long; it runs in O(n²) time.
	 * For example, [100, 300, 200]: i=0 swaps 100 and 300 to give [300, 100, 200]; i=1 swaps 100
	 * and 200 to give [300, 200, 100]. A non-numeric value throws NumberFormatException.
	 */
	private void sortByLastTime(List<ContactInfo> lastlist) {

		for (int i = 0; i < lastlist.size(); i++) {
			for (int j = i + 1; j < lastlist.size(); j++) {

				if ((Long.parseLong(lastlist.get(i).getLast_time()) < Long.parseLong(lastlist.get(j).getLast_time()))) {
					ContactInfo index = lastlist.get(i);
					ContactInfo next = lastlist.get(j);
					lastlist.set(i, next);
					lastlist.set(j, index);
				}
			}
		}

	}

	/**
	 * 拆分搜索内容，按照英文单词、汉字和符号拆分，符号也单独保留
	 * 
	 * @param inputs
	 * @param set
	 */
	private void splitTokensKeepSymbols(String inputs, ArrayList<String> set) {
		// Runs of ASCII letters and digits become one token, each Chinese character becomes a
		// token, and every other character becomes a token of its own. For example, "Tom 张三" gives
		// ["Tom", " ", "张", "三"]. isAppendTheChar marks that b holds an unfinished run, which is
		// flushed before any non-run token.
		StringBuilder b = new StringBuilder();
		boolean isAppendTheChar = false;
		for (int index = 0; index < inputs.length(); index++) {

			if (("" + inputs.charAt(index)).matches("[0-9a-zA-Z]")) {

				isAppendTheChar = true;

				b.append(inputs.charAt(index));
				continue;
			} else if (("" + inputs.charAt(index)).matches("[\u4E00-\u9FA5]")) {// 匹配中文字符

				if (isAppendTheChar) {
					set.add(b.toString());
				}
				b = new StringBuilder();
				isAppendTheChar = false;

				set.add("" + inputs.charAt(index));
				continue;
			} else {
				if (isAppendTheChar) {
					set.add(b.toString());
				}
				b = new StringBuilder();
				isAppendTheChar = false;
				
				set.add("" + inputs.charAt(index));
				continue;
			}
		}

		// Flushes a letter or digit run that reaches the end of the input.
		if (b.length() > 0)
			set.add(b.toString());

	}

	/**
	 * 按照英文单词和汉字拆分，丢弃符号
	 */
	private void splitTokens(String inputs, ArrayList<String> set) {

		// Same tokenizing as splitTokensKeepSymbols, but every other character is dropped. For
		// example, "Tom 张三" gives ["Tom", "张", "三"]. The token count must line up with the
		// per-character spelling lengths used in bindHighlightItem.
		StringBuilder b = new StringBuilder();
		boolean isAppendTheChar = false;
		for (int index = 0; index < inputs.length(); index++) {
			if (("" + inputs.charAt(index)).matches("[0-9a-zA-Z]")) {

				isAppendTheChar = true;
				b.append(inputs.charAt(index));
				continue;
			} else if (("" + inputs.charAt(index)).matches("[\u4E00-\u9FA5]")) {// 匹配中文字符

				if (isAppendTheChar) {
					set.add(b.toString());
				}
				b = new StringBuilder();
				isAppendTheChar = false;

				set.add("" + inputs.charAt(index));
				continue;
			} else {
				if (isAppendTheChar) {
					set.add(b.toString());
				}
				b = new StringBuilder();
				isAppendTheChar = false;
			}
		}

		if (b.length() > 0)
			set.add(b.toString());

	}

	/**
	 * For non-empty text, it shows matches in the search list and hides the fragment area. For
	 * empty text, it clears the list, shows the fragment area again and refreshes the fragment's
	 * check marks.
	 */
	private void showSearchResults(String text) {
		if (!TextUtils.isEmpty(text)) {
			List<Object> results = new ArrayList<Object>();
			List<ContactInfo> matched = searchContacts(text);
			if (matched.size() > 0) {
				results.addAll(matched);
			}

			// 搜索结果中没有完全相同的号码时，把输入的号码放在第一项
			boolean hasSameNumber = false;
			for (Object item : results) {
				if (!(item instanceof ContactInfo)) {
					continue;
				}
				if (TextUtils.equals(((ContactInfo) item).getPhoneNumber(), text)) {
					hasSameNumber = true;
					break;
				}
			}
			ContactInfo inputInfo = new ContactInfo("-1", "-1", text, text, "", -1);
			if (!hasSameNumber) {
				results.add(0, inputInfo);
			}

			if (results.size() > 0) {
				searchAdapter.setItems(results);
				searchAdapter.notifyDataSetChanged();
				searchListView.setVisibility(View.VISIBLE);
				contentFrame.setVisibility(View.GONE);
				return;
			}
			searchListView.setVisibility(View.GONE);
			return;
		}
		searchAdapter.setItems(new ArrayList<Object>());
		searchAdapter.notifyDataSetChanged();
		searchListView.setVisibility(View.GONE);
		contentFrame.setVisibility(View.VISIBLE);
		refreshCurrentFragment();
	}

	/**
	 * All three fragments share activityContext and the handler, so activityContext must already
	 * be set. The recent-calls list is shown first and gets the selection before it is attached.
	 */
	private void initFragments() {
		searchAdapter = new SearchAdapter();
		fragmentManager = getSupportFragmentManager();
		fragmentSwitcher = new FragmentSwitcher(fragmentManager);
		recentFragment = new LastContactsFragment(activityContext, handler);
		localContactsFragment = new LocalContactFragment(activityContext, handler);
		meetingGroupFragment = new LocalGroupFragment(activityContext, handler);
		currentFragment = new LastContactsFragment();
		((LastContactsFragment) recentFragment).setSelectedNumbers(selectedNumbers);
		fragmentSwitcher.replaceFragment(R.id.fr_content, recentFragment);
	}

	/**
	 * Binds the views and builds the popup, which needs popupWidth and the title bar header as its
	 * anchor. It also stops the soft keyboard from opening, so digits reach numInput only through
	 * the on-screen keypad.
	 */
	private void initPickerViews() {
		titleBar = new TitleBarHolder(this);
		contentFrame = (FrameLayout) findViewById(R.id.fr_content);
		noCallRecordIcon = (ImageView) findViewById(R.id.iv_none_call_record);
		contactsLayout = (LinearLayout) findViewById(R.id.ll_contacts_list);
		dialKeyLayout = (LinearLayout) findViewById(R.id.layout_dialkey);
		anchorLayout = (RelativeLayout) titleBar.getHeaderLayout();
		initPopupMenu();
		okLayout = (RelativeLayout) findViewById(R.id.rl_ok);
		headLayout = (LinearLayout) findViewById(R.id.ll_head);
		searchListView = (ListView) findViewById(R.id.lv_search);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(searchAdapter);

		hideKeyboardButton = (RadioButton) findViewById(R.id.btn_hide_keyborad);
		titleText = titleBar.getTitleView();
		countText = (TextView) findViewById(R.id.tv_meetting_amount);
		numInput = (EditText) findViewById(R.id.tv_num);

		// On API 10 and below the input type is set to TYPE_NULL. Newer versions hide the soft
		// keyboard in the window and call setShowSoftInputOnFocus(false), or
		// setSoftInputShownOnFocus below API 17, through reflection. Reflection failures are only
		// printed.
		if (Build.VERSION.SDK_INT <= 10) {
			numInput.setInputType(InputType.TYPE_NULL);
		} else {
			Window window = getWindow();
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Method setShowInputMethod = null;

				if (Build.VERSION.SDK_INT > 16) {// 4.2
					setShowInputMethod = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
				} else {
					setShowInputMethod = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
				}
				setShowInputMethod.setAccessible(true);
				setShowInputMethod.invoke(numInput, false);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initListeners();
	}

	private void initListeners() {
		dialKeyLayout.setVisibility(View.GONE);

		/* 屏蔽触摸传递给Fragment */
		dialKeyLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Any drag on the search results collapses the keypad. Returning false lets the list still
		// scroll.
		searchListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {// 有拖动事件就隐藏键盘
					hideKeypad(true);
				}
				return false;
			}
		});
		// 发起会议点击按钮
		okLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsReporter.getInstance(activityContext).reportAction("16010001");
				ArrayList<ContactInfo> list = new ArrayList<>();
				for (String key : selectedViews.keySet()) {
					Button button = (Button) selectedViews.get(key);
					Object domin = button.getTag();
					list.add((ContactInfo) domin);

				}
				if (list.size() > 0) {
					Intent intent = new Intent();
					if (fromActivity.equals("contactsGroupActivity") || fromActivity.equals("contactDiscussActivity")
							|| fromActivity.equals("groupProfileActivity")) {

						intent.putExtra("selected_contacts", list);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						intent.setClass(activityContext, DialControlActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (fromDialControl) // 来自会议界面的发起按钮
							intent.putExtra("new_add_contacts", list);
						else
							intent.putExtra("selected_contacts", list);
						intent.putExtra("is_meetings_statu", list.size() > 1);
						startActivity(intent);
					}
				} else {
					Toast.makeText(activityContext, "请选择联系人", Toast.LENGTH_SHORT).show();
				}

			}
		});
		// 发起会议部分
		titleText = titleBar.getTitleView();

		okInfoText = (TextView) findViewById(R.id.tv_ok_info);
		delContactIcon = (ImageView) findViewById(R.id.iv_del_contact);
		okInfoText.setText(okButtonText);
		// Callers that add members to an existing set get the "确认添加" label and no call icon; every
		// other caller gets "发起会议" and the icon.
		if (!fromActivity.equals("contactsGroupActivity") && !fromActivity.equals("groupProfileActivity")
				&& !fromActivity.equals("dialControlActivity") && !fromActivity.equals("contactDiscussActivity")) {
			findViewById(R.id.iv_call_logo).setVisibility(View.VISIBLE);
			okInfoText.setText("发起会议");

		} else {
			findViewById(R.id.iv_call_logo).setVisibility(View.GONE);
			okInfoText.setText("确认添加");
		}
		numInputLayout = findViewById(R.id.rl_num_input);
		numInputLayout.setVisibility(View.GONE);
		btn1 = (ImageButton) findViewById(R.id.btn_1);
		btn2 = (ImageButton) findViewById(R.id.btn_2);
		btn3 = (ImageButton) findViewById(R.id.btn_3);
		btn4 = (ImageButton) findViewById(R.id.btn_4);
		btn5 = (ImageButton) findViewById(R.id.btn_5);
		btn6 = (ImageButton) findViewById(R.id.btn_6);
		btn7 = (ImageButton) findViewById(R.id.btn_7);
		btn8 = (ImageButton) findViewById(R.id.btn_8);
		btn9 = (ImageButton) findViewById(R.id.btn_9);
		btn0 = (ImageButton) findViewById(R.id.btn_0);
		btnStar = (ImageButton) findViewById(R.id.btn_star);
		btnPound = (ImageButton) findViewById(R.id.btn_pound);
		delRadioButton = (RadioButton) findViewById(R.id.rb_del);

		btn1.setOnClickListener(new KeypadClickListener());
		btn2.setOnClickListener(new KeypadClickListener());
		btn3.setOnClickListener(new KeypadClickListener());
		btn4.setOnClickListener(new KeypadClickListener());
		btn5.setOnClickListener(new KeypadClickListener());
		btn6.setOnClickListener(new KeypadClickListener());
		btn7.setOnClickListener(new KeypadClickListener());
		btn8.setOnClickListener(new KeypadClickListener());
		btn9.setOnClickListener(new KeypadClickListener());
		btn0.setOnClickListener(new KeypadClickListener());
		delRadioButton.setOnClickListener(new KeypadClickListener());

		btnStar.setOnClickListener(new KeypadClickListener());
		btnPound.setOnClickListener(new KeypadClickListener());
		hideKeyboardButton.setOnClickListener(new KeypadClickListener());
		delContactIcon.setOnClickListener(new KeypadClickListener());
		// A long press on the backspace icon clears the whole input.
		delContactIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!TextUtils.isEmpty(numInput.getText().toString())) {
					numInput.setText("");
				}
				return false;
			}
		});
		// A long press on 0 inserts "+" at the cursor.
		btn0.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				insertText(numInput, "+");
				return false;

			}
		});
		// Drives every reaction to typing. Empty text brings the header back and hides the input
		// row and backspace icon. Non-empty text is first checked as a LogHelper control command,
		// then searched.
		numInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();

				if (TextUtils.isEmpty(text)) {
					showHeader();
					numInputLayout.setVisibility(View.GONE);
					delContactIcon.setVisibility(View.GONE);

				} else {

					numInputLayout.setVisibility(View.VISIBLE);
					delContactIcon.setVisibility(View.VISIBLE);
					final LogHelper helper = LogHelper.getInstance(activityContext);
					LogHelper.LOG_CONTROL parseControlCommand = helper.parseControlCommand(text);
					// A recognized control command is consumed: the field is cleared, which
					// re-enters afterTextChanged with empty text. A QUERY command also shows the
					// current log switch state in a dialog. Returning here skips the search.
					if (parseControlCommand != LogHelper.LOG_CONTROL.ERR) {

						Toast.makeText(activityContext, "log 控制命令执行成功", Toast.LENGTH_LONG).show();
						s.clear();
						showHeader();
						numInputLayout.setVisibility(View.GONE);
						delContactIcon.setVisibility(View.GONE);

						if (parseControlCommand == LogHelper.LOG_CONTROL.QUERY) {
							DialogUtils.DialogCallback callback = new DialogUtils.DialogCallback() {

								@Override
								public boolean onOkClick(View v) {
									return true;
								}

								@Override
								public boolean onNeutralClick(View dontShowBtn) {
									return false;
								}

								@Override
								public boolean onCancelClick(View v) {
									return false;
								}

								@Override
								public void onInitDialog(Dialog dlg, ViewGroup layout) {

								}
							};

							DialogUtils.createTextDialog(DialMeetingSelectFragmentActivity.this, callback, "提示",
									helper.getLogSwitchStatus()).show();
						}

						return;

					}
				}

				// Non-empty text enables the add button and shows search results. Empty text
				// disables the button and shows the fragment area again.
				if (!TextUtils.isEmpty(text)) {
					// 触发此事件，然后出搜索界面
					delRadioButton.setEnabled(true);
					showSearchResults(text);
				} else {
					delRadioButton.setEnabled(false);
					searchListView.setVisibility(View.GONE);
					contentFrame.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	/**
	 * The back button finishes the activity. Tapping the title switches the arrow and opens the
	 * list popup. The "会议组" link opens ContactsGroupActivity and closes this screen; it is hidden
	 * when the caller passed buttonName "创建会议组".
	 */
	private void initTitleBar() {

		titleArrow = titleBar.getPresenceImage();

		titleBar.setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}).setPresenceImage(null).setTitle("最近联系人").setTitleInfoText(0, "会议组", groupClickListener).setContactNameClick(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titleArrow != null) {
					titleArrow.setBackgroundResource(R.drawable.calllog_ic_state_down_arrows_s);
				}
				showPopupMenu(); // 显示下拉菜单
			}
		});

		if (buttonName != null && buttonName.equals("创建会议组")) {
			titleBar.setTitleInfoVisibility(View.GONE);
		} else {
			titleBar.setTitleInfoVisibility(View.VISIBLE);
		}

	}

	private void startActivityAndFinish(Class<?> tar) {
		startActivity(new Intent(activityContext, tar));
		finish();
	}

	View.OnClickListener groupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivityAndFinish(ContactsGroupActivity.class);
		}
	};

	/**
	 * Rows are Objects: ContactInfo items get the name, number, check box and last-call time. Any
	 * other item only controls the "员工通讯录" section title.
	 */
	private class SearchAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {

		public List<Object> items = new ArrayList<Object>();

		/**
		 * Copies into the adapter's own list, so the caller's list is not kept.
		 */
		public void setItems(List<Object> items) {
			this.items.clear();
			this.items.addAll(items);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolders.InfoHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolders.InfoHolder();
				convertView = LayoutInflater.from(activityContext).inflate(R.layout.meeting_select_search_item, null);
				holder.relationText = (TextView) convertView.findViewById(R.id.tv_relation);
				holder.locationText = (TextView) convertView.findViewById(R.id.phone_location);
				holder.nameText = (TextView) convertView.findViewById(R.id.phone_name);
				holder.numberText = (TextView) convertView.findViewById(R.id.phone_num);
				holder.allNameText = (TextView) convertView.findViewById(R.id.all_name);
				holder.lastTimeText = (TextView) convertView.findViewById(R.id.im_last_time);
				holder.flagStateImage = (ImageView) convertView.findViewById(R.id.iv_flag_state);
				holder.callLogNumText = (TextView) convertView.findViewById(R.id.tv_calllog_num);
				holder.moreIconLayout = convertView.findViewById(R.id.ll_icon_more);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_list_item);
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolders.InfoHolder) convertView.getTag();
			}

			final Object beforeInfo, object, nextInfo;

			// Only the first row shows the "本地通迅录" section title; later rows hide it unless the
			// non-ContactInfo branch below turns it back on.
			if (position > 0) {
				beforeInfo = items.get(position - 1);
				holder.titleText.setVisibility(View.GONE);
			} else {
				holder.titleText.setVisibility(View.VISIBLE);
				holder.titleText.setText("本地通迅录");

				beforeInfo = null;
			}

			if (position < getCount() - 1) {
				nextInfo = items.get(position + 1);
			} else {
				nextInfo = null;
			}

			object = items.get(position);

			if (object instanceof ContactInfo) {

				final ContactInfo info = (ContactInfo) object;

				holder.relationText.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(info.getStaffNo())) {
					holder.relationText.setText("【同事】");
					holder.relationText.setVisibility(View.VISIBLE);
				}
				holder.checkBox.setVisibility(View.VISIBLE);

				// The check box is driven by isNumberSelected, so after any notifyDataSetChanged
				// it reflects the chips, not earlier taps.
				if (isNumberSelected(info.getPhoneNumber())) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
				
				HighlightInfo hlInfo = info.getHlInfo();
				if (hlInfo != null) {
					bindHighlightItem(hlInfo, info.getDisplayName(), info.getPhoneNumber(), holder, info.getSingle_name_length());
				} else {
					holder.nameText.setText(info.getDisplayName());
					holder.numberText.setText(info.getPhoneNumber());
				}

				// last_time is parsed as epoch milliseconds and shown as HH:mm. INVISIBLE, rather
				// than GONE, keeps the row layout steady when there is no time.
				if (!TextUtils.isEmpty(info.getLast_time())) {
					holder.lastTimeText.setText(timeFormat.format(new Date(Long.parseLong(info.getLast_time()))));
					holder.lastTimeText.setVisibility(View.VISIBLE);
				} else {
					holder.lastTimeText.setVisibility(View.INVISIBLE);
				}

			} else {
				if (beforeInfo instanceof ContactInfo || position == 0) {
					holder.titleText.setVisibility(View.VISIBLE);
					holder.titleText.setText("员工通讯录");
				} else {
					holder.titleText.setVisibility(View.GONE);
				}
			}

			return convertView;

		}

		/**
		 * Flips the tapped row's check box and adds or removes its item. At the limit the add is
		 * refused with a toast. notifyDataSetChanged then rebinds the row from isNumberSelected,
		 * so the check box turns back off.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ViewHolders.InfoHolder tag = (ViewHolders.InfoHolder) view.getTag();

			boolean newValue = !tag.checkBox.isChecked();
			tag.checkBox.setChecked(newValue);
			if (newValue) {
				if (selectedCount == maxCount) {
					Toast.makeText(activityContext, "选择人数已超过上限", Toast.LENGTH_SHORT).show();
				} else {
					applySelection("add", getItem(position));
				}
				notifyDataSetChanged();
			} else {
				applySelection("remove", getItem(position));
				notifyDataSetChanged();
			}

		}
	}

	/**
	 * Colours the matched part of a search row blue and the rest black, according to the
	 * HighlightInfo state from searchContacts: 0 is initials, 1 is full spelling, 2 is phone
	 * number. start and totalLength are positions in the string that matched. tokenLens holds the
	 * spelling length of each token in the name.
	 */
	private void bindHighlightItem(HighlightInfo info, String keyword,String number, ViewHolders.InfoHolder holder, int[] tokenLens) {
		if (info.getState() == 0) {
			// 匹配首字母，匹配成功第几个，此第几个的中文包括符号 空格 什么的
			holder.nameText.setText(null);

			ArrayList<String> names = new ArrayList<>();
			splitTokensKeepSymbols(keyword, names);
			// len counts symbol tokens seen so far, so i - len is the index among letter-run and
			// Chinese tokens, the same positions the initials string uses. For example, "张 三丰"
			// gives ["张", " ", "三", "丰"]; with start 1 and length 2, "张" is black and "三" and "丰"
			// are blue.
			int len = 0;
			for (int i = 0; i < names.size(); i++) {
				String charAt = names.get(i);
				// 符号直接追加
				if (charAt.matches("[^\\u4E00-\\u9FA5a-zA-Z0-9]")) {

					len++;
					holder.nameText.append(charAt);
					continue;

				} else {
					SpannableString sPName = new SpannableString("" + names.get(i));
					// For a highlighted token only its first character is coloured; an
					// unhighlighted token is coloured across its whole length.
					if ((i - len) >= info.getStart() && (i - len) <= (info.getStart() + info.getTotalLength() - 1)) {

						try {
							ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.rgb(72, 145, 243));
							sPName.setSpan(foregroundSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							holder.nameText.append(sPName);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
						sPName.setSpan(foregroundSpan, 0, names.get(i).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						holder.nameText.append(sPName);
					}
				}
			}
			
			holder.numberText.setText(number);
			
		} else if (info.getState() == 1) {
			// 匹配全字母，匹配成功第几个，此第几个的中文包括符号 空格 什么的
			holder.nameText.setText("");
			ArrayList<String> arrayList = new ArrayList<>();
			
			splitTokens(keyword, arrayList);//拆分结果整体比较，否则位置错开
			
			// 拆分数量与每个汉字的拼音长度数组一致时才逐字高亮
			if (arrayList.size() == tokenLens.length) {
				List<Integer> multiples = new ArrayList<>();
				// Keeps the spelling lengths of Chinese tokens only, indexed by nameLen in the
				// loop below; letters and digits advance len by one each instead.
				for (int j = 0; j < arrayList.size(); j++) {
					if (arrayList.get(j).matches("[\\u4E00-\\u9FA5]")) {
						multiples.add(tokenLens[j]);
					}
				}

				int start = info.getStart();
				int end = info.getStart() + info.getTotalLength() - 1;

				int len = 0, nameLen = 0;

				for (int j = 0; j < keyword.length(); j++) {

					String name = "" + keyword.charAt(j);
					// 符号直接追加
					if (name.matches("[^\\u4E00-\\u9FA5a-zA-Z0-9]")) {
						holder.nameText.append(name);
						continue;
					} else if (name.matches("[\\u4E00-\\u9FA5]")) {
						SpannableString sp = new SpannableString(name);
						int multiple = multiples.get(nameLen);
						// A Chinese character is blue when its spelling start lies inside the
						// match, or its spelling covers the match start. For example, with lengths
						// [5, 3] and a match at start 3 with length 3 (end 5): the first character
						// at len 0 covers position 3, so it is blue; len becomes 5, which is
						// inside 3..5, so the second is blue too.
						if ((len >= start && len <= end) || ((len <= start) && ((len + multiple - 1) >= start))) {
							try {
								ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.rgb(72, 145, 243));
								sp.setSpan(foregroundSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
								holder.nameText.append(sp);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
							sp.setSpan(foregroundSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							holder.nameText.append(sp);
						}

						nameLen++;
						len += multiple;
					} else if (name.matches("[a-zA-Z0-9]")) {
						SpannableString sp = new SpannableString(name);
						if (len >= start && len <= end) {

							try {
								ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.rgb(72, 145, 243));
								sp.setSpan(foregroundSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
								holder.nameText.append(sp);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
							sp.setSpan(foregroundSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							holder.nameText.append(sp);
						}
						len++;

					}
				}
			} else {
				holder.nameText.append(keyword);
			}
			
			holder.numberText.setText(number);

		} else if (info.getState() == 2) {
			// Blues the matched digits. An out-of-range span throws, which is printed, and the
			// number is then shown uncoloured. The name is shown plain in this state.
			SpannableString s = new SpannableString(number);
			try {

				ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.rgb(72, 145, 243));
				s.setSpan(foregroundSpan, info.getStart(), info.getStart() + info.getTotalLength(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.nameText.setText(keyword);
			holder.numberText.setText(s);
		}

	}

	Map<String, ContactInfo> contactMap;

	/**
	 * Applies a batch of "add" and "remove" bundles in order. Adds stop at the first one that
	 * meets a full list of nine, with a toast and a fragment refresh. Removes always run.
	 * Afterwards, any typed text is cleared and the keypad reopened, so the list area comes back.
	 */
	public void handleBatchChanges(Object list) {
		if (list != null) {
			ArrayList<Bundle> bundleList = (ArrayList<Bundle>) list;
			for (Bundle bundle : bundleList) {
				String c = bundle.getString("method");
				Serializable infoObject = bundle.getSerializable("domain");
				if (TextUtils.equals(c, "add")) {

					if (selectedCount == 9) {
						Toast.makeText(activityContext, "选择人数已超过上限", Toast.LENGTH_SHORT).show();
						refreshCurrentFragment();
						break;
					}

					addSelected(infoObject);

				} else if (TextUtils.equals(c, "remove")) {
					removeSelected(infoObject);
				}
			}

			Editable text = numInput.getText();
			if (!TextUtils.isEmpty(text.toString())) {
				numInput.setText("");
				hideKeyboardButton.setCompoundDrawablesWithIntrinsicBounds(null, activityContext.getResources().getDrawable(R.drawable.cc_under_keypad_up_xml), null,
						null);
				dialKeyLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Adds one chip and its key. selectedCount is then forced to the layout's child count minus
	 * one, taken before the new chip is inserted; any drift is corrected there. The count label
	 * shows "n/9". Reaching nine tells the fragments the limit is hit. This method does not check
	 * for duplicates.
	 */
	private void addSelected(Object obj) {
		selectedCount++;
		if (selectedCount != contactsLayout.getChildCount() - 1) { // 防止错误数字
			selectedCount = contactsLayout.getChildCount() - 1;
			countText.setText((contactsLayout.getChildCount() - 1) + "/9");
		} else {
			countText.setText(selectedCount + "/9");
		}
		if (selectedCount == 9) {
			setFragmentsLimitReached(true);
		}
		String key = null;
		String textString = null;
		if (obj instanceof ContactInfo) {
			ContactInfo contactInfo = (ContactInfo) obj;
			key = contactInfo.getPhoneNumber().replace(" ", "");
			textString = contactInfo.getDisplayName().replace(" ", "");
		}
		if (obj instanceof String) {
			key = ((String) obj).replaceAll(" ", "");
			textString = ((String) obj).replaceAll(" ", "");
		}
		// 确认添加点击后传递的集合
		selectedNumbers.add(key);
		System.out.println("check_list_contacts size " + selectedNumbers.size());

		Button btn = new Button(activityContext);

		btn.setText(textString);
		if (obj instanceof String) {
			final ContactInfo con = new ContactInfo("-1", "-1", textString, key, "", -1);
			btn.setTag(con);
		} else {
			btn.setTag(obj);
		}

		btn.setBackgroundResource(R.drawable.btn_select_contact);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		layoutParams.setMargins(5, 0, 5, 0);
		btn.setLayoutParams(layoutParams);
		btn.setPadding(5, 0, 5, 0);
		btn.setHeight(ScreenMetrics.dpToPx(26));
		btn.setTextColor(getResources().getColor(R.color.white));
		refreshCurrentFragment();

		final String selectedKey = key;
		// Tapping a chip removes it from the layout, the map and the list, and decrements the
		// count. It then sends "android.intent.action.MAIN2" with the number, clears any typed
		// text, and refreshes the fragment and search rows with the limit flag cleared.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				contactsLayout.removeView(view);
				selectedViews.remove(selectedKey);
				selectedNumbers.remove(selectedKey);

				selectedCount--;
				countText.setText(selectedCount + "/9");

				// 发送广播
				Intent intent = new Intent("android.intent.action.MAIN2");
				intent.putExtra("number", selectedKey);

				sendBroadcast(intent);

				Editable editable = numInput.getText();
				if (!TextUtils.isEmpty(editable.toString())) {
					numInput.setText("");
					hideKeyboardButton.setCompoundDrawablesWithIntrinsicBounds(null, activityContext.getResources().getDrawable(R.drawable.cc_under_keypad_up_xml),
							null, null);
					dialKeyLayout.setVisibility(View.VISIBLE);
				}

				refreshCurrentFragment();
				setFragmentsLimitReached(false);
				searchAdapter.notifyDataSetChanged();

			}
		});

		// Inserted at index 2, after the two leading children of contactsLayout, so the newest
		// chip appears first. This requires at least two children to be present already.
		contactsLayout.addView(btn, 2);
		selectedViews.put(key, btn);

	}

	/**
	 * Passes the limit flag on to the recent-calls and local-contacts fragments.
	 */
	private void setFragmentsLimitReached(boolean b) {
		((LastContactsFragment) recentFragment).setLimitReached(b);
		((LocalContactFragment) localContactsFragment).setSelectionFull(b);
		((LastContactsFragment) recentFragment).setLimitReached(b);

	}

	/**
	 * Removes every chip whose key contains, or is contained in, the number of obj. For example,
	 * removing "13800001111" also drops a chip keyed "+8613800001111". obj must be a ContactInfo;
	 * otherwise key stays null and the contains calls throw.
	 */
	private void removeSelected(Object obj) {
		setFragmentsLimitReached(false);
		selectedCount--;
		countText.setText(selectedCount + "/9");
		if (selectedCount == 9) {
			setFragmentsLimitReached(true);
		}
		String key = null;
		if (obj instanceof ContactInfo) {
			ContactInfo contactInfo = (ContactInfo) obj;
			key = contactInfo.getPhoneNumber().replace(" ", "");
		}

		setFragmentsLimitReached(false);

		Iterator<String> iterator = selectedViews.keySet().iterator();
		while (iterator.hasNext()) {
			String next = iterator.next();
			boolean addMatch = next.contains(key);
			if (key.contains(next) | addMatch) {

				contactsLayout.removeView(selectedViews.get(next));
				contactsLayout.removeView(selectedViews.get(key));

				selectedNumbers.remove(key);
				selectedNumbers.remove(next);
				// Removing through the iterator lets the map shrink while it is being walked,
				// without a ConcurrentModificationException.
				iterator.remove();

			}
		}
		refreshCurrentFragment();
		searchAdapter.notifyDataSetChanged();

		// 发送广播
		Intent intent = new Intent("android.intent.action.MAIN2");
		intent.putExtra("number", key);

		sendBroadcast(intent);

	}

	/**
	 * "add" adds and any other method removes. Afterwards, typed text is cleared and the keypad
	 * reopened, as in handleBatchChanges.
	 */
	public void applySelection(String method, Object obj) {
		if (TextUtils.equals(method, "add")) {
			addSelected(obj);
		} else {
			removeSelected(obj);
		}

		Editable text = numInput.getText();
		if (!TextUtils.isEmpty(text.toString())) {
			numInput.setText("");
			hideKeyboardButton.setCompoundDrawablesWithIntrinsicBounds(null, activityContext.getResources().getDrawable(R.drawable.cc_under_keypad_up_xml), null,
					null);
			dialKeyLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Drops the list popup just below the title bar header, 3 pixels higher.
	 */
	public void showPopupMenu() {
		popupWindow.showAsDropDown(anchorLayout, 0, -3);
	}

	/**
	 * Each of the three popup items sets the title, marks the matching fragment type, passes it
	 * the current selection, replaces the content frame, hides the search list and closes the
	 * popup.
	 */
	private void initPopupMenu() {
		popupView = getLayoutInflater().inflate(R.layout.testpopupwindow, null); // 获取布局视图

		callLogItem = popupView.findViewById(R.id.ll_call_log);
		callLogItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleText.setText(tabTitles[0]);
				currentFragment = new LastContactsFragment();
				((LastContactsFragment) recentFragment).setSelectedNumbers(selectedNumbers);
				fragmentSwitcher.replaceFragment(R.id.fr_content, recentFragment);
				searchListView.setVisibility(View.GONE);
				dismissPopupMenu();
			}
		});
		callSaveItem = popupView.findViewById(R.id.ll_call_save);
		callSaveItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleText.setText(tabTitles[1]);
				currentFragment = new LocalContactFragment();
				((LocalContactFragment) localContactsFragment).setSelectedPhones(selectedNumbers);
				fragmentSwitcher.replaceFragment(R.id.fr_content, localContactsFragment);
				noCallRecordIcon.setVisibility(View.GONE);
				searchListView.setVisibility(View.GONE);
				dismissPopupMenu();
			}
		});
		callUnreceivedItem = popupView.findViewById(R.id.ll_call_un_recived);
		callUnreceivedItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleText.setText(tabTitles[2]);
				currentFragment = new LocalGroupFragment();
				((LocalGroupFragment) meetingGroupFragment).setCheckedContacts(selectedNumbers);
				fragmentSwitcher.replaceFragment(R.id.fr_content, meetingGroupFragment);
				noCallRecordIcon.setVisibility(View.GONE);
				searchListView.setVisibility(View.GONE);
				dismissPopupMenu();
			}
		});

		// Focusable and as wide as the screen. A background drawable is set because on older
		// platform versions PopupWindow needs one before an outside tap will dismiss it.
		popupWindow = new PopupWindow(popupView, popupWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// Restores the arrow drawable however the popup is closed.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (titleArrow != null) {
					titleArrow.setBackgroundResource(R.drawable.calllog_ic_state_down_arrows_f);
				}
			}
		});

		popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	public void dismissPopupMenu() {
		popupWindow.dismiss();
	}

	/**
	 * Runs for any request code when the result is OK. Each call replaces the receiver for
	 * "android.intent.action.MAIN", which onDestroy unregisters. Chips overlapping a returned
	 * member are removed by substring match, then the member is added again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			if (membersReceiver != null) {
				unregisterReceiver(membersReceiver);
			}
			// On "android.intent.action.MAIN" with a number, it removes that number's chip and
			// list entry and drops map entries that overlap it by substring.
			membersReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String stringExtra = intent.getStringExtra("number");

					contactsLayout.removeView(selectedViews.get(stringExtra));

					selectedNumbers.remove(stringExtra);
					Iterator<String> iterator = selectedViews.keySet().iterator();
					while (iterator.hasNext()) {
						String next = iterator.next();
						boolean addMatch = next.contains(stringExtra);
						if (stringExtra.contains(next) | addMatch) {
							iterator.remove();
						}
					}
				}
			};
			registerReceiver(membersReceiver, new IntentFilter("android.intent.action.MAIN"));

			List<ContactInfo> member = (List<ContactInfo>) data.getSerializableExtra("select_group_members");

			// Reset to zero here because addSelected recomputes it from the layout's child count;
			// it ends up matching the chips.
			selectedCount = 0;
			

			// Snapshot of the current keys, so chips can be removed from the map while the members
			// are merged in.
			Iterator<String> iterator = selectedViews.keySet().iterator();
			List<String> list = new ArrayList<>();
			while (iterator.hasNext()) {
				list.add(iterator.next());
			}

			// Each returned member replaces any chip whose key contains, or is contained in, its
			// number. For example, a member "+8613800001111" replaces a chip "13800001111". The
			// member is then added as a fresh chip.
			for (ContactInfo contactInfo : member) {
				for (String key : list) {
					boolean addMatch = contactInfo.getPhoneNumber().contains(key);
					if (addMatch | key.contains(contactInfo.getPhoneNumber())) {
						contactsLayout.removeView(selectedViews.get(key));
						contactsLayout.removeView(selectedViews.get(contactInfo.getPhoneNumber()));
						selectedViews.remove(key);
						selectedPhones.add(key);

					}
				}

				selectedNumbers.removeAll(selectedPhones);
				addSelected(contactInfo);

			}
			// Rebuilds selectedNumbers from the chip keys, so the list matches what is on screen
			// after the merge.
			Iterator<String> iterator2 = selectedViews.keySet().iterator();

			selectedNumbers.clear();
			while (iterator2.hasNext()) {
				String key = iterator2.next();

				selectedNumbers.add(key);
			}

			refreshCurrentFragment();
		}

	}

	/**
	 * Binds countText and contactsLayout itself, because addSelected needs them here before
	 * initPickerViews runs. The caller name in "fromActivity" picks how the starting selection is
	 * loaded: a numbers list for the dial control screen, objects to add as chips for chat, or a
	 * group member merge.
	 */
	private void readIntentExtras() {
		countText = (TextView) findViewById(R.id.tv_meetting_amount);
		contactsLayout = (LinearLayout) findViewById(R.id.ll_contacts_list);
		Intent launchingIntent = getIntent();
		fromActivity = launchingIntent.getStringExtra("fromActivity");
		if (fromActivity == null) {
			fromActivity = "";
		}
		buttonName = launchingIntent.getStringExtra("buttonName");
		if ("dialControlActivity".equals(fromActivity)) {
			fromDialControl = true;
			selectedNumbers.clear();
			// Replaced by the caller's list, which may be null when "check_contacts" is absent;
			// the end of this method handles that.
			selectedNumbers = (List<String>) launchingIntent.getSerializableExtra("check_contacts");

		} else if ("chatactivity".equals(fromActivity)) {

			List<Object> arrayList = (List<Object>) launchingIntent.getSerializableExtra("selected_domain");
			selectedNumbers.clear();
			selectedViews.clear();

			selectedCount = 0;

			for (Object obj : arrayList) {
				addSelected(obj);

			}

		} else if ("groupProfileActivity".equals(fromActivity)) {

			// Same member receiver and merge as onActivityResult, using the launching intent's
			// "select_group_members".
			membersReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String stringExtra = intent.getStringExtra("number");

					contactsLayout.removeView(selectedViews.get(stringExtra));

					selectedNumbers.remove(stringExtra);
					Iterator<String> iterator = selectedViews.keySet().iterator();
					while (iterator.hasNext()) {
						String next = iterator.next();
						boolean addMatch = next.contains(stringExtra);
						if (stringExtra.contains(next) | addMatch) {
							iterator.remove();
						}
					}
				}
			};
			registerReceiver(membersReceiver, new IntentFilter("android.intent.action.MAIN"));

			List<ContactInfo> member = (List<ContactInfo>) launchingIntent.getSerializableExtra("select_group_members");

			selectedCount = 0;
			

			Iterator<String> iterator = selectedViews.keySet().iterator();
			List<String> list = new ArrayList<>();
			while (iterator.hasNext()) {
				list.add(iterator.next());
			}

			for (ContactInfo contactInfo : member) {
				for (String key : list) {
					boolean addMatch = contactInfo.getPhoneNumber().contains(key);
					if (addMatch | key.contains(contactInfo.getPhoneNumber())) {
						contactsLayout.removeView(selectedViews.get(key));
						contactsLayout.removeView(selectedViews.get(contactInfo.getPhoneNumber()));
						selectedViews.remove(key);
						selectedPhones.add(key);

					}
				}

				selectedNumbers.removeAll(selectedPhones);
				addSelected(contactInfo);

			}
			Iterator<String> iterator2 = selectedViews.keySet().iterator();

			selectedNumbers.clear();
			while (iterator2.hasNext()) {
				String key = iterator2.next();

				selectedNumbers.add(key);
			}

			refreshCurrentFragment();

		}

		// Reads the same "buttonName" extra as buttonName.
		okButtonText = launchingIntent.getStringExtra("buttonName");
		// A missing list becomes an empty one; otherwise the count starts at its size.
		if (selectedNumbers != null) {
			selectedCount = selectedNumbers.size();
		} else {
			selectedNumbers = new ArrayList<String>();
		}
	}

	/**
	 * Collapses the keypad and switches the toggle to the down arrow, only when the flag is true
	 * and the keypad is showing.
	 */
	public void hideKeypad(boolean isScrollAction) {
		/* 隐藏键盘 */
		if (isScrollAction && dialKeyLayout.getVisibility() == View.VISIBLE) {
			hideKeyboardButton.setCompoundDrawablesWithIntrinsicBounds(null, activityContext.getResources().getDrawable(R.drawable.cc_under_keypad_down_xml), null,
					null);
			dialKeyLayout.setVisibility(View.GONE);

		}

	}

	/**
	 * Linear scan of selectedNumbers using PhoneNumberUtils.compare, which tolerates formatting
	 * differences, so a search row is checked even when its formatting differs from the stored
	 * key.
	 */
	private boolean isNumberSelected(String num) {
		num.replaceAll(" ", "");
		boolean result = false;
		for (String key : selectedNumbers) {
			if (PhoneNumberUtils.compare(num, key)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
