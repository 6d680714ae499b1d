package com.draranex.pocketoffice.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Checks an 18-digit resident identity card number: its form, its date of birth and its check character. */
public class IdCardUtils {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CHARS = "10X98765432";

	public static boolean isValidIdNumber(String idNumber) {
		if (idNumber == null || !idNumber.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date birth = format.parse(idNumber.substring(6, 14));
			if (birth.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
		}
		return Character.toUpperCase(idNumber.charAt(17)) == CHECK_CHARS.charAt(sum % 11);
	}
}
