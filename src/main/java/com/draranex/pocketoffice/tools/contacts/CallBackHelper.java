/*
 * Turns the stored call-back dial settings into short string codes. CallSettings is a lazily
 * created singleton over the SharedPreferences file "dialSettings", with keys for the call-back
 * value, the call-back number, a default code and an out-show flag. CallBackHelper reads the value
 * and the flag through it and maps each pairing of the flag with an empty, "0", "-1" or other
 * value to one code.
 */
package com.draranex.pocketoffice.tools.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

// 回拨拨打逻辑
public class CallBackHelper {
    CallSettings settings;
    Context context;

    public CallBackHelper(Context ctx) {
        context = ctx;
        settings = CallSettings.getInstance(context);
    }

    /**
     * An unset call-back key reads as "0", so a fresh install gets "12" when the out-show flag is
     * set and "1" when it is not. Only "-1" yields an empty label.
     */
    public String getDialStatusLabel() {
        String callBackStatus = settings.getCallBack();
        if (settings.isOutShow()) {
            if ("0".equals(callBackStatus)) {
                return "12";
            }
            if ("-1".equals(callBackStatus)) {
                return "";
            }
            return "13";
        } else if ("0".equals(callBackStatus)) {
            return "1";
        } else {
            return "-1".equals(callBackStatus) ? "" : "14";
        }
    }

    /**
     * This tests the number passed in, not the stored value, and treats only null or empty as the
     * "0" case. Here "-1" counts as non-empty and gives "13" or "14".
     */
    public String getDialLabelFor(String callBackNumber) {
        if (settings.isOutShow()) {
            if (TextUtils.isEmpty(callBackNumber)) {
                return "12";
            }
            return "13";
        } else if (TextUtils.isEmpty(callBackNumber)) {
            return "1";
        } else {
            return "14";
        }
    }

    public static class CallSettings {
        private static CallSettings instance;
        private final String logTag = "CallSettings";
        private Context context;
        private final String keyCallBack = "call_back";
        private final String keyCallBackNum = "call_back_num";
        private final String keyDefaultCode = "default_code";
        private final String keyOutShow = "out_show";
        private SharedPreferences prefs;
        private final String prefsName = "dialSettings";

        private CallSettings(Context ctx) {
            context = ctx;
            prefs = ctx.getSharedPreferences(prefsName, 0);
        }

        /**
         * This is not synchronized, and the first context passed is kept while later ones are
         * ignored.
         */
        public static CallSettings getInstance(Context ctx) {
            if (instance == null) {
                instance = new CallSettings(ctx);
            }
            return instance;
        }

        public void setOutShow(boolean outShow) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(keyOutShow, outShow).commit();
            editor.clear();
        }

        public boolean isOutShow() {
            Log.i(logTag, String.valueOf(prefs.getBoolean(keyOutShow, false)));
            return prefs.getBoolean(keyOutShow, false);
        }

        public boolean setCallBack(String callBackValue) {
            // Returns commit's result, which is true once the write has reached storage.
            return prefs.edit().putString(keyCallBack, callBackValue).commit();
        }

        public String getCallBack() {
            return prefs.getString(keyCallBack, "0");
        }

        public boolean setCallBackNum(String callBackNumValue) {
            return prefs.edit().putString(keyCallBackNum, callBackNumValue).commit();
        }

        public String getCallBackNum() {
            return prefs.getString(keyCallBackNum, "0");
        }

        public void setDefaultCode(String code) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(keyDefaultCode, code);
            editor.commit();
            editor.clear();
        }

        /**
         * "0" and "-1" map to fixed display labels, and any other value, such as a stored number,
         * is shown as it is.
         */
        public String getCallBackDisplay() {
            String callBack = getCallBack();
            if ("0".equals(callBack)) {
                return "回拨本机";
            }
            return "-1".equals(callBack) ? "手动模式" : callBack;
        }

        public String getDefaultCode() {
            // An unset default code reads as an empty string.
            return prefs.getString(keyDefaultCode, "");
        }
    }
}
