/*
 * Bridge whose @JavascriptInterface methods are called by page JavaScript in a WebView, both to
 * read login details, the stored user's city code and query values, and to send events back. Each
 * event becomes a Handler message, and the host UI must handle its what code (1, 1000, 2000, 3000,
 * 5000 or 6000). Every event is silently dropped when no Handler was passed in. Start time, end
 * time and business data are set only from Java through the unannotated setters, so the host must
 * call them before the page reads them. Balances and timestamps are persisted through
 * BindingStatusStore.
 */
package com.draranex.poffice.web.js;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.draranex.poffice.db.dao.BindingStatusStore;
import com.draranex.poffice.domain.User;
import com.draranex.poffice.domain.http.HttpBase;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;
import com.google.gson.Gson;

public class JSInterface {
	/**
	 * what code for goInterface, while the other methods use literal codes.
	 */
	public static final int JS_HANDLER_CODE_GO_ACTIVITY = 6000;

	private Context ctx = null;
	private Handler mHandler = null; /* 利用该handler交给上层UI进行处理 */
	private RegistrationInfo loginInfo;
	private BindingStatusStore mDao;

	public String JSSTR = "Android";

	/**
	 * The query type starts as "1" from the constructor and changes only through setQryType.
	 */
	private String endTime, startTime, strData,type;

	/**
	 * Last value returned by getNewTime, which setNewTime saves, so if getNewTime was never
	 * called, 0 is stored.
	 */
	private long newTime;

	public JSInterface(Context mContext, Handler hd) {

		this.ctx = mContext;
		this.mHandler = hd;

		mDao = BindingStatusStore.getInstance(ctx);
		// Several getters check loginInfo for null and return "" in that case.
		loginInfo = RegistrationManager.getInstance(mContext);
		/* 与JS交互 */
		type = "1";
	}

	@JavascriptInterface
	public String getBusiness() {
		String str;
		// Null and empty business data both yield "", so the page never gets null here.
		if (TextUtils.isEmpty(strData)) {
			str = "";
		}else{
			str = strData;
		}
		return str;
	}

	@JavascriptInterface
	public String getCityCode() {
		String cityCode;

		// Returns "" in two cases, when there is no login info and when no User is stored for the
		// logged-in id.
		if (loginInfo == null) {
			cityCode = "";
		}else{
			User user = mDao.queryUser(loginInfo.getUserId());

			if (user == null) {
				cityCode = "";
			} else {
				cityCode = user.getCityCode();
			}
		}

		return cityCode;
	}

	@JavascriptInterface
	public String getCityName(String cityCode) {
		return mDao.queryCityName(cityCode);
	}

	@JavascriptInterface
	public String getData(int index) {
		return mDao.queryData(index);
	}

	@JavascriptInterface
	public String getEndTime() {
		return endTime;
	}

	@JavascriptInterface
	public long getNewTime() {
		// Also remembered in newTime for a later setNewTime.
		newTime = System.currentTimeMillis();

		return newTime;
	}

	@JavascriptInterface
	public long getOldTime(int index) {
		return mDao.queryOldTime(index);
	}

	@JavascriptInterface
	public String getQryType() {
		return type;
	}
	
	@JavascriptInterface
	public String getStartTime() {
		return startTime;
	}

	/**
	 * 提供给html的返回登录的用户信息
	 */
	@JavascriptInterface
	public String getToken() {
		return loginInfo == null ? "" : loginInfo.getToken();
	}

    //提供给html的返回登录的用户id
    @JavascriptInterface
    public String getUserId(){
        return loginInfo == null ? "" : loginInfo.getUserId();
    }

	@JavascriptInterface
	public void goInterface(String value) {

		if (mHandler != null) {
			// obtainMessage ties the message to this handler, and the page's string travels in
			// obj.
			Message msg = mHandler.obtainMessage();
			msg.what = JS_HANDLER_CODE_GO_ACTIVITY;
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 *通知上层UI进行登录
	 */
	@JavascriptInterface
	public void login() {
		if (mHandler != null) {
			// what 1000 with no payload asks the host to log in.
			mHandler.sendEmptyMessage(1000);
		}
	}

	@JavascriptInterface
	public void sendBalance() {
		if (loginInfo == null) {
			return;
		}
		User user = new User();
		user.setUserId(loginInfo.getUserId());
	}

	/**
	 * 接收html传来的余额
	 */
	@JavascriptInterface
	public void sendBalance(String action) {
		// Stores the reported balance with the current time under the logged-in user id, then
		// sends what 1 so the host can react.
		if (loginInfo == null) {
			return;
		}
		User user = new User();
		user.setUserId(loginInfo.getUserId());
		user.setRemainFee(action);
		user.setUpdateTime(System.currentTimeMillis());
		mDao.saveUser(user);
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * 提供给html交互消息
	 */
	@JavascriptInterface
	public void sendMealName() {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 接收html传来的String
	 */
	@JavascriptInterface
	public void sendMealName(String action) {
		// Uses the same what 1 as sendBalance but carries the page's string in obj, which the
		// no-argument version leaves null.
		if (mHandler != null) {
			Message msg = new Message();
			msg.obj = action;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}


	/**
	 * Not annotated, so only Java code sets this, and the page reads it through getBusiness.
	 */
	public void setBusiness(String str){
		strData = str;

		Log.d("Detail date", ">>>>>>>>strData:" + strData);

	}

	public void setEndTime(String time) {
		Log.d("Detail date", ">>>>>>>>endTime:" + time);
		this.endTime = time;
	}

	@JavascriptInterface
	public void setNewTime(int index, String action) {
		// Saves the time last handed out by getNewTime, not the current time.
		mDao.saveNewTime(index, newTime, action);
	}

	@JavascriptInterface
	public void setQryType(String qryType) {
		type = qryType;
	}

	public void setStartTime(String time) {
		Log.d("Detail date", ">>>>>>>>startTime:" + time);
		this.startTime = time;
	}

	@JavascriptInterface
	public void showMsg(int situation, String txt) {

		if (mHandler != null) {
			Message msg = new Message();
			msg.obj = txt;
			// arg1 carries the page's situation code and obj its text, both under what 3000.
			msg.arg1 = situation;
			msg.what = 3000;
			mHandler.sendMessage(msg);
		}
	}

	@JavascriptInterface
	public void toHandingHtml(String action) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.obj = action;
			// what 2000 passes the page's action string in obj.
			msg.what = 2000;
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * 提供给html交互消息
	 */
	@JavascriptInterface
	public void upDateStarLevel(String loanType) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.obj = loanType;
			// what 5000 with the loan type in obj.
			msg.what = 5000;
			mHandler.sendMessage(msg);
		}
	}

	@JavascriptInterface
	public void versionExpired(String model){
		// Broadcasts packageInfo from the page's JSON with type 514. Malformed JSON or a null
		// parse result is caught and logged, and in that case nothing is sent.
		Intent intent = new Intent();
		intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
		try {
		Gson gson = new Gson();
		HttpBase httpBase = gson.fromJson(model, HttpBase.class);

			intent.putExtra("type",514);
			intent.putExtra("model",httpBase.packageInfo);
		ctx.sendBroadcast(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
