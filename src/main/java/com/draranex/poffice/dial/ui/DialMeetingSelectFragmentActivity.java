/*
 * Runs a contact picker for a conference call of at most nine people. onCreate builds the
 * fragments first, then reads the Intent extras, which may add contacts at once and so need the
 * fragments and the count label. Only after that does it wire the views and the title bar.
 * Selected numbers live in checkedNumbers and their chip buttons in contactViews. addContact and
 * removeContact keep both of these, contactCount and the "n/9" label in step, and refreshFragments
 * passes checkedNumbers to the visible list fragment. Text typed on the in-page keypad is searched
 * in ContactCache by queryContacts, and applyHighlight colours the matched part of each result
 * row.
 */
package com.draranex.poffice.dial.ui;

import android.app.Activity;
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
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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

import com.draranex.poffice.base.BaseFragmentActivity;
import com.draranex.poffice.base.FragmentAdapter;
import com.draranex.poffice.config.ToneConfig;
import com.draranex.poffice.dial.domain.ContactInfo;
import com.draranex.poffice.dial.domain.HighlightInfo;
import com.draranex.poffice.tools.ContactCache;
import com.draranex.poffice.tools.DialogUtil;
import com.draranex.poffice.tools.ScreenUtil;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.ccs.ContactViewHolder;
import com.draranex.poffice.tools.statistics.StatisticsTracker;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment-based activity that hosts the recent, local and group contact lists, a
 * selected-contacts strip, a dial keypad with search, and an overflow popup under the title bar.
 */
public class DialMeetingSelectFragmentActivity extends BaseFragmentActivity {
	final public int codeTen = 10;
	final public int codeZero = 0;
	final public int codeOne = 1;
	final public int codeTwo = 2;
	final public int codeFour = 4;
	final public int codeFive = 5;
	final public int codeEleven = 11;
	final public int codeTwelve = 12;
	/**
	 * Upper limit on selected contacts; it matches the "/9" denominator written into amountText.
	 */
	final private int maxContacts = 9;

	private FragmentManager fragmentManager;
	private ImageButton button0;
	private ImageButton button1;
	private ImageButton button2;
	private ImageButton button3;
	private ImageButton button4;
	private ImageButton button5;
	private ImageButton button6;
	private ImageButton button7;
	private ImageButton button8;
	private ImageButton button9;
	private ImageButton starButton;
	private ImageButton poundButton;
	ImageView deleteContactIcon;
	/**
	 * Number of selected contacts shown in amountText. addContact may reset it from the strip's
	 * child count, readIntentExtras sets it from checkedNumbers, and the group-member paths zero
	 * it before re-adding.
	 */
	int contactCount;
	private RelativeLayout titleBarRoot;

	TextView amountText;
	Fragment recentFragment;
	Fragment localFragment;
	Fragment groupFragment;
	Fragment currentFragment;

	private RelativeLayout okLayout;
	ImageView noCallRecordIcon;
	private TextView okInfoText;
	RadioButton deleteButton;
	View numberInputLayout;
	EditText numberInput;
	LinearLayout contactsListLayout;
	private TitleBar titleBar;
	ImageView titleRightView;
	TextView titleView;
	/**
	 * Points at the shared ContactCache map once queryContacts has run, so it holds the same
	 * entries rather than a copy.
	 */
	Map<String, ContactInfo> contactMap;

	String[] tabTitles = new String[]{"最近联系人", "本机联系人", "本地会议组"};
	RadioButton hideKeyboardButton;
	LinearLayout dialKeyLayout;
	FrameLayout contentFrame;

	SearchAdapter searchAdapter;
	ListView searchList;

	private LinearLayout headLayout;
	private PopupWindow popupWindow;
	View popupView;
	/**
	 * Only a time-of-day pattern, with no date part.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private View callLogView;
	private View callSaveView;
	private View callUnreceivedView;
	/**
	 * Screen width in pixels, read in onCreate before initViews so that initPopupWindow can make
	 * the popup span the full width.
	 */
	int popupWidth;
	Context context;
	/**
	 * Passed to each list fragment so they can post messages back to this activity.
	 */
	private Handler handler = new MessageHandler(this);
	/**
	 * Normalised numbers of the current selection, handed to the fragments by setContacts so their
	 * rows can show which entries are checked. readIntentExtras may replace the list object, so
	 * code must not keep an older reference to it.
	 */
	List<String> checkedNumbers = new ArrayList<String>();
	protected boolean fromDialControl = false;
	String fromActivity = "";
	/**
	 * At most one receiver is held here. onActivityResult unregisters the old one before it
	 * registers a new one, and onDestroy unregisters whatever is left.
	 */
	private BroadcastReceiver membersReceiver;
	private String buttonName = "";
	private String okText = "发起会议";
	/**
	 * Numbers whose chips were replaced when group members were merged in; entries only
	 * accumulate, because nothing in this class clears the list.
	 */
	List<String> removedNumbers = new ArrayList<String>();
	public boolean toneEnabled;
	FragmentAdapter fragmentAdapter;
	/**
	 * Chip button for each selected number, keyed by the number with spaces removed. A
	 * LinkedHashMap keeps insertion order, so rebuilding checkedNumbers from its keys keeps the
	 * order in which contacts were added.
	 */
	Map<String, View> contactViews = new LinkedHashMap<String, View>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initBaseViews and before every findViewById call that
		// follows.
		setContentLayout(com.draranex.pocketoffice.R.layout.select_contact_fragment_layout);
		initBaseViews();
		context = DialMeetingSelectFragmentActivity.this;
		// 得到屏幕的宽度
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		popupWidth = windowManager.getDefaultDisplay().getWidth();
		// Order matters here. Fragments must exist before readIntentExtras, because addContact
		// calls refreshFragments. readIntentExtras must run before initViews, because
		// initListeners reads fromActivity and okText.
		initFragments();
		readIntentExtras();
		initViews();
		initTitleBar();
		// initListeners leaves the keypad GONE, and this single programmatic click runs the
		// toggle's handler once so the keypad starts in the toggled state.
		hideKeyboardButton.performClick();
		// Shows the one-time tips dialog only after all views exist, because the dialog is built
		// on this context.
		showMeetingTips();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Records a statistics event whenever the screen is destroyed, whether or not a meeting
		// was started.
		StatisticsTracker.getInstance(context).track("16010002");
		// A receiver exists only after the group-profile entry path or a RESULT_OK result, so the
		// null check stops an unregister of something that was never registered.
		if (membersReceiver != null) {
			unregisterReceiver(membersReceiver);
		}
	}

	/**
	 * Colours the matched part of a search-result row by highlightInfo state. State 0 is a match
	 * in the first-letter form of the name, state 1 a match in the full spelling, and state 2 a
	 * match in the phone number. Matches get a blue span and the rest black. contact_name_length
	 * gives the spelling length of each token and is only used in state 1.
	 */
	final void applyHighlight(HighlightInfo highlightInfo, String contact_name,
			String phoneNumber, ContactViewHolder holder,
			int[] contact_name_length) {
		if (highlightInfo.getState() == 0) {
			holder.nameView.setText(null);
			ArrayList<String> contact_name_list = new ArrayList<String>();
			// Tokens are runs of ASCII letters or digits, single CJK characters, and single other
			// characters such as spaces or dashes.
			splitTextWithSymbols(contact_name, contact_name_list);
			int number = 0;
			for (int i = 0; i < contact_name_list.size(); i++) {
				// Symbol tokens are appended uncoloured and counted in number, so i - number
				// indexes only the letter, digit and CJK tokens that the first-letter form is
				// built from.
				if (contact_name_list.get(i).matches("[^\\u4E00-\\u9FA5a-zA-Z0-9]")) {
					++number;
					holder.nameView.append(contact_name_list.get(i));
				} else {
					SpannableString s = new SpannableString(
							contact_name_list.get(i));
					// Example: tokens ["Li", "-", "Wei"] with start 1 and length 1. At i=1 the
					// dash raises number to 1, and at i=2 the index is 2-1=1, which is in range,
					// so "Wei" gets the highlight.
					if (i - number >= highlightInfo.getStart()
							&& i - number <= (highlightInfo.getStart() + highlightInfo
							.getTotalLength()) - 1) {
						try {
							// The span covers only the first character (0 to 1), because in the
							// first-letter form each token adds one letter; the rest of a
							// multi-letter token keeps its default colour.
							s.setSpan(new ForegroundColorSpan(
											Color.rgb(72, 145, 243)), 0, 1,
									Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							holder.nameView.append(s);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						s.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
								0, contact_name_list.get(i).length(),
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						holder.nameView.append(s);
					}
				}
			}
			holder.numberView.setText(phoneNumber);
		} else if (highlightInfo.getState() == 1) {
			holder.nameView.setText("");
			ArrayList<String> contact_name_list = new ArrayList<String>();
			// splitMixedText drops symbols, so the token count can be compared with
			// contact_name_length, which holds one spelling length per token.
			splitMixedText(contact_name, contact_name_list);
			// If the counts differ, the lengths cannot be matched to characters, and the else
			// branch shows the plain name with no highlight.
			if (contact_name_list.size() == contact_name_length.length) {
				List<Integer> allChineseSpellNumbers = new ArrayList<Integer>();
				for (int i = 0; i < contact_name_list.size(); i++) {
					if (contact_name_list.get(i).matches("[\\u4E00-\\u9FA5]")) {
						allChineseSpellNumbers.add(contact_name_length[i]);
					}
				}
				int index = 0;
				int chineseSpellNumber = 0;
				int countAll = 0;
				// Walks the name one character at a time. countAll is the offset in the full
				// spelling where the current character begins: it grows by the spelling length for
				// a CJK character, by 1 for a letter or digit, and by 0 for a symbol.
				while (index < contact_name.length()) {
					String temp = "" + contact_name.charAt(index);
					if (temp.matches("[^\\u4E00-\\u9FA5a-zA-Z0-9]")) {
						holder.nameView.append(temp);
					} else if (temp.matches("[\\u4E00-\\u9FA5]")) {
						SpannableString s = new SpannableString(temp);
						int spellNumber = allChineseSpellNumbers
								.get(chineseSpellNumber);
						// A CJK character is highlighted if its start offset lies inside the
						// match, or if its spelling begins at or before the match start and
						// reaches it. Example: two characters with spelling lengths 4 and 3, with
						// start 3 and length 2. The first begins at 0 and spans 0 to 3, which
						// covers 3. The second begins at 4, which is inside 3 to 4, so both are
						// coloured.
						if ((countAll >= highlightInfo.getStart() && countAll <= (highlightInfo
								.getStart() + highlightInfo.getTotalLength()) - 1)
								|| (countAll <= highlightInfo.getStart() && countAll
								+ spellNumber - 1 >= highlightInfo.getStart())) {
							try {
								s.setSpan(new ForegroundColorSpan(Color.rgb(72,
												145, 243)), 0, 1,
										Spanned.SPAN_INCLUSIVE_INCLUSIVE);
								holder.nameView.append(s);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							s.setSpan(new ForegroundColorSpan(Color.rgb(0, 0,
											0)), 0, 1,
									Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							holder.nameView.append(s);
						}
						chineseSpellNumber++;
						// Advancing by the full spelling length keeps the offsets of later
						// characters aligned with the spelled-out string that queryContacts
						// searched.
						countAll += spellNumber;
					} else if (temp.matches("[a-zA-Z0-9]")) {
						SpannableString s = new SpannableString(temp);
						if (countAll >= highlightInfo.getStart()
								&& countAll <= (highlightInfo.getStart() + highlightInfo
								.getTotalLength()) - 1) {
							try {
								s.setSpan(new ForegroundColorSpan(Color.rgb(72,
												145, 243)), 0, 1,
										Spanned.SPAN_INCLUSIVE_INCLUSIVE);
								holder.nameView.append(s);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							s.setSpan(new ForegroundColorSpan(Color.rgb(0, 0,
											0)), 0, 1,
									Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							holder.nameView.append(s);
						}
						countAll += 1;
					}
					index++;
				}
			} else {
				holder.nameView.append(contact_name);
			}
			holder.numberView.setText(phoneNumber);
		} else if (highlightInfo.getState() == 2) {
			SpannableString s = new SpannableString(phoneNumber);
			try {
				// Colours exactly the matched digits. If start plus length runs past the number,
				// setSpan throws, and the catch leaves the number uncoloured.
				s.setSpan(
						new ForegroundColorSpan(Color.rgb(72, 145, 243)),
						highlightInfo.getStart(), highlightInfo.getStart()
								+ highlightInfo.getTotalLength(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.nameView.setText(contact_name);
			holder.numberView.setText(s);
		}
	}

	private int getCursorPosition(EditText et) {
		// The selection start is the cursor when no text is selected; insertText and
		// deleteLastChar both edit at this position.
		return et.getSelectionStart();
	}

	private void insertText(EditText editText, String str) {
		Editable editable = editText.getText();
		int cursorPosition = getCursorPosition(editText);
		// Inserts at the cursor instead of appending, so keypad presses land where the user placed
		// the cursor.
		editable.insert(cursorPosition, str);
	}

	private void openActivityAndFinish(Class<?> activity) {
		startActivity(new Intent(context, activity));
		// Finishes this screen right after starting the target, so Back does not return here.
		finish();
	}

	/**
	 * Same tokenising as splitTextWithSymbols, except that symbols are dropped instead of kept as
	 * tokens. Example: "Li-Wei" gives ["Li", "Wei"], and a CJK character between letters splits
	 * them into three tokens.
	 */
	private void splitMixedText(String str, ArrayList<String> list) {
		StringBuilder japString = new StringBuilder();
		boolean noSymbol = false;
		for (int i = 0; i < str.length(); i++) {
			if (("" + str.charAt(i)).matches("[0-9a-zA-Z]")) {
				noSymbol = true;
				japString.append(str.charAt(i));
			} else if (("" + str.charAt(i)).matches("[\\u4E00-\\u9FA5]")) {
				if (noSymbol) {
					list.add(japString.toString());
				}
				japString = new StringBuilder();
				noSymbol = false;
				list.add("" + str.charAt(i));
			} else {
				if (noSymbol) {
					list.add(japString.toString());
				}
				japString = new StringBuilder();
				noSymbol = false;
			}
		}
		// Flushes a trailing run of letters or digits, which no later separator would have added.
		if (japString.length() > 0) {
			list.add(japString.toString());
		}
	}

	/**
	 * Exchange sort, newest last_time first, with quadratic cost. Every last_time must parse as a
	 * long; queryContacts only passes entries whose last_time is non-empty. Example: times 5, 9
	 * and 7 become 9, 7, 5.
	 */
	private void sortByLastTime(List<ContactInfo> recentContacts) {
		for (int i = 0; i < recentContacts.size(); i++) {
			for (int j = i + 1; j < recentContacts.size(); j++) {
				if (Long.parseLong(recentContacts.get(i).getLast_time()) < Long
						.parseLong(recentContacts.get(j).getLast_time())) {
					ContactInfo temp_i = recentContacts.get(i);
					ContactInfo temp_j = recentContacts.get(j);
					recentContacts.set(i, temp_j);
					recentContacts.set(j, temp_i);
				}
			}
		}
	}

	private void deleteLastChar(EditText et) {
		if (TextUtils.isEmpty(et.getText().toString())) {
			return;
		} else {
			// When the cursor is at position 0 nothing lies before it, so nothing is deleted even
			// if text follows.
			if (getCursorPosition(et) > 0) {
				et.getText().delete(getCursorPosition(et) - 1,
						getCursorPosition(et));
			}
		}
	}

	/**
	 * Adds a chip for a ContactInfo or for a raw typed number, records the normalised number in
	 * checkedNumbers and contactViews, and updates the count label. Spaces are removed from both
	 * the number and the name so that later lookups by number match.
	 */
	private void addContact(Object contact) {
		++contactCount;
		// The count is checked against the strip's child count minus one. Example: with one other
		// child and three chips, getChildCount() - 1 is 3, so contactCount is set to 3 and the
		// label reads "3/9", even though the increment gave 4.
		if (contactCount != contactsListLayout.getChildCount() - 1) {
			contactCount = contactsListLayout.getChildCount() - 1;
			amountText
					.setText((contactsListLayout.getChildCount() - 1) + "/9");
		} else {
			amountText.setText(contactCount + "/9");
		}
		//会议组里达到上限
		if (contactCount == maxContacts) {
			updateFragments(true);
		}
		String number = null;
		String contactName = null;
		if (contact instanceof ContactInfo) {
			number = ((ContactInfo) contact).getPhoneNumber().replace(" ", "");
			contactName = ((ContactInfo) contact).getDisplayName().replace(" ",
					"");
		}
		if (contact instanceof String) {
			number = ((String) contact).replaceAll(" ", "");
			contactName = ((String) contact).replaceAll(" ", "");
		}
		checkedNumbers.add(number);
		System.out.println("check_list_contacts size " + checkedNumbers.size());
		Button button = new Button(context);
		button.setText(contactName);
		// A raw number is wrapped in a ContactInfo with placeholder ids and the number as its
		// display name, so the chip's tag has the same type as the fragment entries.
		if (contact instanceof String) {
			button.setTag(new ContactInfo("-1", "-1", contactName, number, "",
					-1));
		} else {
			button.setTag(contact);
		}
		button.setBackgroundResource(com.draranex.pocketoffice.R.drawable.btn_select_contact);
		LinearLayout.LayoutParams paramsBtn = new LinearLayout.LayoutParams(-1,
				-1);
		paramsBtn.setMargins(5, 0, 5, 0);
		button.setLayoutParams(paramsBtn);
		button.setPadding(5, 0, 5, 0);
		button.setHeight(ScreenUtil.dipToPx(26.0F));
		button.setTextColor(getResources().getColor(com.draranex.pocketoffice.R.color.white));
		// Refreshes before the chip is inserted, so the lists show the new checkedNumbers entry
		// straight away.
		refreshFragments();
		button.setOnClickListener(new ContactButtonClickListener(this,number));

		// Index 2 places each new chip after the first two children, ahead of chips added earlier.
		contactsListLayout.addView(button, 2);

		contactViews.put(number, button);
	}

	private void showSearchResults(String newText) {
		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		if (!TextUtils.isEmpty(newText)) {
			List<ContactInfo> items = new ArrayList<ContactInfo>();
            // Results come ranked from queryContacts: recently contacted matches first, then
            // name-initial, full-spelling and number matches.
            items = queryContacts(newText);
			if (items.size() > 0) {
				contacts.addAll(items);
			}

			// Looks for a result whose number exactly equals the typed text. If none is found, the
			// text itself is offered as the first row so an unlisted number can still be picked.
			boolean isInputNumberContained = false;
			for (Object item : contacts) {
				if (item instanceof ContactInfo
						&& TextUtils.equals(
								((ContactInfo) item).getPhoneNumber(), newText)) {
					isInputNumberContained = true;
					break;
				}
			}

			ContactInfo inputNumber = new ContactInfo("-1", "-1", newText,
					newText, "", -1);
			if (!isInputNumberContained) {
				contacts.add(0, inputNumber);
			}
			// This size is always positive here, because the typed entry is added whenever no
			// exact match is present, so the search list replaces the fragment frame.
			if (contacts.size() > 0) {
				searchAdapter.setItems(contacts);
				searchAdapter.notifyDataSetChanged();
				searchList.setVisibility(View.VISIBLE);
				contentFrame.setVisibility(View.GONE);
			} else {
				searchList.setVisibility(View.GONE);
			}
		} else {
			// Empty input clears the results, brings the fragment frame back and re-syncs its
			// checked state.
			searchAdapter.setItems(new ArrayList<ContactInfo>());
			searchAdapter.notifyDataSetChanged();
			searchList.setVisibility(View.GONE);
			contentFrame.setVisibility(View.VISIBLE);
			refreshFragments();
		}
	}

	/**
	 * Splits into tokens: each run of ASCII letters or digits becomes one token, and each CJK
	 * character and each other character becomes its own token. Example: "Li Wei" gives ["Li", "
	 * ", "Wei"].
	 */
	private void splitTextWithSymbols(String str, ArrayList<String> list) {
		StringBuilder japString = new StringBuilder();
		boolean noSymbol = false;
		for (int i = 0; i < str.length(); i++) {
			if (("" + str.charAt(i)).matches("[0-9a-zA-Z]")) {
				noSymbol = true;
				japString.append(str.charAt(i));
			} else if (("" + str.charAt(i)).matches("[\\u4E00-\\u9FA5]")) {
				if (noSymbol) {
					list.add(japString.toString());
				}
				japString = new StringBuilder();
				noSymbol = false;
				list.add("" + str.charAt(i));
			} else {
				if (noSymbol) {
					list.add(japString.toString());
				}
				japString = new StringBuilder();
				noSymbol = false;
				list.add("" + str.charAt(i));
			}
		}
		if (japString.length() > 0) {
			list.add(japString.toString());
		}
	}

	/**
	 * Passes the limit flag to the fragments' keypad handling: true when the limit is reached,
	 * false when a removal may bring the count back under it.
	 */
	private void updateFragments(boolean gone) {
		((RecentContactsFragment) recentFragment).updateKeypad(gone);
		((LocalContactsFragment) localFragment).updateKeypad(gone);
		((RecentContactsFragment) recentFragment).updateKeypad(gone);
	}

	/**
	 * Removes every chip whose key contains, or is contained in, the removed number, which also
	 * catches variants with or without a prefix. It then re-syncs the fragments and broadcasts the
	 * number on "android.intent.action.MAIN2".
	 */
	private void removeContact(final Object contact) {
		// Called before the count drops, so fragments that were locked at the limit are released
		// first.
		updateFragments(false);
		--contactCount;

		amountText.setText(contactCount + "/9");
		if (contactCount == maxContacts) {
			updateFragments(true);
		}
		String tempNumber = null;
		if (contact instanceof ContactInfo) {
			tempNumber = ((ContactInfo) contact).getPhoneNumber().replace(" ",
					"");
		}
		final String number = tempNumber;
		updateFragments(false);

		// Removal goes through the iterator, so deleting map entries while looping does not throw
		// ConcurrentModificationException.
		for (Iterator<String> it = contactViews.keySet().iterator(); it
				.hasNext();) {
			String temp = it.next();
			// The non-short-circuit | evaluates both contains calls; the result is the same as ||.
			if (temp.contains(number) | number.contains(temp)) {
				contactsListLayout.removeView(contactViews.get(temp));
				contactsListLayout.removeView(contactViews.get(number));
				checkedNumbers.remove(number);
				checkedNumbers.remove(temp);
				it.remove();
			}
		}

		refreshFragments();
		searchAdapter.notifyDataSetChanged();
		Intent maInIntent = new Intent("android.intent.action.MAIN2");
		maInIntent.putExtra("number", number);
		sendBroadcast(maInIntent);
	}

	private boolean containsNumber(String number) {
		number.replaceAll(" ", "");

		for (String checkedNumber : checkedNumbers) {
			// PhoneNumberUtils.compare matches loosely, so formatting differences and country
			// prefixes can still count as the same number.
			if (PhoneNumberUtils.compare(number, checkedNumber)){
				return true;
			}
		}
		return false;
	}

	private void showMeetingTips() {
		SharedPreferences data = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// The flag defaults to true, so the tips dialog shows on first use; it is then set to
		// false, so the dialog appears once per app data.
		boolean isFist = data.getBoolean("show_meeting_tips", true);
		if (isFist) {
			DialogUtil.createTipsDialog(
					context,
					null,
					new MeetingTipsClickListener(
							DialMeetingSelectFragmentActivity.this), null).show();
			SharedPreferences.Editor editor = data.edit();
			editor.putBoolean("show_meeting_tips", false);
			editor.apply();
		}
	}


	/**
	 * Reads the caller and its pre-selection from the launching Intent. Each caller gets its own
	 * branch: a replacement number list, a list of items to add, or group members to merge in.
	 */
	private void readIntentExtras() {
		// These two views are looked up here, before initViews, because addContact in the branches
		// below writes to them.
		amountText = (TextView) findViewById(com.draranex.pocketoffice.R.id.tv_meetting_amount);
		contactsListLayout = (LinearLayout) findViewById(com.draranex.pocketoffice.R.id.ll_contacts_list);
		Intent dealingIntent = getIntent();
		fromActivity = dealingIntent.getStringExtra("fromActivity");
		if (fromActivity == null) {
			fromActivity = "";
		}
		buttonName = dealingIntent.getStringExtra("buttonName");
		if ("dialControlActivity".equals(fromActivity)) {
			fromDialControl = true;

			checkedNumbers.clear();
			// Replaces the list object with the caller's list, which may be null; the check at the
			// end of the method replaces a null with a new empty list.
			checkedNumbers = ((List<String>) dealingIntent
					.getSerializableExtra("check_contacts"));
		} else if ("chatactivity".equals(fromActivity)) {
			List<Serializable> selectItems = (List<Serializable>) dealingIntent
					.getSerializableExtra("selected_domain");

			checkedNumbers.clear();
			contactViews.clear();
			contactCount = 0;
			// Each selected item goes through addContact, so chips, counts and checkedNumbers are
			// built the same way as for manual picks.
			for (Object o : selectItems) {
				addContact(o);
			}
		} else if ("groupProfileActivity".equals(fromActivity)) {

			// This receiver is registered on every entry from the group profile screen and unregistered in onDestroy.
			IntentFilter dynamic_filter = new IntentFilter();
			dynamic_filter.addAction("android.intent.action.MAIN");
			membersReceiver = new GroupProfileReceiver(this);
			registerReceiver(membersReceiver,
					dynamic_filter);

			final List<ContactInfo> select_group_members = (List<ContactInfo>) dealingIntent
					.getSerializableExtra("select_group_members");
			contactCount = 0;

			Iterator<String> it = contactViews.keySet().iterator();


			// The keys are copied into a snapshot list, so contactViews can be changed while the
			// loop walks the old key set.
			List<String> list = new ArrayList<String>();
			while (it.hasNext()) {
				String temp = it.next();
				list.add(temp);
			}

			// For each incoming member, chips whose number substring-matches it are removed and
			// recorded in removedNumbers. The member is then added again, so no number is left
			// with two chips.
			for (ContactInfo o : select_group_members) {
				for (String temp : list) {
					if (o.getPhoneNumber().contains(temp) | temp.contains(o.getPhoneNumber())) {
						contactsListLayout.removeView(contactViews.get(temp));
						contactsListLayout.removeView(contactViews.get(o.getPhoneNumber()));
						contactViews.remove(temp);
						removedNumbers.add(temp);
					}
				}
				checkedNumbers.removeAll(removedNumbers);
				addContact(o);
			}

			// checkedNumbers is rebuilt from the remaining chip keys, so it matches exactly what
			// the strip shows after the merge.
			it = contactViews.keySet().iterator();
			checkedNumbers.clear();
			while (it.hasNext()) {
				checkedNumbers.add(it.next());
			}
			refreshFragments();
		}

		// okText is taken from buttonName; it may be null, and initListeners then overwrites the
		// label anyway.
		okText = dealingIntent.getStringExtra("buttonName");
		if (checkedNumbers != null) {
			// contactCount is reset to the final selection size; this also covers the dial-control
			// branch, which added no chips.
			contactCount = checkedNumbers.size();
		} else {
			checkedNumbers = new ArrayList<String>();
		}
	}

	/**
	 * Applies a list of Bundles, each with a "method" of add or remove and a "domain" item. An add
	 * at the limit shows a toast, re-syncs the fragments and stops, so the remaining entries are
	 * not applied.
	 */
	public void onBatchChange(Object obj) {
		if (obj != null) {
			ArrayList<Bundle> batchList = (ArrayList<Bundle>) obj;
			for (Bundle b : batchList) {
				String method = b.getString("method");
				Serializable s = b.getSerializable("domain");
				if (TextUtils.equals(method, "add")) {
					if (contactCount == maxContacts) {
						Toast.makeText(context, "选择人数已超过上限", Toast.LENGTH_SHORT).show();
						refreshFragments();
						break;
					}
					addContact(s);
				} else if (TextUtils.equals(method, "remove")) {
					removeContact(s);
				}
			}
			// After any batch change, pending keypad text is cleared and the keypad is shown again
			// with its "up" icon.
			if (!TextUtils.isEmpty(numberInput.getText().toString())) {
				numberInput.setText("");
				hideKeyboardButton.setCompoundDrawablesWithIntrinsicBounds(
						null,
						context.getResources().getDrawable(
								com.draranex.pocketoffice.R.drawable.cc_under_keypad_up_xml), null, null);
				dialKeyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onContactChanged(String method, Object contactItem) {
		// Any method other than "add" is treated as a removal.
		if (TextUtils.equals(method, "add")) {
			addContact(contactItem);
		} else {
			removeContact(contactItem);
		}
		if (!TextUtils.isEmpty(numberInput.getText().toString())) {
			numberInput.setText("");
			hideKeyboardButton.setCompoundDrawablesWithIntrinsicBounds(
					null,
					context.getResources().getDrawable(
							com.draranex.pocketoffice.R.drawable.cc_under_keypad_up_xml), null,
					null);
			dialKeyLayout.setVisibility(View.VISIBLE);
		}
	}

	public void hideKeypad(boolean hide) {
		// Only hides the keypad, and only if it is visible; showing it again is done elsewhere.
		if (hide && dialKeyLayout.getVisibility() == View.VISIBLE) {
			hideKeyboardButton.setCompoundDrawablesWithIntrinsicBounds(
					null,
					context.getResources().getDrawable(
							com.draranex.pocketoffice.R.drawable.cc_under_keypad_down_xml), null,
					null);
			dialKeyLayout.setVisibility(View.GONE);
		}
	}

	private void initFragments() {
		searchAdapter = new SearchAdapter(this);
		fragmentManager = getSupportFragmentManager();
		fragmentAdapter = new FragmentAdapter(fragmentManager);
		// These three fragments receive the handler so they can report selections back to this
		// activity.
		recentFragment = new RecentContactsFragment(context, handler);
		localFragment = new LocalContactsFragment(context, handler);
		groupFragment = new GroupContactsFragment(context, handler);
		currentFragment = new RecentContactsFragment();
		((RecentContactsFragment) recentFragment).setContacts(checkedNumbers);
		fragmentAdapter.addFragment(com.draranex.pocketoffice.R.id.fr_content, recentFragment);
	}

	private void initViews() {
		titleBar = new TitleBar(this);
		contentFrame = (FrameLayout) findViewById(com.draranex.pocketoffice.R.id.fr_content);
		noCallRecordIcon = (ImageView) findViewById(com.draranex.pocketoffice.R.id.iv_none_call_record);
		contactsListLayout = (LinearLayout) findViewById(com.draranex.pocketoffice.R.id.ll_contacts_list);
		dialKeyLayout = (LinearLayout) findViewById(com.draranex.pocketoffice.R.id.layout_dialkey);
		titleBarRoot = (RelativeLayout) titleBar.getRootLayout();
		initPopupWindow();
		okLayout = (RelativeLayout) findViewById(com.draranex.pocketoffice.R.id.rl_ok);
		headLayout = (LinearLayout) findViewById(com.draranex.pocketoffice.R.id.ll_head);
		searchList = (ListView) findViewById(com.draranex.pocketoffice.R.id.lv_search);
		searchList.setAdapter(searchAdapter);
		searchList.setOnItemClickListener(searchAdapter);
		hideKeyboardButton = (RadioButton) findViewById(com.draranex.pocketoffice.R.id.btn_hide_keyborad);
		titleView = titleBar.getTitleView();
		amountText = (TextView) findViewById(com.draranex.pocketoffice.R.id.tv_meetting_amount);
		numberInput = (EditText) findViewById(com.draranex.pocketoffice.R.id.tv_num);

		// Stops the system keyboard from appearing so digits come only from the in-page keypad. Up
		// to API 10 this uses TYPE_NULL; later versions keep the window keyboard hidden and turn
		// off show-on-focus through reflection.
		if (android.os.Build.VERSION.SDK_INT <= 10) {
			numberInput.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				@SuppressWarnings("rawtypes")
				Method method;
				// The method name is chosen by API level, because the two names exist on different
				// platform versions.
				if (android.os.Build.VERSION.SDK_INT > 16) {
					method = EditText.class.getMethod("setShowSoftInputOnFocus",
							new Class[]{boolean.class});
				} else {
					method = EditText.class.getMethod(
							"setSoftInputShownOnFocus",
							new Class[]{boolean.class});
				}
				method.setAccessible(true);
				method.invoke(numberInput, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initListeners();
	}

	private void initListeners() {
		// The keypad starts GONE; onCreate's performClick on the toggle then runs its handler
		// once.
		dialKeyLayout.setVisibility(View.GONE);
		dialKeyLayout.setOnTouchListener(new DialKeyTouchListener(this));
		searchList.setOnTouchListener(new SearchListTouchListener(this));
		okLayout.setOnClickListener(new OkClickListener(this));

		titleView = titleBar.getTitleView();
		okInfoText = (TextView) findViewById(com.draranex.pocketoffice.R.id.tv_ok_info);
		deleteContactIcon = (ImageView) findViewById(com.draranex.pocketoffice.R.id.iv_del_contact);

		okInfoText.setText(okText);
		// These callers add people to an existing group or call, so the call logo is hidden and
		// the confirm label replaces the start-meeting label.
		if (fromActivity.equals("contactsGroupActivity")
				|| fromActivity.equals("groupProfileActivity")
				|| fromActivity.equals("dialControlActivity")
				|| fromActivity.equals("contactDiscussActivity")) {
			findViewById(com.draranex.pocketoffice.R.id.iv_call_logo).setVisibility(View.GONE);
			okInfoText.setText("确认添加");
		} else {
			findViewById(com.draranex.pocketoffice.R.id.iv_call_logo).setVisibility(View.VISIBLE);
			okInfoText.setText("发起会议");
		}

		numberInputLayout = findViewById(com.draranex.pocketoffice.R.id.rl_num_input);
		numberInputLayout.setVisibility(View.GONE);

		button1 = (ImageButton) findViewById(com.draranex.pocketoffice.R.id.btn_1);
		button2 = (ImageButton) findViewById(com.draranex.pocketoffice.R.id.btn_2);
		button3 = (ImageButton) findViewById(com.draranex.pocketoffice.R.id.btn_3);
		button4 = (ImageButton) findViewById(com.draranex.pocketoffice.R.id.btn_4);
		button5 = (ImageButton) findViewById(com.draranex.pocketoffice.R.id.btn_5);
		button6 = (ImageButton) findViewById(com.draranex.pocketoffice.R.id.btn_6);
		button7 = (ImageButton) findViewById(com.draranex.pocketoffice.R.id.btn_7);
		button8 = (ImageButton) findViewById(com.draranex.pocketoffice.R.id.btn_8);
		button9 = (ImageButton) findViewById(com.draranex.pocketoffice.R.id.btn_9);
		button0 = (ImageButton) findViewById(com.draranex.pocketoffice.R.id.btn_0);
		starButton = (ImageButton) findViewById(com.draranex.pocketoffice.R.id.btn_star);
		poundButton = (ImageButton) findViewById(com.draranex.pocketoffice.R.id.btn_pound);
		deleteButton = (RadioButton) findViewById(com.draranex.pocketoffice.R.id.rb_del);
		// One KeypadClickListener type serves every digit, the star, the pound, delete and the
		// toggle, and each button gets its own instance.
		button1.setOnClickListener(new KeypadClickListener(this));
		button2.setOnClickListener(new KeypadClickListener(this));
		button3.setOnClickListener(new KeypadClickListener(this));
		button4.setOnClickListener(new KeypadClickListener(this));
		button5.setOnClickListener(new KeypadClickListener(this));
		button6.setOnClickListener(new KeypadClickListener(this));
		button7.setOnClickListener(new KeypadClickListener(this));
		button8.setOnClickListener(new KeypadClickListener(this));
		button9.setOnClickListener(new KeypadClickListener(this));
		button0.setOnClickListener(new KeypadClickListener(this));
		deleteButton.setOnClickListener(new KeypadClickListener(this));
		starButton.setOnClickListener(new KeypadClickListener(this));
		poundButton.setOnClickListener(new KeypadClickListener(this));
		hideKeyboardButton.setOnClickListener(new KeypadClickListener(this));

		deleteContactIcon.setOnClickListener(new KeypadClickListener(this));
		// Long-press on delete and on 0 get their own listeners, separate from their click
		// handling.
		deleteContactIcon.setOnLongClickListener(new DeleteLongClickListener(this));
		button0.setOnLongClickListener(new ZeroLongClickListener(this));

		numberInput.addTextChangedListener(new NumberInputWatcher(this));
	}

	private void initTitleBar() {
		titleRightView = titleBar.getRightView();
		// tabListener is a field initialised when the object is built, so it already exists when
		// this runs.
		titleBar.setLeftButton(com.draranex.pocketoffice.R.drawable.cceim_ic_return_title, null, new TitleBackClickListener(this))
				.setTitleIcon((Integer) null).setTitle("最近联系人").addRightButton(0, "会议组", tabListener)
				.addRightIcon(0, new TitleOverflowClickListener(this));
		// The title bar is hidden when the caller's buttonName equals this fixed label.
		if (buttonName != null && buttonName.equals("创建会议组")) {
			titleBar.setVisibility(View.GONE);
		} else {
			titleBar.setVisibility(View.VISIBLE);
		}
	}

	private void initPopupWindow() {
		popupView = getLayoutInflater().inflate(com.draranex.pocketoffice.R.layout.testpopupwindow, null);
		callLogView = popupView.findViewById(com.draranex.pocketoffice.R.id.ll_call_log);
		callLogView.setOnClickListener(new CallLogClickListener(this));
		callSaveView = popupView.findViewById(com.draranex.pocketoffice.R.id.ll_call_save);
		callSaveView.setOnClickListener(new CallSaveClickListener(this));
		callUnreceivedView = popupView.findViewById(com.draranex.pocketoffice.R.id.ll_call_un_recived);
		callUnreceivedView.setOnClickListener(new CallUnreceivedClickListener(this));
		// The focusable flag is true, and a non-null background plus outside-touchable let a tap
		// outside the popup dismiss it.
		popupWindow = new PopupWindow(popupView, popupWidth,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindowDismissListener(this));
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Plays a short DTMF tone only when the system dial-tone setting was on at the last onResume;
	 * volume and duration come from ToneConfig, and a new ToneGenerator is created for each call.
	 */
	final void playTone() {
		try {
			if (toneEnabled) {
				ToneGenerator tg = new ToneGenerator(
						AudioManager.STREAM_DTMF,
						ToneConfig.volume);
				tg.startTone(ToneGenerator.TONE_DTMF_1, ToneConfig.duration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes checkedNumbers to the fragment that matches currentFragment's runtime type and
	 * redraws its adapter; the other fragments keep their last state.
	 */
	final void refreshFragments() {
		if (currentFragment instanceof RecentContactsFragment) {
			((RecentContactsFragment) recentFragment).setContacts(checkedNumbers);
			((RecentContactsFragment) recentFragment).adapter.notifyDataSetChanged();
		}
		if (currentFragment instanceof LocalContactsFragment) {
			((LocalContactsFragment) localFragment).setContacts(checkedNumbers);
			((LocalContactsFragment) localFragment).adapter.notifyDataSetChanged();
		}
		if (currentFragment instanceof GroupContactsFragment) {
			((GroupContactsFragment) groupFragment).setContacts(checkedNumbers);
			((GroupContactsFragment) groupFragment).adapter.notifyDataSetChanged();
		}
	}

	final void hideHead() {
		headLayout.setVisibility(View.GONE);
	}

	final void showHead() {
		headLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Searches the shared ContactCache and returns an empty list if the cache is null. Each
	 * contact goes into the first bucket that matches: first-letter name, then full spelling, then
	 * phone number. Recently contacted matches go into one list sorted newest first, ahead of the
	 * other three lists. It sets hlInfo on the cached entries themselves, and applyHighlight reads
	 * it later.
	 */
	protected List<ContactInfo> queryContacts(String queryString) {
		int lengthOfString = queryString.length();

		List<ContactInfo> searchresult = new ArrayList<ContactInfo>();

		List<ContactInfo> contactslist1 = new ArrayList<ContactInfo>();
		List<ContactInfo> contactslist2 = new ArrayList<ContactInfo>();
		List<ContactInfo> contactslist3 = new ArrayList<ContactInfo>();
		List<ContactInfo> contactslist4 = new ArrayList<ContactInfo>();

		contactMap = ContactCache.contacts;
		if (ContactCache.contacts == null) {
			return searchresult;
		}

		for (String key : contactMap.keySet()) {
			ContactInfo contactInfo = contactMap.get(key);
			Log.d(getClass().getSimpleName(), contactInfo.toString());
			// The first-letter check takes precedence, so a contact that also matches by spelling
			// or number gets only state 0.
			if (contactInfo.getE_name_first().contains(queryString)) {
				HighlightInfo highlightInfo = new HighlightInfo();
				int position = contactInfo.getE_name_first().indexOf(
						queryString);
				highlightInfo.setState(0);
				highlightInfo.setStart(position);
				highlightInfo.setTotalLength(lengthOfString);
				contactInfo.setHlInfo(highlightInfo);
				if (!TextUtils.isEmpty(contactInfo.getLast_time())) {
					contactslist1.add(contactInfo);
				} else {
					contactslist2.add(contactInfo);
				}
			} else if (contactInfo.getE_name_all().contains(queryString)) {
				HighlightInfo highlightInfo = new HighlightInfo();
				int positionStart = contactInfo.getE_name_all().indexOf(
						queryString);
				highlightInfo.setStart(positionStart);
				highlightInfo.setState(1);
				highlightInfo.setTotalLength(lengthOfString);
				contactInfo.setHlInfo(highlightInfo);
				if (!TextUtils.isEmpty(contactInfo.getLast_time())) {
					contactslist1.add(contactInfo);
				} else {
					contactslist3.add(contactInfo);
				}
			} else {
				if (contactInfo.getPhoneNumber().contains(queryString)) {
					HighlightInfo highlightInfo = new HighlightInfo();
					int positionStart = contactInfo.getPhoneNumber().indexOf(
							queryString);
					highlightInfo.setStart(positionStart);
					highlightInfo
							.setState(2);
					highlightInfo.setTotalLength(lengthOfString);
					contactInfo.setHlInfo(highlightInfo);
					if (!TextUtils.isEmpty(contactInfo.getLast_time())) {
						contactslist1.add(contactInfo);
					} else {
						contactslist4.add(contactInfo);
					}
				}
			}
		}

		if (contactslist1.size() > 0) {
			sortByLastTime(contactslist1);
		}

		searchresult.addAll(contactslist1);
		searchresult.addAll(contactslist2);
		searchresult.addAll(contactslist3);
		searchresult.addAll(contactslist4);

		return searchresult;
	}

	View.OnClickListener tabListener = new TabClickListener(this);

	@Override
	protected void onResume() {
		super.onResume();
		// The DTMF tone setting is read again on every resume, so a change made in system settings
		// while this screen was away takes effect.
		toneEnabled = Settings.System.getInt(getContentResolver(),
				Settings.System.DTMF_TONE_WHEN_DIALING, 0) == 1;
	}

	public void showPopup() {
		// Drops the popup just below the title bar, shifted up by 3 px so it overlaps the bar
		// edge.
		popupWindow.showAsDropDown(titleBarRoot, 0, -3);
	}

	public void dismissPopup() {
		popupWindow.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are merged. Like the group-profile entry path, this swaps the
		// receiver and merges the returned members into the selection.
		if(resultCode == Activity.RESULT_OK){

			IntentFilter dynamic_filter = new IntentFilter();
			dynamic_filter.addAction("android.intent.action.MAIN");
			// The previous receiver is unregistered first, so repeated results never leave more
			// than one registered.
			if (membersReceiver != null) {
				unregisterReceiver(membersReceiver);
			}
			membersReceiver = new ActivityResultReceiver(this);
			registerReceiver(membersReceiver,
					dynamic_filter);

			final List<ContactInfo> select_group_members = (List<ContactInfo>) data
					.getSerializableExtra("select_group_members");
			contactCount = 0;

			Iterator<String> it = contactViews.keySet().iterator();


			List<String> list = new ArrayList<String>();
			while (it.hasNext()) {
				String temp = it.next();
				list.add(temp);
			}

			// For each returned member, chips whose number substring-matches it are removed and
			// recorded, and the member is then added fresh.
			for (ContactInfo o : select_group_members) {
				for (String temp : list) {
					if (o.getPhoneNumber().contains(temp) | temp.contains(o.getPhoneNumber())) {
						contactsListLayout.removeView(contactViews.get(temp));
						contactsListLayout.removeView(contactViews.get(o.getPhoneNumber()));
						contactViews.remove(temp);
						removedNumbers.add(temp);
					}
				}
				checkedNumbers.removeAll(removedNumbers);
				addContact(o);
			}

			// checkedNumbers is rebuilt from the chip keys, so the selection matches the strip
			// after the merge.
			it = contactViews.keySet().iterator();
			checkedNumbers.clear();
			while (it.hasNext()) {
				checkedNumbers.add(it.next());
			}
			refreshFragments();
		}
	}



}
