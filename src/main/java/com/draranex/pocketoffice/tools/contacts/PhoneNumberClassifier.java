/*
 * Sorts a dialled number into an int category, using its length after spaces and hyphens are
 * removed, its leading digits, some fixed numbers and the stored registration number. isAllowed
 * turns that category into a yes or no. Lengths below 3, a length of 9 and lengths above 15 keep
 * the starting value 1.
 */
package com.draranex.pocketoffice.tools.contacts;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;

public class PhoneNumberClassifier {
    private static String[] internationalPrefixes = new String[]{"+", "0", "00", "1"};
    private static String[] localPrefixes = new String[]{"2", "3", "4", "5", "6", "7", "8"};
    private static int longNumberMaxLength = 15;
    private static int longNumberMinLength = 10;
    public static String lastNumber = "";
    private static int mobileNumberMaxLength = 8;
    private static int mobileNumberMinLength = 7;
    private static int shortNumberMinLength = 3;

    /**
     * Only category 0 is allowed, and the categories 1 to 4 are refused. The switch has only a
     * default branch.
     */
    public static boolean isAllowed(String numberToCheck, Context context) {
        boolean allowed = true;
        int result = classifyNumber(numberToCheck, context);
        switch (result) {
            default:
                if (result >= 1) {
                    allowed = false;
                }
                return allowed;
        }
    }

    // 根据号码长度和前缀返回分类码 (0-4)
    public static int classifyNumber(String numberToCheck, Context context) {
        // A null number throws NullPointerException here. For example, "138-0013 8000" is measured
        // as 11 digits.
        String number = numberToCheck.replaceAll(" ", "").replaceAll("-", "");
        int numberLength = number.length();
        int result = 1;
        if (numberLength >= shortNumberMinLength) {
            if (numberLength < mobileNumberMinLength) {
                result = 1;
                // Numbers 3 to 6 digits long give 2 when they begin with 1 or 9, and 1 otherwise.
                if (number.startsWith("1") || number.startsWith("9")) {
                    result = 2;
                }
            } else if (numberLength == mobileNumberMinLength || numberLength == mobileNumberMaxLength) {
                boolean systemNumber = false;
                String[] prefixes = localPrefixes;
                int length = prefixes.length;
                int i = 0;
                while (i < length) {
                    if (!number.startsWith(prefixes[i])) {
                        i++;
                    } else {
                        systemNumber = true;
                        break;
                    }
                }
                result = 1;
                if (systemNumber) {
                    result = 4;
                }
            } else if (number.length() >= longNumberMinLength && number.length() <= longNumberMaxLength) {
                // For 10 to 15 digits, the fixed number and the 400 or 800 prefixes give 2, and a
                // match with the registration number gives 3. After that, any listed prefix gives
                // 0, and anything else gives 1. Because "0" and "1" are on the list, a number such
                // as "13912345678" gives 0 unless it is the registered one.
                if (PhoneNumberUtils.compare(number, "13800138000")) {
                    result = 2;
                } else if (number.startsWith("400") || number.startsWith("800")) {
                    result = 2;
                } else {
                    // The registration is loaded on each call that reaches this point. A null
                    // registration skips the match and goes to the prefix check.
                    RegistrationInfo phone = RegistrationStore.loadRegistration(context);
                    if (phone == null || !PhoneNumberUtils.compare(number, phone.getPhoneNumber())) {
                        result = 1;
                        String[] prefixList = internationalPrefixes;
                        int prefixCount = prefixList.length;
                        int j = 0;
                        while (true) {
                            if (j >= prefixCount) {
                                break;
                            } else if (number.startsWith(prefixList[j])) {
                                result = 0;
                                break;
                            } else {
                                j++;
                            }
                        }
                    } else {
                        result = 3;
                    }
                }
            }
        }
        return result;
    }
}
