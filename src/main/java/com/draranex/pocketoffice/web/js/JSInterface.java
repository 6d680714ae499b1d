/*
 * Gives the page script in a WebView a set of callable methods and routes its requests to native
 * code. Getters answer from state held here: the login registration loaded in the constructor, a
 * query type, and business and time strings that native code sets. Action methods post a Message
 * to the supplied Handler with a fixed what code, and the handler decides what happens next.
 * versionExpired instead sends a broadcast. getNewTime and setNewTime share newTime, so the page
 * must call getNewTime before setNewTime.
 */
package com.draranex.pocketoffice.web.js;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.domain.http.HttpBase;
import com.draranex.pocketoffice.tools.registration.RegistrationCrypto;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.google.gson.Gson;

public class JSInterface {
    public static final int JS_HANDLER_CODE_GO_ACTIVITY = 6000;

    private Context ctx = null;
    private Handler mHandler = null;

    public String JSSTR = "Android";
    private String strData;

    private DataManager mDao;

    /**
     * Loaded once in the constructor and never reassigned, so every getter sees the registration
     * as it was when this object was built. It is null when none is stored; then the user getters
     * return "" and both sendBalance variants return early.
     */
    private RegistrationInfo loginInfo;

    private String type;
    private String startTime;
    private String endTime;
    /**
     * Holds the last value returned by getNewTime. It is 0 until the first call, and setNewTime
     * writes whatever is here.
     */
    private long newTime;

    public JSInterface(Context ctx, Handler handler) {
        super();
        this.ctx = ctx;
        this.mHandler = handler;
        this.mDao = DataManager.getInstance(ctx);
        loginInfo = RegistrationStore.loadRegistration(ctx);
        // The query type stays "1" until the page calls setQryType.
        type = "1";
    }

    @JavascriptInterface
    public String doEncrypt(String inContent) {
        return RegistrationCrypto.encrypt(inContent);
    }

    @JavascriptInterface
    public String getBusiness() {
        // Returns "" for both null and empty, so the page always receives a string.
        return TextUtils.isEmpty(strData) ? "" : strData;
    }

    @JavascriptInterface
    public String getCityCode() {
        if (loginInfo == null) {
            return "";
        }
        // The stored user id is used as the phone key for the lookup. The result is "" when there
        // is no registration or no user matches.
        User user = mDao.getUserByPhone(loginInfo.getUserId());

        if (user == null) {
            return "";
        } else {
            return user.getCityCode();
        }
    }

    @JavascriptInterface
    public String getCityName(String cityCode) {
        return mDao.getAreaName(cityCode);
    }

    @JavascriptInterface
    public String getData(int i) {
        return mDao.getUserNameById(i);
    }

    @JavascriptInterface
    public String getEndTime() {
        return endTime;
    }

    @JavascriptInterface
    public long getNewTime() {
        // The value is stored before it is returned, so a later setNewTime(id, userCode) writes
        // this same timestamp.
        newTime = System.currentTimeMillis();
        return newTime;
    }

    @JavascriptInterface
    public long getOldTime(int id) {
        return mDao.getCountById(id);
    }

    @JavascriptInterface
    public String getQryType() {
        return type;
    }

    @JavascriptInterface
    public String getStartTime() {
        return startTime;
    }

    @JavascriptInterface
    public String getToken() {
        if (loginInfo == null) {
            return "";
        }
        return loginInfo.getToken();
    }

    @JavascriptInterface
    public String getUserId() {
        if (loginInfo == null) {
            return "";
        }
        return loginInfo.getUserId();
    }

    @JavascriptInterface
    public void goBack() {
        // Posts what 4000 with no payload.
        Message message = mHandler.obtainMessage();
        message.what = 4000;
        mHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void goInterface(String json) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = JS_HANDLER_CODE_GO_ACTIVITY;
            // The page's JSON goes out unparsed in obj. The public JS_HANDLER_CODE_GO_ACTIVITY
            // lets the handler match this code.
            message.obj = json;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void login() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(1000);
        }
    }

    @JavascriptInterface
    public void sendBalance() {
        if (loginInfo == null) {
            return;
        }
        new User().setUserId(loginInfo.getUserId());
    }

    @JavascriptInterface
    public void sendBalance(String json) {
        if (loginInfo == null) {
            return;
        }
        // The fee string from the page is set as-is, along with the current time, and the user is
        // passed to mDao.getUserState. Then what 1 is posted with no obj.
        User user = new User();
        user.setUserId(loginInfo.getUserId());
        user.setRemainFee(json);
        user.setUpdateTime(System.currentTimeMillis());
        mDao.getUserState(user);
        if (mHandler != null) {
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void sendMealName() {
        if (mHandler != null) {
            // Uses the same what 1 as sendBalance(String) and sendMealName(String). Here obj stays
            // null, so a handler reading obj must allow for null.
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void sendMealName(String json) {
        if (mHandler != null) {
            Message message = new Message();
            message.obj = json;
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    public void setBusiness(String strData) {
        this.strData = strData;
        Log.d("Detail date", ">>>>>>>>strData:" + this.strData);
    }

    public void setEndTime(String endTime) {
        Log.d("Detail date", ">>>>>>>>endTime:" + endTime);
        this.endTime = endTime;
    }

    @JavascriptInterface
    public void setNewTime(int id, String userCode) {
        mDao.updateUser(id, newTime, userCode);
    }

    @JavascriptInterface
    public void setQryType(String type) {
        this.type = type;
    }

    public void setStartTime(String startTime) {
        Log.d("Detail date", ">>>>>>>>startTime:" + startTime);
        this.startTime = startTime;
    }

    @JavascriptInterface
    public void showMsg(int code, String strMsg) {
        if (mHandler != null) {
            // The page's code goes in arg1 and its text in obj, under what 3000.
            Message message = new Message();
            message.obj = strMsg;
            message.arg1 = code;
            message.what = 3000;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void toHandingHtml(String json) {
        if (mHandler != null) {
            Message message = new Message();
            message.obj = json;
            message.what = 2000;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void upDateStarLevel(String strMsg) {
        if (mHandler != null) {
            Message message = new Message();
            message.obj = strMsg;
            message.what = 5000;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void versionExpired(String json) {
        Intent intent = new Intent();
        intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
        // Any exception in parsing or sending is printed and no broadcast goes out. The intent
        // carries a type extra of 0x0202 and the parsed packageInfo under "model".
        try {
            Gson gson = new Gson();
            HttpBase httpBase = gson.fromJson(json, HttpBase.class);
            intent.putExtra("type", 0x0202);
            intent.putExtra("model", httpBase.packageInfo);
            ctx.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
