package com.draranex.pocketoffice.tools;

import android.text.TextUtils;
import android.widget.EditText;

public class PhoneNumberFormatter {

	/**
	 * Formatte a phoneNumber
	 * 
	 * @param view
	 *            , editext
	 * @param s
	 *            , The pre CharSequence
	 * @param start
	 *            , The location
	 * @param before
	 *            , The input length
	 */
	public static void formatPhoneNumber(EditText view, CharSequence s,
			int start, int before) {
		int from = view.getSelectionStart();
		String oldNumbString = s.toString().replaceAll(" ", "");
		s = "";
		int i = 0;
		if (3 < oldNumbString.length()) {
			s += oldNumbString.substring(i, i + 3);
			s += " ";
			i = 3;
		}
		while (i + 4 < oldNumbString.length()) {
			s += oldNumbString.substring(i, i + 4);
			s += " ";
			i += 4;
		}
		s += oldNumbString.substring(i, oldNumbString.length());
		view.setText(s);
		if (start == from && from <= s.length()) {
			if (from == 4) {
				from = 3;
			} else if (from == 9) {
				from = 8;
			}
			view.setSelection(from);
		} else if (from < s.length() && from > start && before > 0
				&& from + before < s.length()) {
			if (from == 4 || from == 9) {
				from += before;
			} else {
				from -= 1;
				from += before;
			}
			view.setSelection(from);
		} else {
			view.setSelection(s.length());
		}
	}

	/**
	 * Judge ,if has text,return true,otherwise return false
	 * 
	 * @param str
	 *            ,The string to check
	 */
	public static boolean hasText(String str) {
		return !TextUtils.isEmpty(str);
	}

}
