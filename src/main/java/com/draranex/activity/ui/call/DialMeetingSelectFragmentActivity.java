/*
 * Lets the user pick meeting participants from three fragments (contacts, local meeting groups,
 * recent contacts) or by typing a number on an on-screen dial keypad, with a cap of maxSelectCount
 * (9). Each pick becomes a chip Button in contactsList. The chip's space-stripped number is kept
 * in both selectedPhones and selectedViews, and these two must stay in step. refreshFragments
 * copies selectedPhones into the visible fragment so its checkmarks match. A non-empty keyword
 * makes showSearchResult rank cached contacts with searchContacts, and the search list then
 * replaces the fragment area. Fragments and other screens change the selection through
 * handleEvent, handleBatchEvents, broadcast receivers and onActivityResult.
 */
package com.draranex.activity.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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

import com.draranex.call.ccs.common.util.ContactViewHolder;
import com.draranex.common.utils.APPOnCreateInitCache;
import com.draranex.common.utils.DtmfConfig;
import com.draranex.common.utils.ViewSizeUtils;
import com.draranex.domain.dial.ContactInfo;
import com.draranex.domain.dial.HighlightInfo;
import com.draranex.pocketoffice.R;
import com.draranex.poffice.actionstatistics.ActionStatistics;
import com.draranex.poffice.base.BaseFragmentActivity;
import com.draranex.poffice.base.FragmentSwitcher;
import com.draranex.poffice.comm.DialogHelper;
import com.draranex.poffice.dbdao.CallLogDao;
import com.draranex.poffice.tools.TitleBar;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人，最近邀请人，本机联系人选择界面
 * 
 */
public class DialMeetingSelectFragmentActivity extends BaseFragmentActivity {
	/**
	 * maxSelectCount is this minus one, so 10 gives a cap of 9, shown in amountView as "n/9".
	 */
	public final int maxContactsLimit = 10;
	public final int firstIndex = 0;
	public final int secondIndex = 1;
	public final int thirdIndex = 2;
	public final int fourthIndex = 4;
	public final int fifthIndex = 5;
	public final int specialIndexA = 11;
	public final int specialIndexB = 12;
	/** 最多可选择的人数 */
	private final int maxSelectCount = maxContactsLimit - 1;

	/**
	 * The three tab fragments are cast to their concrete types in setFragmentsEnabled and
	 * refreshFragments.
	 */
	Fragment contactsFragment;
	Fragment groupFragment;
	Fragment recentFragment;
	/**
	 * Only the runtime type of currentFragment is checked; refreshFragments then updates the
	 * matching field above, not this object.
	 */
	Fragment currentFragment;
	private BroadcastReceiver membersReceiver;
	/**
	 * addContact rebuilds this count from the number of children in contactsList, so it can be
	 * corrected even if it drifts from selectedPhones.size().
	 */
	int selectedCount; // 将要发起会议的人数
	/**
	 * Reassigned from the shared APPOnCreateInitCache map on every search, so results follow the
	 * cache's current contents.
	 */
	Map<String, ContactInfo> contactMap; // 本机联系人数据源，每次进入搜索都去重新读取，保持数据同步
	SearchResultAdapter adapter; // 搜索后的数据显示adapter
	ListView searchList; // 搜索后的数据显示list

	TextView amountView; // 已选人数
	TextView titleView;

	// 标签
	String[] tabTitles = { "最近联系人", "本机联系人", "本地会议组" };
	LinearLayout contactsList; // 选择的联系人list
	LinearLayout dialKeyLayout; // 拨号键盘布局

	private RelativeLayout okLayout; // 确认按钮
	FrameLayout contentFrame;
	private ImageButton digit0Button;// 拨号按钮
	private ImageButton digit1Button;
	private ImageButton digit2Button;
	private ImageButton digit3Button;
	private ImageButton digit4Button;
	private ImageButton digit5Button;
	private ImageButton digit6Button;
	private ImageButton digit7Button;
	private ImageButton digit8Button;
	private ImageButton digit9Button;
	private ImageButton starButton;
	private ImageButton poundButton;
	private View callLogView; // 弹出菜单中的 通话记录
	private View callSaveView; // 弹出菜单中的 保存通话记录
	private View callUnreceivedView; // 弹出菜单中的 未接电话
	private RelativeLayout anchorView; // 参考view
	ImageView deleteContactImage; // 删除选择的一个联系人图标
	private ImageView callLogoImage; // 确认按钮中的图标
	ImageView noCallRecordImage; // 无通话记录的图标
	RadioButton hideKeyboardButton; // 弹出或隐藏 键盘
	RadioButton deleteRadioButton;

	EditText numberInput; // 搜索输入框
	View numInputView; // 搜索输入框 布局

	LinearLayout headLayout; // 标准头部 布局
	ImageView headerImage; // 标准头部 图标

	/**
	 * Holds numbers with spaces removed by addContact; onCreate may swap in a whole new list
	 * object taken from an intent extra.
	 */
	List<String> selectedPhones = new ArrayList<String>(); // 已经选择的人的手机号集合
	/**
	 * Numbers pushed out by the merge in onCreate and onActivityResult collect here, and
	 * selectedPhones.removeAll subtracts the whole collected list on each merge step.
	 */
	List<String> removedPhones = new ArrayList<String>(); // 选择列表中被替换掉的号码
	/**
	 * Maps the space-stripped number to its chip Button; a LinkedHashMap, so rebuilding
	 * selectedPhones from its keys keeps insertion order.
	 */
	Map<String, View> selectedViews = new LinkedHashMap<String, View>();

	View popupView;
	int screenWidth;
	private CallLogDao dbDao;
	Context context;
	private TitleBar titleHelper;

	private FragmentManager fragmentManager;
	FragmentSwitcher pagerAdapter;

	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private PopupWindow moreMenuPopup = null;
	public boolean dtmfToneEnabled;

	/**
	 * The same handler is given to all three fragments when onCreate builds them.
	 */
	private Handler handler = new SelectHandler(this);

	private String titleText = "发起会议"; // 确认按钮文字
	protected boolean fromDialControl = false; // 是否从拨号界面发起
	String fromActivity = "";
	private String buttonName = "";
	private TextView okInfoView;

	/**
	 * Set in onCreate as the listener for the title bar's right-hand text.
	 */
	View.OnClickListener tabClickListener = new TabClickListener(this);

	/**
	 * 搜索
	 */
	private List<ContactInfo> searchContacts(String keyword) {
		// Each contact lands in at most one tier, because the else-if order tests initials first,
		// then full pinyin, then phone number. A contact with a non-empty last_time goes to
		// levelFourList whatever tier matched; that list is sorted newest first and placed ahead
		// of the rest. The HighlightInfo is written onto the cached ContactInfo object itself. For
		// example, keyword "zs" found at index 0 of the initials gives state 0, start 0,
		// totalLength 2. If the cache is null, the result is an empty list.
		int totalLength = keyword.length();
		List<ContactInfo> levelOneList = new ArrayList<ContactInfo>();
		List<ContactInfo> levelTwoList = new ArrayList<ContactInfo>();
		List<ContactInfo> levelThreeList = new ArrayList<ContactInfo>();
		List<ContactInfo> levelFourList = new ArrayList<ContactInfo>();
		List<ContactInfo> searchList = new ArrayList<ContactInfo>();
		contactMap = APPOnCreateInitCache.mContactInfoMap;
		if (null != APPOnCreateInitCache.mContactInfoMap) {
			Set<String> keySet = contactMap.keySet();
			Iterator<String> it = keySet.iterator();
			while (it.hasNext()) {
				String key = it.next();
				ContactInfo contactInfo = contactMap.get(key);

				/** 首拼搜索 高亮显示 **/
				if (contactInfo.getE_name_first().contains(keyword)) {
					HighlightInfo hl = new HighlightInfo();
					int start = contactInfo.getE_name_first().indexOf(keyword);
					// The state codes 0, 1 and 2 pick the drawing branch in showHighlight.
					hl.setState(0); // 首拼高亮标志位
					hl.setStart(start);
					hl.setTotalLength(totalLength);
					contactInfo.setHlInfo(hl);
					// 有最近通话时间的单独放
					if (!TextUtils.isEmpty(contactInfo.getLast_time())) {
						levelFourList.add(contactInfo);
						continue;
					}
					levelOneList.add(contactInfo);
				}

				/** 全拼搜索+高亮显示 **/
				else if (contactInfo.getE_name_all().contains(keyword)) {
					HighlightInfo hl = new HighlightInfo();
					int start = contactInfo.getE_name_all().indexOf(keyword);
					hl.setStart(start);
					hl.setState(1); // 全拼高亮标志位
					hl.setTotalLength(totalLength);
					contactInfo.setHlInfo(hl);
					if (!TextUtils.isEmpty(contactInfo.getLast_time())) {
						levelFourList.add(contactInfo);
						continue;
					}
					levelTwoList.add(contactInfo);
				}
				/** 号码搜索 高亮显示 **/
				else if (contactInfo.getPhoneNumber().contains(keyword)) {
					HighlightInfo hl = new HighlightInfo();
					int start = contactInfo.getPhoneNumber().indexOf(keyword);
					hl.setStart(start);
					hl.setState(2); // 号码高亮标志位
					hl.setTotalLength(totalLength);
					contactInfo.setHlInfo(hl);
					if (!TextUtils.isEmpty(contactInfo.getLast_time())) {
						levelFourList.add(contactInfo);
						continue;
					}
					levelThreeList.add(contactInfo);
				}
			}

			/** 对levelFourList 按照最近通话时间排序 **/
			if (levelFourList.size() > 0) {
				// sortByLastTime needs numeric last_time values; only contacts with a non-empty
				// last_time reach this list.
				sortByLastTime(levelFourList);
			}

			// Final order is recent callers, then initials matches, then full-pinyin matches, then
			// number matches.
			searchList.addAll(levelFourList);
			searchList.addAll(levelOneList); // 首拼
			searchList.addAll(levelTwoList); // 全拼
			searchList.addAll(levelThreeList); // 号码
			return searchList;
		}
		return new ArrayList<ContactInfo>();
	}

	/**
	 * 删除光标前的一个字符
	 */
	static void deleteBeforeCursor(EditText text) {
		// Does nothing for empty text or a cursor at position 0; otherwise it removes the range
		// [sel-1, sel). With cursor 3 in "1234", that removes '3'.
		if (!TextUtils.isEmpty(text.getText().toString()) && text.getSelectionStart() > 0) {
			text.getText().delete(text.getSelectionStart() - 1, text.getSelectionStart());
		}
	}

	/**
	 * 在光标处插入文字
	 */
	static void insertAtCursor(EditText text, String s) {
		// Inserts at the selection start; if a range is selected, it is not replaced.
		text.getText().insert(text.getSelectionStart(), s);
	}

	/**
	 * 打开指定界面并关闭当前界面
	 */
	static void startAndFinish(DialMeetingSelectFragmentActivity activity, Class<?> cls) {
		// Relies on activity.context, which onCreate sets.
		activity.startActivity(new Intent(activity.context, cls));
		activity.finish();
	}

	/**
	 * 根据高亮信息设置搜索条目的名称和号码
	 * 
	 * @param pinyinLengths
	 *            每个拆分项对应的拼音长度
	 */
	static void showHighlight(HighlightInfo info, String name, String number, ContactViewHolder holder,
			int[] pinyinLengths) {
		// Initials mode: symbol tokens are appended uncoloured and counted, so i - symbolCount
		// lines up with the position in the initials string. With tokens [张, 三, -, 李], start 1 and
		// totalLength 2, token 三 gives 1-0=1 and is in range. "-" raises symbolCount to 1. 李 gives
		// 3-1=2 ≤ 2 and is also in range. Only the first character of a matched token is blue;
		// flag 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE.
		if (info.getState() == 0) {
			holder.nameView.setText(null);
			ArrayList<String> split = new ArrayList<String>();
			splitTokensKeepSymbols(name, split);
			int symbolCount = 0;
			for (int i = 0; i < split.size(); i++) {
				String token = split.get(i);
				if (token.matches("[^\\u4E00-\\u9FA5a-zA-Z0-9]")) {
					// 特殊字符不计入首拼下标
					symbolCount++;
					holder.nameView.append(token);
				} else {
					SpannableString span = new SpannableString(split.get(i));
					if (i - symbolCount >= info.getStart()
							&& i - symbolCount <= info.getStart() + info.getTotalLength() - 1) {
						try {
							span.setSpan(new ForegroundColorSpan(Color.rgb(72, 145, 243)), 0, 1, 18);
							holder.nameView.append(span);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						span.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, split.get(i).length(), 18);
						holder.nameView.append(span);
					}
				}
			}
			holder.numberView.setText(number);
			return;
		}
		// Full-pinyin mode needs one pinyin length per splitTokens token; on any count mismatch,
		// the name is shown plain.
		if (info.getState() == 1) {
			holder.nameView.setText("");
			ArrayList<String> split = new ArrayList<String>();
			splitTokens(name, split);
			if (split.size() == pinyinLengths.length) {
				// 每个汉字对应的拼音长度
				List<Integer> chineseLengths = new ArrayList<Integer>();
				for (int i = 0; i < split.size(); i++) {
					if (split.get(i).matches("[\\u4E00-\\u9FA5]")) {
						chineseLengths.add(Integer.valueOf(pinyinLengths[i]));
					}
				}
				int chineseIndex = 0;
				int pinyinPos = 0;
				int start = info.getStart();
				int end = info.getStart() + info.getTotalLength() - 1;
				// pinyinPos is the offset of this character's pinyin within the full pinyin
				// string. A Chinese character advances it by its pinyin length, a letter or digit
				// by 1, and a symbol not at all.
				for (int i = 0; i < name.length(); i++) {
					String ch = new StringBuilder(String.valueOf(name.charAt(i))).toString();
					if (ch.matches("[^\\u4E00-\\u9FA5a-zA-Z0-9]")) {
						holder.nameView.append(ch);
					} else if (ch.matches("[\\u4E00-\\u9FA5]")) {
						SpannableString span = new SpannableString(ch);
						int pinyinLength = chineseLengths.get(chineseIndex);
						// A Chinese character is lit if its pinyin starts inside [start, end], or
						// if its pinyin spans start so the match begins mid-syllable. With lengths
						// {5,3}, start 2 and totalLength 4 (end 5), the first character at 0..4
						// covers 2, and the second starts at 5 ≤ end, so both are lit.
						if (pinyinPos >= start && pinyinPos <= end
								|| pinyinPos <= start && pinyinPos + pinyinLength - 1 >= start) {
							try {
								span.setSpan(new ForegroundColorSpan(Color.rgb(72, 145, 243)), 0, 1, 18);
								holder.nameView.append(span);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							span.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, 1, 18);
							holder.nameView.append(span);
						}
						chineseIndex++;
						pinyinPos += pinyinLength;
					} else if (ch.matches("[a-zA-Z0-9]")) {
						SpannableString span = new SpannableString(ch);
						if (pinyinPos >= start && pinyinPos <= end) {
							try {
								span.setSpan(new ForegroundColorSpan(Color.rgb(72, 145, 243)), 0, 1, 18);
								holder.nameView.append(span);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							span.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, 1, 18);
							holder.nameView.append(span);
						}
						pinyinPos++;
					}
				}
			} else {
				holder.nameView.append(name);
			}
			holder.numberView.setText(number);
		} else if (info.getState() == 2) {
			SpannableString span = new SpannableString(number);
			try {
				span.setSpan(new ForegroundColorSpan(Color.rgb(72, 145, 243)), info.getStart(),
						info.getStart() + info.getTotalLength(), 18);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.nameView.setText(name);
			holder.numberView.setText(span);
		}
	}

	/**
	 * 对名称拆分 中文按单个字分，英文按字母连续分
	 */
	private static void splitTokens(String name, ArrayList<String> split) {
		// Letters and digits build runs; each Chinese character becomes its own token; anything
		// else ends the current run and is dropped. "ab张-c" becomes [ab, 张, c]. Consecutive
		// Chinese characters add no empty token, because a run is only emitted when
		// isPreCharEnglish is set.
		StringBuilder str = new StringBuilder();
		boolean isPreCharEnglish = false;
		for (int i = 0; i < name.length(); i++) {
			if (new StringBuilder(String.valueOf(name.charAt(i))).toString().matches("[0-9a-zA-Z]")) {
				isPreCharEnglish = true;
				str.append(name.charAt(i));
			} else if (new StringBuilder(String.valueOf(name.charAt(i))).toString().matches("[\\u4E00-\\u9FA5]")) {
				// "[\\u4E00-\\u9FA5]" 判断字符是否为中文
				// 非[0-9a-zA-Z]字符跟中文字符直接分拆
				if (isPreCharEnglish) {
					split.add(str.toString());
				}
				str = new StringBuilder();
				split.add(new StringBuilder(String.valueOf(name.charAt(i))).toString());
				isPreCharEnglish = false;
			} else {// 将特殊字符过滤
				if (isPreCharEnglish) {
					split.add(str.toString());
				}
				str = new StringBuilder();
				isPreCharEnglish = false;
				continue;
			}
		}
		// Emits a trailing letter run that no later character closed.
		if (str.length() > 0) {
			split.add(str.toString());
		}
	}

	/**
	 * 对名称拆分 中文按单个字分，英文按字母连续分，特殊字符单独保留
	 */
	static void splitTokensKeepSymbols(String name, ArrayList<String> split) {
		// Same as splitTokens, except every other character becomes its own token, so "ab张-c"
		// becomes [ab, 张, -, c]. showHighlight counts those tokens to keep its initials index
		// aligned.
		StringBuilder str = new StringBuilder();
		boolean isPreCharEnglish = false;
		for (int i = 0; i < name.length(); i++) {
			if (new StringBuilder(String.valueOf(name.charAt(i))).toString().matches("[0-9a-zA-Z]")) {
				isPreCharEnglish = true;
				str.append(name.charAt(i));
			} else if (new StringBuilder(String.valueOf(name.charAt(i))).toString().matches("[\\u4E00-\\u9FA5]")) {
				// "[\\u4E00-\\u9FA5]" 判断字符是否为中文
				// 非[0-9a-zA-Z]字符跟中文字符直接分拆
				if (isPreCharEnglish) {
					split.add(str.toString());
				}
				str = new StringBuilder();
				split.add(new StringBuilder(String.valueOf(name.charAt(i))).toString());
				isPreCharEnglish = false;
			} else {// 将特殊字符分拆
				if (isPreCharEnglish) {
					split.add(str.toString());
				}
				str = new StringBuilder();
				split.add(new StringBuilder(String.valueOf(name.charAt(i))).toString());
				isPreCharEnglish = false;
			}
		}
		if (str.length() > 0) {
			split.add(str.toString());
		}
	}

	/**
	 * 按照最近通信时间对联系人排序
	 */
	private static void sortByLastTime(List<ContactInfo> item) {
		// Exchange sort in descending last_time order, O(n²): whenever a later element is newer
		// than the one at i, the two swap places. Every last_time must parse as a long.
		for (int i = 0; i < item.size(); i++) {
			for (int j = i + 1; j < item.size(); j++) {
				if (Long.parseLong(item.get(j).getLast_time()) > Long
						.parseLong(item.get(i).getLast_time())) {
					ContactInfo temp = item.get(i);
					ContactInfo tempP = item.get(j);
					item.set(i, tempP);
					item.set(j, temp);
				}
			}
		}
	}

	/**
	 * 禁用enabled为true \ 启用enabled为false
	 * 
	 * @param enabled
	 *            如果为true 则禁用Fragment View \ 如果为False 则启用FragmentView
	 */
	private void setFragmentsEnabled(boolean enabled) {
		((ContactsSelectFragment) contactsFragment).setSelectionLocked(enabled);
		((GroupSelectFragment) groupFragment).setSelectionLocked(enabled);
		((RecentSelectFragment) recentFragment).setSelectionLocked(enabled);
	}

	/**
	 * 号码是否已被选择
	 */
	static boolean isNumberSelected(DialMeetingSelectFragmentActivity activity, String number) {
		number.replaceAll(" ", "");
		// PhoneNumberUtils.compare allows for formatting differences, so a stored number can match
		// without being string-equal.
		for (String selected : activity.selectedPhones) {
			if (PhoneNumberUtils.compare(number, selected)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据输入的关键字显示搜索结果，关键字为空时恢复原列表
	 */
	static void showSearchResult(DialMeetingSelectFragmentActivity activity, String keyword) {
		// An empty or null keyword skips to the reset branch at the end.
		if (!TextUtils.isEmpty(keyword)) {
			List results = new ArrayList();
			List<ContactInfo> matched = activity.searchContacts(keyword);
			if (matched.size() > 0) {
				results.addAll(matched);
			}
			// Looks for a contact whose number equals the typed keyword exactly.
			boolean exists = false;
			for (Object item : results) {
				if (!(item instanceof ContactInfo)) {
					continue;
				}
				if (TextUtils.equals(((ContactInfo) item).getPhoneNumber(), keyword)) {
					exists = true;
					break;
				}
			}
			// 输入的号码不在结果中时，作为第一条显示
			ContactInfo typedNumber = new ContactInfo("-1", "-1", keyword, keyword, "", -1);
			if (!exists) {
				results.add(0, typedNumber);
			}
			// Either an exact match exists or the typed entry was just inserted, so this is true
			// for any non-empty keyword, and the search list replaces the fragment area.
			if (results.size() > 0) {
				activity.adapter.setData(results);
				activity.adapter.notifyDataSetChanged();
				activity.searchList.setVisibility(View.VISIBLE);
				activity.contentFrame.setVisibility(View.GONE);
				return;
			}
			activity.searchList.setVisibility(View.GONE);
			return;
		}
		// Clearing the keyword empties the adapter, brings back the fragments and resyncs their
		// checkmarks.
		activity.adapter.setData(new ArrayList<>());
		activity.adapter.notifyDataSetChanged();
		activity.searchList.setVisibility(View.GONE);
		activity.contentFrame.setVisibility(View.VISIBLE);
		activity.refreshFragments();
	}

	/**
	 * 对外提供添加操作
	 * 
	 * @param obj
	 */
	final void addContact(Object obj) {
		// The new chip goes in at index 2. If contactsList holds two other children plus n chips,
		// childCount - 1 is n + 1, which equals the incremented count. Any other value is
		// overwritten with that figure.
		selectedCount++;
		if (selectedCount == contactsList.getChildCount() - 1) {
			amountView.setText(selectedCount + "/" + maxSelectCount);
		} else {
			selectedCount = contactsList.getChildCount() - 1;
			amountView.setText(selectedCount + "/" + maxSelectCount);
		}
		// At the cap, the fragments are locked; the flag name is inverted, so true locks
		// selection.
		if (selectedCount == maxSelectCount) {
			setFragmentsEnabled(true);
		}
		String userId = null;
		String displayName = null;
		// A ContactInfo gives its number and display name; a String is used as both. Spaces are
		// removed from both.
		if (obj instanceof ContactInfo) {
			userId = ((ContactInfo) obj).getPhoneNumber().replace(" ", "");
			displayName = ((ContactInfo) obj).getDisplayName()
					.replace(" ", "");
		}
		if (obj instanceof String) {
			displayName = ((String) obj).replaceAll(" ", "");
			userId = ((String) obj).replaceAll(" ", "");
		}
		selectedPhones.add(userId);
		System.out.println("check_list_contacts size "
				+ selectedPhones.size());
		Button selectedContact = new Button(context);
		selectedContact.setText(displayName);
		// A typed number gets a placeholder ContactInfo tag, so every chip carries a ContactInfo.
		if (obj instanceof String) {
			selectedContact.setTag(new ContactInfo("-1", "-1", displayName,
					userId, "", -1));
		} else {
			selectedContact.setTag(obj);
		}
		selectedContact
				.setBackgroundResource(R.drawable.btn_select_contact);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(5, 0, 5, 0);
		selectedContact.setLayoutParams(lp);
		selectedContact.setPadding(5, 0, 5, 0);
		selectedContact.setHeight(ViewSizeUtils.getContactButtonHeight());
		selectedContact.setTextColor(getResources().getColor(
				R.color.white));
		// Runs after userId is in selectedPhones, so the visible fragment already shows the new
		// selection.
		refreshFragments();
		selectedContact.setOnClickListener(new SelectedContactClickListener(this, userId));
		// Index 2 puts the newest chip ahead of earlier ones, after the leading children.
		contactsList.addView(selectedContact, 2);
		// Keyed by the stripped number, the same key removeContact and the merge code search.
		selectedViews.put(userId, selectedContact);
	}

	/**
	 * 对外提供移除操作
	 * 
	 * @param obj
	 */
	private void removeContact(Object obj) {
		// The fragments end up unlocked after any removal: even if the cap check relocks them,
		// setFragmentsEnabled(false) runs again below.
		setFragmentsEnabled(false);
		selectedCount--;
		amountView.setText(selectedCount + "/" + maxSelectCount);
		if (selectedCount == maxSelectCount) {
			setFragmentsEnabled(true);
		}
		String removeId = null;
		if (obj instanceof ContactInfo) {
			removeId = ((ContactInfo) obj).getPhoneNumber().replace(" ", "");
			((ContactInfo) obj).getDisplayName().replace(" ", "");
		}
		setFragmentsEnabled(false);
		// 号码互相包含即视为同一联系人，从选择列表中移除
		Iterator<String> it = selectedViews.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			// The non-short-circuit | tests both directions, so removing "13800001111" also drops
			// a chip keyed "+8613800001111". Both views and both numbers are removed, and
			// it.remove() keeps the iteration valid while the map shrinks.
			if (key.contains(removeId) | removeId.contains(key)) {
				contactsList.removeView(selectedViews.get(key));
				contactsList.removeView(selectedViews.get(removeId));
				selectedPhones.remove(removeId);
				selectedPhones.remove(key);
				it.remove();
			}
		}
		refreshFragments();
		// The search list may show checkmarks based on selectedPhones, so it is redrawn too.
		adapter.notifyDataSetChanged(); // 移除选择的联系人的时候，动态更新搜索列表
		// Broadcasts the removed number under action "android.intent.action.MAIN2" with extra
		// "number".
		Intent i = new Intent("android.intent.action.MAIN2");
		i.putExtra("number", removeId);
		sendBroadcast(i);
	}

	/**
	 * 播放按键音
	 */
	static void playDtmfTone(DialMeetingSelectFragmentActivity activity) {
		// Stream 8 is AudioManager.STREAM_DTMF and tone 1 is ToneGenerator.TONE_DTMF_1. onResume
		// sets the flag from the system setting, and any failure is only logged.
		try {
			if (activity.dtmfToneEnabled) {
				new ToneGenerator(8, DtmfConfig.TONE_VOLUME).startTone(1, DtmfConfig.TONE_DURATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把已选择的号码同步给当前显示的Fragment
	 */
	final void refreshFragments() {
		// Only the fragment whose type matches currentFragment gets the shared selectedPhones list
		// and redraws.
		if (currentFragment instanceof ContactsSelectFragment) {
			((ContactsSelectFragment) contactsFragment).setSelectedPhones(selectedPhones);
			((ContactsSelectFragment) contactsFragment).adapter.notifyDataSetChanged();
		}
		if (currentFragment instanceof GroupSelectFragment) {
			((GroupSelectFragment) groupFragment).setSelectedPhones(selectedPhones);
			((GroupSelectFragment) groupFragment).adapter.notifyDataSetChanged();
		}
		if (currentFragment instanceof RecentSelectFragment) {
			((RecentSelectFragment) recentFragment).setSelectedPhones(selectedPhones);
			((RecentSelectFragment) recentFragment).adapter.notifyDataSetChanged();
		}
	}

	/** 隐藏头部布局 */
	static void hideHeadLayout(DialMeetingSelectFragmentActivity activity) {
		activity.headLayout.setVisibility(View.GONE);
	}

	/** 启用Fragment中的选择 */
	static void unlockFragments(DialMeetingSelectFragmentActivity activity) {
		activity.setFragmentsEnabled(false);
	}

	/** 显示头部布局 */
	static void showHeadLayout(DialMeetingSelectFragmentActivity activity) {
		activity.headLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 弹出通话记录的菜单
	 */
	public final void showPopup() {
		// Anchors the menu under the title layout, 3 px higher; moreMenuPopup is created in
		// onCreate, so call this only afterwards.
		moreMenuPopup.showAsDropDown(anchorView, 0, -3);
	}

	/**
	 * 对外提供批量添加、移除操作
	 * 
	 * @param obj
	 */
	public final void handleBatchEvents(Object obj) {
		// obj must be an ArrayList of Bundles, each with a "method" and a Serializable "domain".
		if (obj != null) {
			ArrayList<Bundle> objects = (ArrayList<Bundle>) obj;
			for (Bundle bundle : objects) {
				String method = bundle.getString("method");
				Serializable data = bundle.getSerializable("domain");
				if (TextUtils.equals(method, "add")) {
					// At the cap, a toast is shown and the loop stops, so every later bundle,
					// removes included, is skipped.
					if (selectedCount == maxSelectCount) {
						Toast.makeText(context, "选择人数已超过上限", Toast.LENGTH_SHORT)
								.show();
						refreshFragments();
						break;
					}
					addContact(data);
				} else if (TextUtils.equals(method, "remove")) {
					removeContact(data);
				}
			}
			// After any batch, a leftover search keyword is cleared and the keypad is shown again
			// with its "up" icon.
			if (!TextUtils.isEmpty(numberInput.getText().toString())) {
				numberInput.setText("");
				hideKeyboardButton.setCompoundDrawablesWithIntrinsicBounds(
						null,
						context.getResources().getDrawable(
								R.drawable.cc_under_keypad_up_xml), null,
						null);
				dialKeyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 对外提供添加、移除操作
	 * 
	 * @param obj
	 */
	public final void handleEvent(String method, Object obj) {
		// Any method other than "add" is treated as a removal.
		if (TextUtils.equals(method, "add")) {
			addContact(obj);
		} else {
			removeContact(obj);
		}
		if (!TextUtils.isEmpty(numberInput.getText().toString())) {
			numberInput.setText("");
			hideKeyboardButton.setCompoundDrawablesWithIntrinsicBounds(null,
					context.getResources().getDrawable(
							R.drawable.cc_under_keypad_up_xml), null, null);
			dialKeyLayout.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏popup窗口 */
	public final void dismissPopup() {
		moreMenuPopup.dismiss();
	}

	/** 改变键盘状态 */
	public final void hideDialKeypad() {
		// Hides the keypad only if it is visible, switching the toggle to its "down" icon.
		if (dialKeyLayout.getVisibility() == View.VISIBLE) {
			hideKeyboardButton.setCompoundDrawablesWithIntrinsicBounds(null,
					context.getResources().getDrawable(
							R.drawable.cc_under_keypad_down_xml), null, null);
			dialKeyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK leave the selection unchanged.
		if (resultCode == RESULT_OK) {
			// Each successful result replaces the receiver for "android.intent.action.MAIN".
			if (membersReceiver != null) {
				unregisterReceiver(membersReceiver);
			}
			membersReceiver = new ResultMembersReceiver(this);
			IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
			DialMeetingSelectFragmentActivity.this.registerReceiver(membersReceiver,
					filter);
			@SuppressWarnings("unchecked")
			List<ContactInfo> mlist = (List<ContactInfo>) data
					.getSerializableExtra("select_group_members");
			// Zeroed so the addContact calls below rebuild the count from the chips.
			selectedCount = 0;
			Iterator<String> it = selectedViews.keySet().iterator();
			// Keys are copied first, so selectedViews can be changed inside the loop below.
			List<String> selectedTempIds = new ArrayList<String>();
			while (it.hasNext()) {
				String key = it.next();
				selectedTempIds.add(key);
			}
			// 号码互相包含的已选联系人先从选择列表中移除，再重新添加
			for (ContactInfo contactInfo : mlist) {
				for (String key : selectedTempIds) {
					if ((contactInfo.getPhoneNumber().contains(key))
							| (key.contains(contactInfo.getPhoneNumber()))) {
						contactsList.removeView(selectedViews.get(key));
						contactsList.removeView(selectedViews.get(contactInfo
								.getPhoneNumber()));
						selectedViews.remove(key);
						removedPhones.add(key);
					}
				}
				selectedPhones.removeAll(removedPhones);
				addContact(contactInfo);
			}
			// selectedPhones is rebuilt from the chip map, so both match after the merge, in chip
			// insertion order.
			Iterator<String> it2 = selectedViews.keySet().iterator();
			selectedPhones.clear();
			while (it2.hasNext()) {
				String key = it2.next();
				selectedPhones.add(key);
			}
			refreshFragments();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window and content view must be set up before any findViewById call below.
		setupWindow();
		setupContentView();
		findViewById(R.id.ll_head_group).setVisibility(View.VISIBLE);
		// Set before the chat branch, where addContact builds Buttons with this context.
		context = DialMeetingSelectFragmentActivity.this;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		dbDao = CallLogDao.getInstance(context);
		adapter = new SearchResultAdapter(this);
		fragmentManager = getSupportFragmentManager();
		pagerAdapter = new FragmentSwitcher(fragmentManager);
		contactsFragment = new ContactsSelectFragment(context, handler);
		groupFragment = new GroupSelectFragment(context, handler);
		recentFragment = new RecentSelectFragment(context, handler);
		// A fresh instance used only as a type marker, so the contacts tab counts as current for
		// refreshFragments.
		currentFragment = new ContactsSelectFragment();
		((ContactsSelectFragment) contactsFragment).setSelectedPhones(selectedPhones);
		pagerAdapter.addFragment(contactsFragment);
		// Looked up early because the chatactivity and groupProfileActivity branches call
		// addContact, which needs amountView and contactsList.
		amountView = (TextView) findViewById(R.id.tv_meetting_amount);
		contactsList = (LinearLayout) findViewById(R.id.ll_contacts_list);
		Intent intent = getIntent();
		fromActivity = intent.getStringExtra("fromActivity");
		if (fromActivity == null) {
			fromActivity = "";
		}
		buttonName = intent.getStringExtra("buttonName");
		// The dial screen passes its chosen numbers directly; the list may be null, which is
		// handled at the null check below.
		if ("dialControlActivity".equals(fromActivity)) {// 拨号界面传入选择的id
			fromDialControl = true;
			selectedPhones.clear();
			selectedPhones = (List<String>) intent
					.getSerializableExtra("check_contacts");
		} else if ("chatactivity".equals(fromActivity)) {// 从聊天界面跳转
			List<ContactInfo> checkContactInfo = (List<ContactInfo>) intent
					.getSerializableExtra("selected_domain");
			selectedPhones.clear();
			selectedViews.clear();
			selectedCount = 0;
			for (Object item : checkContactInfo) {
				addContact(item);
			}
		} else if ("groupProfileActivity".equals(fromActivity)) {// 从会议组界面跳转
			membersReceiver = new GroupMembersReceiver(this);
			IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
			DialMeetingSelectFragmentActivity.this.registerReceiver(membersReceiver,
					filter);
			@SuppressWarnings("unchecked")
			List<ContactInfo> mlist = (List<ContactInfo>) intent
					.getSerializableExtra("select_group_members");
			selectedCount = 0;
			Iterator<String> it = selectedViews.keySet().iterator();
			List<String> selectedTempIds = new ArrayList<String>();
			while (it.hasNext()) {
				String key = it.next();
				selectedTempIds.add(key);
			}
			// 号码互相包含的已选联系人先从选择列表中移除，再重新添加
			for (ContactInfo contactInfo : mlist) {
				for (String key : selectedTempIds) {
					if ((contactInfo.getPhoneNumber().contains(key))
							| (key.contains(contactInfo.getPhoneNumber()))) {
						contactsList.removeView(selectedViews.get(key));
						contactsList.removeView(selectedViews.get(contactInfo
								.getPhoneNumber()));
						selectedViews.remove(key);
						removedPhones.add(key);
					}
				}
				selectedPhones.removeAll(removedPhones);
				addContact(contactInfo);
			}
			Iterator<String> it2 = selectedViews.keySet().iterator();
			selectedPhones.clear();
			while (it2.hasNext()) {
				String key = it2.next();
				selectedPhones.add(key);
			}
			refreshFragments();
		}
		titleText = intent.getStringExtra("buttonName");
		// Afterwards selectedPhones is non-null and selectedCount equals its size.
		if (selectedPhones != null) {
			selectedCount = selectedPhones.size();
		} else {
			selectedPhones = new ArrayList<String>();
		}
		titleHelper = new TitleBar(DialMeetingSelectFragmentActivity.this);
		contentFrame = (FrameLayout) findViewById(R.id.fr_content);
		noCallRecordImage = (ImageView) findViewById(R.id.iv_none_call_record);
		contactsList = (LinearLayout) findViewById(R.id.ll_contacts_list);
		dialKeyLayout = (LinearLayout) findViewById(R.id.layout_dialkey);
		anchorView = (RelativeLayout) titleHelper.getTitleLayout(); // 设置参考view ,
																	// 以此view为锚
		popupView = getLayoutInflater().inflate(R.layout.testpopupwindow, null);
		callLogView = popupView.findViewById(R.id.ll_call_log); // 通话记录
		callLogView.setOnClickListener(new CallLogClickListener(this));
		callSaveView = popupView.findViewById(R.id.ll_call_save); // 保存通话记录
		callSaveView.setOnClickListener(new CallSaveClickListener(this));
		callUnreceivedView = popupView.findViewById(R.id.ll_call_un_recived); // 未接来电
		callUnreceivedView.setOnClickListener(new CallUnreceivedClickListener(this));
		moreMenuPopup = new PopupWindow(popupView, screenWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		moreMenuPopup.setOutsideTouchable(true);
		moreMenuPopup
				.setOnDismissListener(new PopupDismissListener(this));
		moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
		okLayout = (RelativeLayout) findViewById(R.id.rl_ok);
		headLayout = (LinearLayout) findViewById(R.id.ll_head);
		searchList = (ListView) findViewById(R.id.lv_search);
		searchList.setAdapter(adapter);
		searchList.setOnItemClickListener(adapter);
		hideKeyboardButton = (RadioButton) findViewById(R.id.btn_hide_keyborad);
		titleView = titleHelper.getTitleTextView();
		amountView = (TextView) findViewById(R.id.tv_meetting_amount);
		numberInput = (EditText) findViewById(R.id.tv_num);
		// On SDK 10 and below, TYPE_NULL stops the soft keyboard. Newer versions hide it and call
		// setShowSoftInputOnFocus(false) by reflection (setSoftInputShownOnFocus up to SDK 16), so
		// the field keeps its cursor while input comes from the dial keypad. A reflection failure
		// is only logged.
		if (Build.VERSION.SDK_INT <= 10) {
			numberInput.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try {
				if (Build.VERSION.SDK_INT > 16) {
					setShowSoftInputOnFocus = cls.getMethod(
							"setShowSoftInputOnFocus", boolean.class);
				} else {
					setShowSoftInputOnFocus = cls.getMethod(
							"setSoftInputShownOnFocus", boolean.class);
				}
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(numberInput, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The keypad starts hidden; the performClick on hideKeyboardButton at the end of onCreate
		// lets its listener run once.
		dialKeyLayout.setVisibility(View.GONE);
		dialKeyLayout.setOnTouchListener(new DialKeyTouchListener(this));
		searchList.setOnTouchListener(new SearchTouchListener(this));
		okLayout.setOnClickListener(new ConfirmClickListener(this));
		titleView = titleHelper.getTitleTextView();

		okInfoView = ((TextView) findViewById(R.id.tv_ok_info));
		deleteContactImage = (ImageView) findViewById(R.id.iv_del_contact);
		callLogoImage = ((ImageView) findViewById(R.id.iv_call_logo));
		okInfoView.setText(titleText);
		// These four sources show "确认添加" with the call icon hidden; every other source shows
		// "发起会议" with the icon, replacing the text set just above.
		if (fromActivity.equals("contactsGroupActivity")
				|| fromActivity.equals("groupProfileActivity")
				|| fromActivity.equals("dialControlActivity")
				|| fromActivity.equals("contactDiscussActivity")) {
			findViewById(R.id.iv_call_logo).setVisibility(View.GONE);
			okInfoView.setText("确认添加");
		} else {
			findViewById(R.id.iv_call_logo).setVisibility(View.VISIBLE);
			okInfoView.setText("发起会议");
		}
		numInputView = findViewById(R.id.rl_num_input);
		// 隐藏搜索输入框
		numInputView.setVisibility(View.GONE);
		digit1Button = (ImageButton) findViewById(R.id.btn_1);
		digit2Button = (ImageButton) findViewById(R.id.btn_2);
		digit3Button = (ImageButton) findViewById(R.id.btn_3);
		digit4Button = (ImageButton) findViewById(R.id.btn_4);
		digit5Button = (ImageButton) findViewById(R.id.btn_5);
		digit6Button = (ImageButton) findViewById(R.id.btn_6);
		digit7Button = (ImageButton) findViewById(R.id.btn_7);
		digit8Button = (ImageButton) findViewById(R.id.btn_8);
		digit9Button = (ImageButton) findViewById(R.id.btn_9);
		digit0Button = (ImageButton) findViewById(R.id.btn_0);
		starButton = (ImageButton) findViewById(R.id.btn_star);
		poundButton = (ImageButton) findViewById(R.id.btn_pound);
		deleteRadioButton = ((RadioButton) findViewById(R.id.rb_del));
		// Every key, the delete button, the keypad toggle and the delete-contact icon get their
		// own DialKeyClickListener instance.
		digit1Button.setOnClickListener(new DialKeyClickListener(this));
		digit2Button.setOnClickListener(new DialKeyClickListener(this));
		digit3Button.setOnClickListener(new DialKeyClickListener(this));
		digit4Button.setOnClickListener(new DialKeyClickListener(this));
		digit5Button.setOnClickListener(new DialKeyClickListener(this));
		digit6Button.setOnClickListener(new DialKeyClickListener(this));
		digit7Button.setOnClickListener(new DialKeyClickListener(this));
		digit8Button.setOnClickListener(new DialKeyClickListener(this));
		digit9Button.setOnClickListener(new DialKeyClickListener(this));
		digit0Button.setOnClickListener(new DialKeyClickListener(this));
		deleteRadioButton.setOnClickListener(new DialKeyClickListener(this));
		starButton.setOnClickListener(new DialKeyClickListener(this));
		poundButton.setOnClickListener(new DialKeyClickListener(this));
		hideKeyboardButton.setOnClickListener(new DialKeyClickListener(this));
		deleteContactImage.setOnClickListener(new DialKeyClickListener(this));
		deleteContactImage.setOnLongClickListener(new DeleteLongClickListener(this));
		digit0Button.setOnLongClickListener(new ZeroLongClickListener(this));
		numberInput.addTextChangedListener(new NumberTextWatcher(this));
		headerImage = titleHelper.getTitleImageView();
		// The left button returns through BackClickListener, the right text uses tabClickListener,
		// and the right button is created with resource 0.
		titleHelper
				.setLeftButton(Integer.valueOf(R.drawable.cceim_ic_return_title), null,
						new BackClickListener(this))
				.showTabs().setTitleText("最近联系人").setRightText("会议组", tabClickListener)
				.setRightButton(Integer.valueOf(0), new TitleButtonClickListener(this));
		// The right side of the title bar is hidden when the button label is "创建会议组".
		if (buttonName != null && buttonName.equals("创建会议组")) {
			titleHelper.setRightVisibility(View.GONE);
		} else {
			titleHelper.setRightVisibility(View.VISIBLE);
		}
		hideKeyboardButton.performClick();
		// The tips dialog is shown once: the "show_meeting_tips" flag in the "data" preferences
		// defaults to true and is committed as false right after the dialog opens.
		SharedPreferences preference = getSharedPreferences("data", Context.MODE_PRIVATE);
		if (preference.getBoolean("show_meeting_tips", true)) {
			DialogHelper.createTipsDialog(context, new MeetingTipsListener(this)).show();
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean("show_meeting_tips", false);
			editor.commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Records the statistics event, then unregisters whichever receiver onCreate or
		// onActivityResult registered last.
		ActionStatistics.getInstance(context).recordEvent("16010002");
		if (membersReceiver != null) {
			unregisterReceiver(membersReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a change made in system settings applies on return; a missing
		// setting counts as 0, which turns key tones off.
		if (Settings.System.getInt(getContentResolver(), "dtmf_tone", 0) == 1) {
			dtmfToneEnabled = true;
		} else {
			dtmfToneEnabled = false;
		}
	}

}
