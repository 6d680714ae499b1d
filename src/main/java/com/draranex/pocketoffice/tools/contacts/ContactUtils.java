/*
 * Static helpers for finding contacts, drawing avatars and building name search keys. A phone
 * number is resolved to a contact id through the contacts provider's phone-lookup filter, and that
 * id to a decoded photo. Names become uppercase toneless pinyin through pinyin4j. Letters map to
 * phone keypad digits, so toT9Digits and toT9Initials give the digit keys a keypad search can
 * match.
 */
package com.draranex.pocketoffice.tools.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.InputStream;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class ContactUtils {
    public static long getContactIdByPhone(Context context, String phone) {
        Cursor cursor;
        long contactId = -1;
        // A null or empty phone, a null cursor and a lookup with no rows all give -1. The number
        // is URI-encoded so that characters such as + and # survive as a path segment.
        if (phone != null && phone.length() > 0 && (cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)), new String[]{"_id"}, null, null, null)) != null) {
            try {
                contactId = cursor.moveToFirst() ? cursor.getLong(0) : -1;
            } finally {
                cursor.close();
            }
        }
        return contactId;
    }

    public static Bitmap getContactPhoto(Context context, long contactId) {
        InputStream input;
        // -1 is the not-found value from getContactIdByPhone, so that method's result can be
        // passed straight in.
        if (contactId == -1) {
            return null;
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        try {
            input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
            if (input == null) {
                return null;
            }
        } catch (Exception e) {
            Log.e("ContactHelper", "Get local photo failed", e);
            return null;
        }
        // decodeStream returns null when the stream's data cannot be decoded.
        return BitmapFactory.decodeStream(input);
    }

    /**
     * The output is clipped to a rectangle with 10-pixel corner radii. The rounded rectangle is
     * drawn first, then SRC_IN keeps the input only where it overlaps that shape. The border
     * bitmap is drawn without the mask, aligned to the bottom-right corner.
     */
    public static Bitmap makeCircleAvatar(Bitmap inputBitmap, Bitmap borderBitmap) {
        if (inputBitmap == null) {
            return null;
        }
        int w = inputBitmap.getWidth();
        int h = inputBitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-7829368);
        canvas.drawRoundRect(rectF, 10.0f, 10.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inputBitmap, 0.0f, 0.0f, paint);
        if (borderBitmap != null) {
            canvas.drawBitmap(borderBitmap, (float) (w - borderBitmap.getWidth()), (float) (h - borderBitmap.getHeight()), null);
        }
        canvas.save(31);
        canvas.restore();
        return output;
    }

    /**
     * Each character above 128 becomes its first pinyin reading, then a comma and its index in the
     * trimmed input, set off by spaces. Other characters are appended as they are. For example,
     * "李a" builds " LI,0 " and then " LI,0 a", and returns "LI,0 A". A character with no reading
     * gives a null array, so it throws, the exception is caught and the character is dropped.
     */
    public static String toPinyinWithIndex(String input) {
        char[] chars = input.trim().toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String totalString = "";
        for (int i = 0; i < chars.length; i++) {
            if ((chars[i] & Character.MAX_VALUE) > 128) {
                try {
                    String pinyinArr0 = PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat)[0];
                    totalString = totalString.endsWith(" ") ? totalString + pinyinArr0 + "," + i + " " : totalString + " " + pinyinArr0 + "," + i + " ";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                totalString = totalString + chars[i];
            }
        }
        return totalString.toUpperCase().trim();
    }

    /**
     * Same conversion without the index markers or spaces, so "李明" gives "LIMING".
     */
    public static String toPinyin(String input) {
        char[] chars = input.trim().toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String totalString = "";
        for (int i = 0; i < chars.length; i++) {
            if ((chars[i] & Character.MAX_VALUE) > 128) {
                try {
                    totalString = totalString + PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat)[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                totalString = totalString + chars[i];
            }
        }
        return totalString.toUpperCase().trim();
    }

    public static String toT9Digits(String str) {
        // Runs of three spaces are removed, every other non-letter, digits included, becomes a
        // comma, and letterToT9 drops the commas. For example, "LI MING" becomes "LI,MING" and
        // then "546464".
        return letterToT9(str.replaceAll("   ", "").replaceAll("[^A-Za-z]", ","));
    }

    public static String toT9Initials(String str) {
        // Keeps the first letter of each comma-separated word, so "LI MING" gives "LM" and then
        // "56". A leading separator leaves an empty first word, which the length check skips.
        String[] words = str.replaceAll("   ", "").replaceAll("[^A-Za-z]", ",").split(",+");
        int[] index = new int[words.length];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (words[i].length() >= 1) {
                sb.append(words[i].substring(0, 1));
                index[i] = words[i].length();
            }
        }
        return letterToT9(sb.toString());
    }

    /**
     * Maps letters by the phone keypad, with PQRS on 7 and WXYZ on 9, keeps digits and drops
     * everything else.
     */
    private static String letterToT9(String paramString) {
        StringBuilder translated = new StringBuilder();
        String uppercase = paramString.toUpperCase();
        for (int i = 0; i < uppercase.length(); i++) {
            char ch = uppercase.charAt(i);
            if (ch >= 'A' && ch <= 'C') {
                translated.append("2");
            } else if (ch >= 'D' && ch <= 'F') {
                translated.append("3");
            } else if (ch >= 'G' && ch <= 'I') {
                translated.append("4");
            } else if (ch >= 'J' && ch <= 'L') {
                translated.append("5");
            } else if (ch >= 'M' && ch <= 'O') {
                translated.append("6");
            } else if (ch >= 'P' && ch <= 'S') {
                translated.append("7");
            } else if (ch >= 'T' && ch <= 'V') {
                translated.append("8");
            } else if (ch >= 'W' && ch <= 'Z') {
                translated.append("9");
            } else if (ch >= '0' && ch <= '9') {
                translated.append(ch);
            } else {
                translated.append("");
            }
        }
        return translated.toString();
    }
}
