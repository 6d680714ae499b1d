/*
 * Runs the international-call number picker: a list of recent calls and contacts, filtered by a
 * dial keypad whose typed text is matched against name initials, full spelling and phone number.
 * bindViews wires the keypad buttons, the delete key, the keypad slide animators and the input
 * watcher; onCreate then loads the call history from BindingStatusStore into callInfoList and
 * hands it to ContactListAdapter. Key presses go through insertDigit and playDtmfTone, and
 * refreshSearchResults swaps the adapter data between callInfoList and the ranked result of
 * searchContacts. applyHighlight colours the matched characters described by each entry's
 * HighlightInfo. toneGenerator is shared by onCreate, playDtmfTone and onDestroy, and every access
 * to it is guarded by toneLock.
 */
package com.draranex.poffice.dial.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.db.dao.BindingStatusStore;
import com.draranex.poffice.dial.domain.HighlightInfo;
import com.draranex.poffice.dial.domain.InterCallInfoDomain;
import com.draranex.poffice.domain.DestinationCodeDomain;
import com.draranex.poffice.tools.ContactCache;
import com.draranex.poffice.tools.DialogUtil;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;
import com.draranex.poffice.ui.CallActivity;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 国际通话选号界面
 */
public class InterDialConfSelectActivity extends Activity implements
		View.OnClickListener {

	private final String tag = getClass().getSimpleName();

	/**
	 * Assigned in bindViews, so onCreate must call bindViews before it sets the adapter and the
	 * empty view on this list.
	 */
	private ListView contactsList;
	/**
	 * Created in onCreate before onResume runs; onResume and refreshSearchResults rely on it being
	 * non-null when they call setData.
	 */
	private ContactListAdapter adapter;

	/**
	 * Its account is the key used by every history query in onCreate, onResume and searchContacts.
	 */
	private RegistrationInfo registrationInfo;
	/**
	 * Source of the recent-call list and of the history map that searchContacts ranks first.
	 */
	private BindingStatusStore repository;

	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
			Locale.CHINA);
	Date currentDate = new Date(); // 当前时间

	private CheckBox goHomeCheckBox;
	
	/**
	 * noDataImage and noDataTextLayout are children of the list's empty view; refreshSearchResults
	 * shows one and hides the other, so an empty list shows the image when there is no input and
	 * the text when a search finds nothing.
	 */
	private View noDataImage;
	private View noDataTextLayout;
	/***
	 * 拨号键盘相关
	 */
	/**
	 * 输入的号码
	 */
	EditText numberInput;
	/**
	 * 可以隐藏的输入框
	 */
	RelativeLayout numberInputLayout;
	/********** 拨号键盘 ***********/
	/**
	 * 键盘上的数字代表的整型
	 */
	static final HashMap<String, Integer> keyValues = new HashMap<String, Integer>();
	static {
		// Maps each keypad character to the tone index passed to playDtmfTone; digits keep their
		// own value, "*" maps to 10 and "#" to 11, matching ToneGenerator's TONE_DTMF_0..9,
		// TONE_DTMF_S and TONE_DTMF_P constants.
		keyValues.put("1", 1);
		keyValues.put("2", 2);
		keyValues.put("3", 3);
		keyValues.put("4", 4);
		keyValues.put("5", 5);
		keyValues.put("6", 6);
		keyValues.put("7", 7);
		keyValues.put("8", 8);
		keyValues.put("9", 9);
		keyValues.put("0", 0);
		keyValues.put("#", 11);
		keyValues.put("*", 10);
	}
	/**
	 * 按钮点击时播放声音对象
	 */
	private ToneGenerator toneGenerator;
	/**
	 * 设置是否可以播放键盘声音
	 */
	public boolean dtmfToneEnabled;
	/**
	 * 拨号键盘的布局
	 */
	LinearLayout dialKeyLayout;
	/********** 呼叫和切换 ***********/
	LinearLayout callLayout;
	/**
	 * 呼叫按钮上的文字
	 */
	TextView callText;
	/**
	 * 呼叫按钮上的图标
	 */
	ImageView callImage;
	/**
	 * 键盘按钮部分的布局
	 */
	private LinearLayout keyboardKeysLayout;
	/**
	 * Built once in bindViews, each running three height animators together over 150 ms; the show
	 * set runs upward from 0 and the hide set runs the same ranges back down to 0.
	 */
	AnimatorSet showKeypadAnimator;
	AnimatorSet hideKeypadAnimator;
	/**
	 * 显示隐藏键盘的复选框按钮
	 */
	CheckBox keyboardToggle;
	
	/**
	 * Converts density-independent pixels to pixels for the current screen and truncates toward
	 * zero; for example, 160 dp at density 2.0 gives 320 px.
	 */
	private int dpToPx(int dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				metrics);
	}
	
	

	/**
	 * Returns an unstarted int animator from start to end with a decelerating curve; the view is
	 * handed to both the per-frame update listener and the lifecycle listener, and the caller sets
	 * the duration and starts it.
	 */
	public static ValueAnimator createShowAnimator(View view, int start, int end) {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
		valueAnimator
				.addUpdateListener(new ViewHeightUpdateListener(view));
		ViewVisibilityAnimatorListener v_listener = new ViewVisibilityAnimatorListener(
				view);
		valueAnimator.addListener(v_listener);
		valueAnimator.setInterpolator(new DecelerateInterpolator());
		return valueAnimator;
	}

	/**
	 * Same shape as createShowAnimator but with the second pair of listener classes and an
	 * accelerate-then-decelerate curve; showKeypad and hideKeypad run it alone over 100 ms on the
	 * key rows.
	 */
	public static ValueAnimator createHideAnimator(View view, int start, int end) {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
		valueAnimator
				.addUpdateListener(new ViewHeightUpdateListener2(view));
		valueAnimator.addListener(new ViewVisibilityAnimatorListener2(view));
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		return valueAnimator;
	}

	/**
	 * The single list instance shared with the adapter; onResume clears and refills it in place,
	 * so the adapter keeps pointing at the same object.
	 */
	private List<InterCallInfoDomain> callInfoList = new ArrayList<InterCallInfoDomain>();
	
	/**
	 * Writes name into tv1 and number into tv2, colouring in blue the characters that the
	 * HighlightInfo range covers and the others in black. State 0 counts positions by token, state
	 * 1 counts them by spelling width, and state 2 counts them by index into number. In states 0
	 * and 1 tv1 is cleared first because the text is built by appending. hanziLengthArray is read
	 * only in state 1, one width per token of name.
	 */
	final void applyHighlight(HighlightInfo highlightInfo,
			String name,
			String number,
			TextView tv1,
			TextView tv2,
			int[] hanziLengthArray) {
		// A highlight position here is the index among non-symbol tokens, so one letter/digit run
		// or one Han character takes one position. Only the first character of a highlighted token
		// is coloured.
		if(highlightInfo.getState() == 0) { /***高亮拼音字符***/
			tv1.setText(null);
			ArrayList<String> pinyinTokens = new ArrayList<String>();
			splitTextIntoTokens(name, pinyinTokens); /** 将名称拆分成数组**/
			int count = 0;
			for(int i=0; i< pinyinTokens.size(); i++) {
				
				String pinyin = pinyinTokens.get(i);
				// Symbol tokens are appended uncoloured and counted in count, so that i - count
				// skips them; for example, "Li 明" gives tokens ["Li", " ", "明"], and with start 1
				// and length 1 only "明" is blue.
				if(pinyin.matches("[^\\u4E00-\\u9FA5a-zA-Z0-9]")) { /**如果字符串为空格或其他符号**/ 
					count ++;
				    tv1.append(pinyin);
				    continue;
				}
				SpannableString strpinyin = new SpannableString(pinyinTokens.get(i));
				// The token is highlighted when its non-symbol index lies in the inclusive range
				// start .. start + totalLength - 1.
				if(i - count >= highlightInfo.getStart() && i - count <= highlightInfo.getStart() + highlightInfo.getTotalLength() - 1) {	
					try {
					    strpinyin.setSpan(new ForegroundColorSpan(Color.rgb(72,145,243)), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				    	tv1.append(strpinyin);
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					strpinyin.setSpan(new ForegroundColorSpan(Color.rgb(0,0,0)), 0, pinyinTokens.get(i).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					tv1.append(strpinyin);
				}
			}
			tv2.setText(number);
		} else if(highlightInfo.getState() == 1) { /***高亮全拼中的字符***/
			// State 1 measures positions in spelling width: each Han character takes the width
			// given for it in hanziLengthArray, and each letter or digit takes 1.
			tv1.setText("");
			ArrayList<String> allpinyinTokens = new ArrayList<String>();
			splitTextIntoTokens(name, allpinyinTokens); /** 将名称拆分成数组**/
			
			// The widths can be matched to characters only when there is one width per token;
			// otherwise the plain name is shown without colour.
			if(allpinyinTokens.size() == hanziLengthArray.length) {
				
				// Keeps only the widths of Han tokens, in order, so that the hanziCount-th Han
				// character in name reads its own width.
				List<Integer> matchedHanziLength = new ArrayList<Integer>();
				for(int i=0; i<allpinyinTokens.size(); i++) {
					if(allpinyinTokens.get(i).matches("[\\u4E00-\\u9FA5]")) {
						matchedHanziLength.add(hanziLengthArray[i]);
					}
				}
				// end is inclusive; for example, start 4 with totalLength 1 gives end 4.
				int start = highlightInfo.getStart();
				int end = highlightInfo.getStart() + highlightInfo.getTotalLength() - 1;
				int hanziCount = 0; /**汉字的个数**/
				int totalHanziWidth = 0; /**汉字总宽度**/
				// Walks name character by character rather than by token, so a letter run is
				// coloured letter by letter, each advancing the running width by 1.
				for(int i=0; i<name.length(); i++) {
					String text = "" + name.charAt(i);
					if(text.matches("[^\\u4E00-\\u9FA5a-zA-Z0-9]")) { /**如果字符串为空格或其他符号**/
						tv1.append(text);
					    continue;
					}
					
					if(text.matches("[\\u4E00-\\u9FA5]")) { /**如果是汉字**/
						SpannableString strpinyin = new SpannableString(text);
						int hanziWidth = matchedHanziLength.get(hanziCount);
						// A Han character is blue when its first width position falls inside the
						// range, or when its span [total, total + width - 1] covers start. Example
						// with widths [4, 1] for "王a", start 4 and length 1: "王" spans 0..3,
						// misses 4 and stays black; "a" sits at 4 and is blue.
						if((totalHanziWidth >= start && totalHanziWidth <= end) || (totalHanziWidth <= start && totalHanziWidth + hanziWidth - 1 >= start)) {
							try {
					            strpinyin.setSpan(new ForegroundColorSpan(Color.rgb(72,145,243)), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				    	        tv1.append(strpinyin);
						    } catch(Exception e) {
								e.printStackTrace();
							}
						} else {
							strpinyin.setSpan(new ForegroundColorSpan(Color.rgb(0,0,0)), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							tv1.append(strpinyin);
						}
						hanziCount += 1;
						totalHanziWidth += hanziWidth; 
					} else if(text.matches("[a-zA-Z0-9]")) { /**如果是英文字母或数字**/
						// A letter or digit is highlighted only when its own single position lies
						// in the range.
						SpannableString strpinyin = new SpannableString(text);
						if(totalHanziWidth >= start && totalHanziWidth <= end) {
							try {
							    strpinyin.setSpan(new ForegroundColorSpan(Color.rgb(72,145,243)), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							    tv1.append(strpinyin);
							} catch(Exception e) {
								e.printStackTrace();
							}
						} else {
							strpinyin.setSpan(new ForegroundColorSpan(Color.rgb(0,0,0)), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							tv1.append(strpinyin);
						}
						// Advancing by 1 keeps the running width in step with hanziLengthArray,
						// which gives letter/digit tokens their own entries.
						totalHanziWidth++;
					}
				}
			} else {
				// Fallback when token count and width count differ: the name is shown plain.
				tv1.append(name);
			}
			tv2.setText(number);
		} else if(highlightInfo.getState() == 2) { /***高亮号码中的字符***/
			// State 2 leaves the name plain and colours the characters from start up to start +
			// totalLength of the number.
			SpannableString strnumber = new SpannableString(number);
			try {
		        // If the range runs past the end of number, setSpan throws an
		        // IndexOutOfBoundsException; the catch then leaves the number uncoloured instead
		        // of failing the row.
		        strnumber.setSpan(new ForegroundColorSpan(Color.rgb(72,145,243)), highlightInfo.getStart(), highlightInfo.getStart() + highlightInfo.getTotalLength(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} catch(Exception e) {
				e.printStackTrace();
			}
			tv1.setText(name);
		    tv2.setText(strnumber);
		}
	}
	
	/**
	 * Opens CallActivity with the chosen entry under the extra "insert", but only when a SIM is
	 * present and an active, available network exists; otherwise it shows a toast and does not
	 * navigate.
	 */
	private void startCall(InterCallInfoDomain b) {
		TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
        
        // The SIM check comes first, so a device with no SIM reports that case even when it is
        // also offline.
        if(telephoneManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) { // 没有插入sim卡
        	
			Toast.makeText(getApplicationContext(), "未插入SIM卡", Toast.LENGTH_LONG).show();
		} else if(networkInfo == null || !networkInfo.isAvailable()) {
			
			Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(getApplicationContext(), CallActivity.class);
			intent.putExtra("insert", b);
			startActivity(intent);
		}
	}
	
	/**
	 * 将中英文拆分成数组：连续的字母数字为一项，汉字和其他字符各为一项
	 * @param text
	 * @param tokens
	 */
	private void splitTextIntoTokens(String text, ArrayList<String> tokens) {
		// Builds tokens left to right: consecutive ASCII letters/digits collect in strTemp, and
		// each Han or other character becomes its own token after any pending run is flushed. For
		// example, "ab张 c" gives ["ab", "张", " ", "c"]. Empty text adds nothing.
		boolean preTokenIsEn = false;
		StringBuilder strTemp = new StringBuilder();;
		for(int i=0; i< text.length(); i++) {
			// The test is on one character at a time, so characters outside ASCII letters/digits
			// and the basic Han range all fall into the last branch.
			if(("" + (text.charAt(i))).matches("[0-9a-zA-Z]")) {
				preTokenIsEn = true;
				strTemp.append(text.charAt(i));
			} else if(("" + (text.charAt(i))).matches("[\\u4E00-\\u9FA5]")) { /***要区分汉字和英文字符,汉字单独成为一项**/
				// Flush the pending letter/digit run before adding the single-character token, so
				// that token order follows the text.
				if(preTokenIsEn) {
					tokens.add(strTemp.toString());
				}
				strTemp = new StringBuilder();
				tokens.add("" + (text.charAt(i)));
				preTokenIsEn = false;
			} else {
				if(preTokenIsEn) {
					tokens.add(strTemp.toString());
				}
				strTemp = new StringBuilder();
				tokens.add("" + (text.charAt(i)));
				preTokenIsEn = false;
			}
		}
		
		// A run at the end of the text has no following character to flush it, so it is added
		// here.
		if(!strTemp.toString().isEmpty()) {
			tokens.add(strTemp.toString());
		}
	}
	
	/**
	 * 按照历史发生时间排序
	 * @param contactsList
	 */
	private void sortByTimeDesc(List<InterCallInfoDomain> contactsList) {
		
		// Exchange sort into descending time order, O(n²) and in place: each later element that is
		// newer than position i is swapped into i. For times [1, 3, 2], position 0 takes 3 giving
		// [3, 1, 2], then position 1 takes 2 giving [3, 2, 1].
		for(int i=0; i<contactsList.size(); i++) {
			
			for(int j=i+1; j<contactsList.size(); j++) {
				
				// Times are read again on every inner step because swaps change what sits at i;
				// each time must be a numeric string, since Long.parseLong throws otherwise.
				long i_time = Long.parseLong(contactsList.get(i).getTime());
				InterCallInfoDomain i_temp = contactsList.get(i);
				long j_time = Long.parseLong(contactsList.get(j).getTime());
				InterCallInfoDomain j_temp = contactsList.get(j);
				
				if(j_time > i_time) {
					contactsList.set(i, j_temp);
					contactsList.set(j, i_temp);
				}
			}
		}
	}

	/***
	 * 绑定view
	 */
	private void bindViews() {

		// Looks up every view and attaches the listeners; it must run after setContentView and
		// before any method that touches these fields.
		contactsList = (ListView) findViewById(R.id.lv_contacts);

		/******************************拨号键盘**********************************/
		callLayout = (LinearLayout) findViewById(R.id.ll_call);
		dialKeyLayout = (LinearLayout) findViewById(R.id.layout_dialkey);
		keyboardKeysLayout = (LinearLayout) findViewById(R.id.ll_keybord_keys);
		// The show set animates callLayout with two animators (0 to 160 dp and 0 to 42 dp) and the
		// key rows from 0 to 194 dp; all three run together.
		showKeypadAnimator = new AnimatorSet();
		showKeypadAnimator.playTogether(
				createShowAnimator(callLayout, 0, dpToPx(160)),
				createHideAnimator(callLayout, 0, dpToPx(42)),
				createHideAnimator(keyboardKeysLayout, 0, dpToPx(194)));
		showKeypadAnimator.setDuration(150);

		// Mirror of the show set, with each range running back down to 0.
		hideKeypadAnimator = new AnimatorSet();
		hideKeypadAnimator.playTogether(
				createShowAnimator(callLayout, dpToPx(160), 0),
				createHideAnimator(callLayout, dpToPx(42), 0),
				createHideAnimator(keyboardKeysLayout, dpToPx(194), 0));
		hideKeypadAnimator.setDuration(150);

		keyboardToggle = (CheckBox) findViewById(R.id.cb_inter_dial_conf_keyborad);
		keyboardToggle.setOnCheckedChangeListener(new KeyboardToggleListener(this));
		
		goHomeCheckBox = (CheckBox) findViewById(R.id.cb_inter_dial_conf_go_home);
		goHomeCheckBox.setOnClickListener(new GoHomeClickListener(this));
		
		callLayout.setOnClickListener(new CallClickListener(this));

		callImage = (ImageView) findViewById(R.id.iv_call);
		callText = (TextView) findViewById(R.id.tv_call);

		showKeypadAnimator.addListener(new KeypadShowListener(this));
		hideKeypadAnimator.addListener(new KeypadHideListener(this));

		numberInput = (EditText) findViewById(R.id.tv_num);
		// On API level 10 and below the field simply takes no input type, so no soft keyboard
		// opens. Newer levels keep the field editable for cursor placement but hide the window's
		// soft input and switch off show-on-focus.
		if (android.os.Build.VERSION.SDK_INT <= 10) {
			numberInput.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Each method name is tried by reflection in its own try block, so a
			// NoSuchMethodException for one name does not skip the other; a failure is only
			// logged.
			try {
				Method setShowSoftInputOnFocus = EditText.class.getMethod(
						"setSoftInputShownOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(numberInput, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Method setShowSoftInputOnFocus = EditText.class.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(numberInput, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Keeps the field focused so that getSelectionStart in insertDigit and the delete key
		// reflects a real cursor.
		numberInput.setFocusable(true);
		numberInput.setFocusableInTouchMode(true);
		numberInput.requestFocus();

		ImageButton digiBtn1 = (ImageButton) findViewById(R.id.btn_1);
		ImageButton digiBtn2 = (ImageButton) findViewById(R.id.btn_2);
		ImageButton digiBtn3 = (ImageButton) findViewById(R.id.btn_3);
		ImageButton digiBtn4 = (ImageButton) findViewById(R.id.btn_4);
		ImageButton digiBtn5 = (ImageButton) findViewById(R.id.btn_5);
		ImageButton digiBtn6 = (ImageButton) findViewById(R.id.btn_6);
		ImageButton digiBtn7 = (ImageButton) findViewById(R.id.btn_7);
		ImageButton digiBtn8 = (ImageButton) findViewById(R.id.btn_8);
		ImageButton digiBtn9 = (ImageButton) findViewById(R.id.btn_9);
		ImageButton digiBtn0 = (ImageButton) findViewById(R.id.btn_0);
		ImageButton digiBtnStar = (ImageButton) findViewById(R.id.btn_star);
		ImageButton digiBtnPound = (ImageButton) findViewById(R.id.btn_pound);
		ImageView delBtn = (ImageView) findViewById(R.id.iv_del_contact);
		numberInputLayout = (RelativeLayout) findViewById(R.id.rl_num_input);
		// The input row starts hidden; insertDigit reveals it on the first key, and deleting the
		// last character hides it again.
		numberInputLayout.setVisibility(View.GONE);
		digiBtn1.setOnClickListener(this);
		digiBtn2.setOnClickListener(this);
		digiBtn3.setOnClickListener(this);
		digiBtn4.setOnClickListener(this);
		digiBtn5.setOnClickListener(this);
		digiBtn6.setOnClickListener(this);
		digiBtn7.setOnClickListener(this);
		digiBtn8.setOnClickListener(this);
		digiBtn9.setOnClickListener(this);
		digiBtn0.setOnClickListener(this);
		digiBtnStar.setOnClickListener(this);
		digiBtnPound.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		// Long presses on delete and on 0 get their own listeners, while the short clicks of every
		// key go through onClick.
		delBtn.setOnLongClickListener(new DeleteLongClickListener(this));
		digiBtn0.setOnLongClickListener(new PlusLongClickListener(this));

		dialKeyLayout.setOnTouchListener(new KeypadTouchListener(this));
		numberInput.addTextChangedListener(new NumberInputWatcher(this));
	}

	/**
	 * 播放键盘字符的声音
	 * 
	 * @param keyIndex
	 */
	private void playDtmfTone(int keyIndex) {
		// Tones stop once the input passes 38 characters, the same limit at which insertDigit
		// stops accepting digits, and are skipped when dialing tones are turned off in system
		// settings.
		if (numberInput.length() > 38
				|| false == dtmfToneEnabled) {
			return;
		}
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		// Silent and vibrate ringer modes suppress the tone.
		if (ringerMode == AudioManager.RINGER_MODE_SILENT
				|| ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			return;
		}
		// The lock pairs with onDestroy, so the generator cannot be released between the null
		// check and startTone; it is null when creation failed or the activity was destroyed.
		synchronized (toneLock) {
			if (toneGenerator == null) {
				return;
			}
			// Plays the tone for 150 ms on the DTMF stream chosen in onCreate.
			toneGenerator.startTone(keyIndex, 150);// 参数1 (手机按键)音频类型
													// 参数2
													// 音频持续时间
		}
	}
	
	private void fillAreaInfo(InterCallInfoDomain interCallInfo) {
		
		// Sets the entry's Chinese and English area names from its fixed-line number. The cached
		// code map is keyed by the number's second character. If the map is absent both names
		// become empty strings.
		Map<String, List<DestinationCodeDomain>> destinationCodeList = ContactCache.getInstance(getApplicationContext()).getDestinationCodeMap(); /***获取国内地区集合**/
		if(destinationCodeList == null) {
			interCallInfo.setCrcn("");
			interCallInfo.setCren("");
			return;
		}
		
		// Numbers shorter than 6 characters are marked unknown; this also keeps the substring
		// calls below within bounds, the longest of which reads up to index 5.
		if(interCallInfo.getFixPhone().length() < 6) {
			interCallInfo.setCrcn("未知地区");
			interCallInfo.setCren("unknown area");
			return;
		}
		// 根据此规则取区号
		String str = interCallInfo.getFixPhone().substring(1,2);
		// Candidate codes skip the first character: index 1 is the map key, indices 1..3 the
		// three-character code and indices 1..2 the two-character code. For example, "02012345678"
		// gives key "2", three-character code "201" and two-character code "20".
		String strCDMA = interCallInfo.getFixPhone().substring(1,4);
		String str_two = interCallInfo.getFixPhone().substring(1,3);
		// When the key is "1", only the four-character code from indices 1..4 is compared; for
		// example, "01012345678" compares "1012".
		if(TextUtils.equals(str, "1")) {
			String strFour = interCallInfo.getFixPhone().substring(1, 5);
			// An empty code list for the key returns without touching the area fields, while a
			// list with no match sets them to unknown.
			if((destinationCodeList.get(str)).size() > 0) {
				for (DestinationCodeDomain code : destinationCodeList
						.get(str)) {
					if (TextUtils.equals(code.getCODE(), strFour)) {
						interCallInfo.setCrcn(code.getCRCN()); // 设置城市名称
						interCallInfo.setCren(code.getCREN());
						return;
					}
				}
				interCallInfo.setCrcn("未知地区");
				interCallInfo.setCren("unknown area");
				return;
			} else {
				return;
			}
		} else {
			// For other keys each entry is checked for the three-character code before the
			// two-character code, and the first entry that matches either one wins.
			if((destinationCodeList.get(str)).size() > 0) {
				for (DestinationCodeDomain code : destinationCodeList
						.get(str)) {
					String tempStr = strCDMA;
					if (TextUtils.equals(code.getCODE(), tempStr)) {
						// 找到匹配的地区结构后填写CRCN
						interCallInfo.setCrcn(code.getCRCN()); // 设置城市名称
						interCallInfo.setCren(code.getCREN());
						return;
					}
					if(TextUtils.equals(code.getCODE(), str_two)) {
						interCallInfo.setCrcn(code.getCRCN()); // 设置城市名称
						interCallInfo.setCren(code.getCREN());
						return;
					}
				}
				interCallInfo.setCrcn("未知地区");
				interCallInfo.setCren("unknown area");
				return;
			} else {
				return;
			}
		}
	}
	
	private void insertDigit(String number) {
		// Input is capped: once the text is longer than 38 characters, further keys are ignored.
		if (numberInput.getText().length() > 38) {
			return;
		}
		// The input row is revealed on the first key press after it was hidden.
		if (false == numberInputLayout.isShown()) {
			numberInputLayout.setVisibility(View.VISIBLE);
		}
		StringBuilder insert = new StringBuilder();
		// 在光标处插入
		String temp = numberInput.getText().toString();
		// The digit is inserted at the cursor and the cursor is placed right after it; for
		// example, "123" with the cursor at 1 plus "9" becomes "1923" with the cursor at 2.
		int tempIndex = numberInput.getSelectionStart();

		// Cursor inside or at the end of existing text: splice the digit in between the two
		// halves.
		if (tempIndex != 0 && !TextUtils.isEmpty(temp)) {
			insert.append(temp.subSequence(0, tempIndex));
			insert.append(number);
			insert.append(temp.subSequence(tempIndex, temp.length()));
			numberInput.setText(insert.toString());
			numberInput.requestFocus();
			numberInput.setSelection(tempIndex + 1);
		} else if (tempIndex == 0 && !TextUtils.isEmpty(temp)) {
			// Cursor at 0 with text present: the digit is prepended and the cursor is set to 1.
			numberInput.requestFocus();
			insert.append(number);
			insert.append(temp);
			numberInput.setText(insert.toString());
			numberInput.requestFocus();
			numberInput.setSelection(tempIndex + 1);
		} else {
			// Empty field: the digit becomes the whole text; tempIndex is 0 here, so the cursor
			// lands at 1, after the digit.
			numberInput.setText(number);
			numberInput.requestFocus();
			numberInput.setSelection(tempIndex + 1);
		}
	}
	
	final void hideKeypad() {
		// Acts only while the keypad is on screen, so repeated calls do nothing. The key rows
		// shrink from 194 dp to 0 over 100 ms, and the input row and toggle icon change at once
		// rather than when the animation ends.
		if (dialKeyLayout.isShown()) { // 输入框展现的时候，才隐藏
			ValueAnimator toggle2 = createHideAnimator(keyboardKeysLayout, dpToPx(194), 0);
			toggle2.setDuration(100);
			toggle2.start();
			// The end listener is added after start; this is still valid because the animation has
			// not yet reached its end in the same frame.
			toggle2.addListener(new KeypadHideEndListener(this));
			numberInputLayout.setVisibility(View.GONE);
	
			keyboardToggle.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_inter_hide_keyborad_selector), null, null);
		}
	}
	
	final void showKeypad() {
		// Acts only while the keypad is hidden. The container is made visible before the key rows
		// grow from 0 to 194 dp, since a GONE parent would keep the animation off screen.
		if (!dialKeyLayout.isShown()) { // 输入框隐藏的时候，才展现
			dialKeyLayout.setVisibility(View.VISIBLE);
			ValueAnimator toggle1 = createHideAnimator(keyboardKeysLayout, 0, dpToPx(194));
			toggle1.setDuration(100);
			toggle1.start();
			// The input row comes back only when there is text; an empty field stays hidden, as
			// after the last delete.
			if(numberInput.length() > 0) {
				numberInputLayout.setVisibility(View.VISIBLE);
			}
			keyboardToggle.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_inter_show_keyborad_selector), null, null);
		}
	}
	
	/**
	 * 根据输入框中的字符，刷新搜索结果列表
	 */
	final void refreshSearchResults() {
		// With non-empty input the adapter shows the ranked search results, and an empty result
		// shows the no-match text. With empty input the full call list returns and an empty list
		// shows the image.
		if (false == numberInput.getText().toString().isEmpty()
				&& numberInput.length() != 0) {
			List<InterCallInfoDomain> searchResultList = searchContacts(numberInput
					.getText().toString());
			noDataImage.setVisibility(View.GONE);
			noDataTextLayout.setVisibility(View.VISIBLE);
			adapter.setData(searchResultList);
		} else {
			adapter.setData(callInfoList);
			noDataImage.setVisibility(View.VISIBLE);
			noDataTextLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 联系人筛选
	 *
	 * @param query
	 * @return
	 */
	protected List<InterCallInfoDomain> searchContacts(String query) {

		int len = query.length();
		List<InterCallInfoDomain> contactsList0 = new ArrayList<InterCallInfoDomain>(); //结果集
		List<InterCallInfoDomain> contactsList1 =  new ArrayList<InterCallInfoDomain>(); //姓名匹配集
		List<InterCallInfoDomain> contactsList2 =  new ArrayList<InterCallInfoDomain>(); //全名匹配集
		List<InterCallInfoDomain> contactsList3 =  new ArrayList<InterCallInfoDomain>(); //号码匹配集
		List<InterCallInfoDomain> contactsList5 =  new ArrayList<InterCallInfoDomain>(); //最近联系人被匹配集
		// The history map is fetched on every search; its keys are used below to keep recent
		// entries from being listed twice.
		Map<String, InterCallInfoDomain> sendHistoryMap = repository.queryCallInfoMap(registrationInfo
				.getAccount());// 最近联系人
		Map<String, InterCallInfoDomain> contactMap = ContactCache.getInstance(getApplicationContext())
				.getContactMap();// 通讯录
		// The history pass runs only when the contact map exists, so with no contact map the
		// result is always empty.
		if (contactMap != null) { // 通讯录存在
			for (String key : sendHistoryMap.keySet()) {
				InterCallInfoDomain b = sendHistoryMap.get(key);
				// Match tests are tried in order (initials, then full spelling, then phone), and
				// only the first that hits records a HighlightInfo. Its start is the first
				// occurrence of the query and its length is the query length; for example, query
				// "zs" in initials "zsan" gives state 0, start 0, length 2.
				if (b.getE_name_first().contains(query)) { // 匹配了拼音
					HighlightInfo highlightInfo = new HighlightInfo();
					int startIndex = b.getE_name_first().indexOf(query);
					highlightInfo.setState(0);
					highlightInfo.setStart(startIndex);
					highlightInfo.setTotalLength(len);
					b.setHighlightInfo(highlightInfo);
					// A matched history entry with a non-empty time goes to the recent group
					// whatever the match kind; one without a time falls into the group for its
					// match kind.
					if (false == TextUtils.isEmpty(b.getTime())) {
						contactsList5.add(b);// 最近联系人被匹配集中添加
					} else {
						contactsList1.add(b);
					}
				} else if (b.getE_name_all().contains(query)) { // 匹配了全拼
					HighlightInfo highlightInfo = new HighlightInfo();
					int startIndex = b.getE_name_all().indexOf(query);
					highlightInfo.setStart(startIndex);
					highlightInfo.setState(1);
					highlightInfo.setTotalLength(len);
					b.setHighlightInfo(highlightInfo);
					if (false == TextUtils.isEmpty(b.getTime())) {
						contactsList5.add(b);// 最近联系人被匹配集中添加
					} else {
						contactsList2.add(b);
					}
				} else if (b.getPhone().contains(query)) { // 匹配了号码
					HighlightInfo highlightInfo = new HighlightInfo();
					int startIndex = b.getPhone().indexOf(query);
					highlightInfo.setStart(startIndex);
					highlightInfo.setState(2);
					highlightInfo.setTotalLength(len);
					b.setHighlightInfo(highlightInfo);
					if (false == TextUtils.isEmpty(b.getTime())) {
						contactsList5.add(b);// 最近联系人被匹配集中添加
					} else {
						contactsList3.add(b);
					}
				}
			}
		}

		// Contact pass: keys already seen in history are skipped, so each key appears at most once
		// in the result.
		if (contactMap != null) {
			for (String key : contactMap.keySet()) {
				if (!sendHistoryMap.containsKey(key)) {
					InterCallInfoDomain b = contactMap.get(key);
					// Unlike history entries, matched contacts also get their area names filled in
					// by fillAreaInfo before they are grouped.
					if (b.getE_name_first().contains(query)) { // 匹配了拼音
						HighlightInfo highlightInfo = new HighlightInfo();
						int startIndex = b.getE_name_first().indexOf(query);
						highlightInfo.setState(0);
						highlightInfo.setStart(startIndex);
						highlightInfo.setTotalLength(len);
						b.setHighlightInfo(highlightInfo);
						// 找国内地区
						fillAreaInfo(b);
						contactsList1.add(b);
					} else if (b.getE_name_all().contains(query)) { // 匹配了全拼
						HighlightInfo highlightInfo = new HighlightInfo();
						int startIndex = b.getE_name_all().indexOf(query);
						highlightInfo.setStart(startIndex);
						highlightInfo.setState(1);
						highlightInfo.setTotalLength(len);
						b.setHighlightInfo(highlightInfo);
						// 找国内地区
						fillAreaInfo(b);
						contactsList2.add(b);
					} else if (b.getPhone().contains(query)) { // 匹配了号码
						HighlightInfo highlightInfo = new HighlightInfo();
						int startIndex = b.getPhone().indexOf(query);
						highlightInfo.setStart(startIndex);
						highlightInfo.setState(2);
						highlightInfo.setTotalLength(len);
						b.setHighlightInfo(highlightInfo);
						// 找国内地区
						fillAreaInfo(b);
						contactsList3.add(b);
					}
				}
			}
		}
		// Only the recent group is sorted, newest first; the other groups keep the iteration order
		// of their maps.
		if(contactsList5.size() > 0) {
			sortByTimeDesc(contactsList5);
		}
		
		// Result order: recent matches, then initials matches, then full-spelling matches, then
		// phone matches.
		contactsList0.addAll(contactsList5); //最近联系人被匹配集放在最前面
		contactsList0.addAll(contactsList1); //把姓名匹配集放到数组后面
		contactsList0.addAll(contactsList2); //全名匹配集
		contactsList0.addAll(contactsList3); //号码匹配集
		
		return contactsList0;
	}
	
	@Override
	public void onClick(View v) {
		// Each key inserts its character and then plays the tone for it; insertDigit and
		// playDtmfTone both do nothing once the text is longer than 38 characters.
		switch (v.getId()) {
		case R.id.btn_1:
			insertDigit("1");
			playDtmfTone(keyValues.get("1"));
			break;
		case R.id.btn_2:
			insertDigit("2");
			playDtmfTone(keyValues.get("2"));
			break;
		case R.id.btn_3:
			insertDigit("3");
			playDtmfTone(keyValues.get("3"));
			break;
		case R.id.btn_4:
			insertDigit("4");
			playDtmfTone(keyValues.get("4"));
			break;
		case R.id.btn_5:
			insertDigit("5");
			playDtmfTone(keyValues.get("5"));
			break;
		case R.id.btn_6:
			insertDigit("6");
			playDtmfTone(keyValues.get("6"));
			break;
		case R.id.btn_7:
			insertDigit("7");
			playDtmfTone(keyValues.get("7"));
			break;
		case R.id.btn_8:
			insertDigit("8");
			playDtmfTone(keyValues.get("8"));
			break;
		case R.id.btn_9:
			insertDigit("9");
			playDtmfTone(keyValues.get("9"));
			break;
		case R.id.btn_star:
			insertDigit("*");
			playDtmfTone(keyValues.get("*"));
			break;
		case R.id.btn_0:
			insertDigit("0");
			playDtmfTone(keyValues.get("0"));
			break;
		case R.id.btn_pound:
			insertDigit("#");
			playDtmfTone(keyValues.get("#"));
			break;
		case R.id.iv_del_contact: 
			// Delete removes the character just before the cursor; for example, "1923" with the
			// cursor at 2 becomes "123" with the cursor at 1.
			String temp = numberInput.getText().toString();
			int tempIndex = numberInput.getSelectionStart();
			// With the cursor at 0 there is nothing before it, so the key does nothing.
			if (tempIndex != 0 && !TextUtils.isEmpty(temp)) {
				StringBuilder delDigit = new StringBuilder();
				delDigit.append(temp.subSequence(0, tempIndex - 1));
				delDigit.append(temp
						.subSequence(tempIndex, temp.length()));

				numberInput.setText(delDigit.toString());
				numberInput.setSelection(tempIndex - 1);
				// Removing the last character hides the input row, which insertDigit shows again
				// on the next key.
				if (delDigit.length() < 1) {
					numberInputLayout.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inter_dial_conf_select);
		// 创建dao
		repository = BindingStatusStore.getInstance(getApplicationContext());
		
		// 初始化数据
		registrationInfo = RegistrationManager.getRegistrationInfo(getApplicationContext());
		// The dialing-tone setting defaults to on (1) when it is missing. toneLock is a field
		// initializer, so it is already set when onCreate runs.
		Object lock;
		try {
			// 是否可以播放键盘声音
			dtmfToneEnabled = Settings.System.getInt(
					getContentResolver(),
					Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
			lock = toneLock;
			// 对于声音播放对象设置同步锁
			synchronized (lock) {
				// The generator is created only when tones are enabled, at volume 85 on the DTMF
				// stream, and the hardware volume keys are pointed at that stream.
				if (dtmfToneEnabled && toneGenerator == null) {
					toneGenerator = new ToneGenerator(
							AudioManager.STREAM_DTMF, 85);
					setVolumeControlStream(AudioManager.STREAM_DTMF);
				}
			}
		} catch (Exception e) {
			// There was a problem with the Settings.System.getInt call or
			// while creating the ToneGenerator. So disable tones.
			dtmfToneEnabled = false;
			toneGenerator = null;
		}

		// Views must be bound before the adapter and empty view are attached to contactsList.
		bindViews();
		
		// Loads the history for the registered account into the shared list; onResume then reloads
		// it, including on the first start.
		callInfoList.clear();
		callInfoList.addAll(repository.queryCallInfoList(registrationInfo.getAccount()));
		adapter = new ContactListAdapter(this, callInfoList);
		contactsList.setAdapter(adapter);

		View emptyLayout = findViewById(R.id.ll_inter_dial_conf_no_data);
		noDataImage = emptyLayout.findViewById(R.id.iv_inter_dial_conf_no_data);
		noDataTextLayout = emptyLayout.findViewById(R.id.ll_inter_dial_conf_no_data_text);
		contactsList.setEmptyView(emptyLayout);
		noDataTextLayout.setVisibility(View.GONE);
		
		// Touches on the list are handled by ListTouchListener, which receives this activity.
		contactsList.setOnTouchListener(new ListTouchListener(this));
		
		// 第一次进入提示
		SharedPreferences sharedPreferences = getSharedPreferences("data",
				MODE_PRIVATE);
		// The reminder dialog appears only while the "show_inter_dialog" flag is unset or true.
		// The flag is written false right after the dialog is shown, so it appears once per app
		// data.
		boolean firstShow = sharedPreferences.getBoolean("show_inter_dialog",
				true);
		String title = getResources().getString(
				R.string.International_call_reminder);
		if (firstShow) {
			DialogUtil.createConfirmDialog(InterDialConfSelectActivity.this, title, new ViewDetailsClickListener(this), "查看").show();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("show_inter_dialog", false);
			editor.apply();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the generator under the same lock used by playDtmfTone, then nulls it so later
		// tone calls return early.
		synchronized (toneLock) {
			if (toneGenerator != null) {
				toneGenerator.release();
				toneGenerator = null;
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Refreshes the shared list on every return to the screen and passes it to the adapter
		// again, so calls made elsewhere show up without recreating the activity.
		super.onResume();
		// 初始化数据
		callInfoList.clear();
		callInfoList.addAll(repository.queryCallInfoList(registrationInfo
				.getAccount()));
		adapter.setData(callInfoList);
	}
	
	/********** 拨号键盘 ***********/
	/**
	 * 键盘声音的锁
	 */
	private Object toneLock = new Object();
		
}
