package com.draranex.pocketoffice.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {
	/**
	 * @param format the date pattern
	 * @param time the time in milliseconds
	 * @return the formatted time, or a zero placeholder when time is 0
	 */
	public static String formatDate(String format, Long time) {
		String result = "";

		if (time == 0) {
			result = "0000-00-00 00:00:00";
		} else {

			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			result = dateFormat.format(new Date(time));
			System.out.println(result);
		}
		return result;
	}

}
