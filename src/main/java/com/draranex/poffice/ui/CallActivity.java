/*
 * Runs the in-call screen for an international call. onCreate reads an InterCallInfoDomain from
 * the "insert" extra, schedules a 30 s timeout message (276), loads the photo and call info, and
 * registers a call-state listener. timerHandler carries two messages: 275 refreshes the elapsed
 * time once startTimer has recorded a start, and 276 runs onCallTimeout, which ends the call only
 * while waiting is true. endCall ends the call through ITelephony obtained by reflection and
 * writes a log row. onDestroy removes the overlay, unregisters the listener and drops pending
 * messages.
 */
package com.draranex.poffice.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.data.db.DatabaseHelper;
import com.draranex.poffice.dial.domain.InterCallInfoDomain;
import com.draranex.poffice.tools.ContactCache;
import com.draranex.poffice.tools.DialogUtil;
import com.draranex.poffice.tools.ccs.CallInfoUtil;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;

import java.lang.reflect.Method;

public class CallActivity extends BaseActivity2 {

	private LinearLayout hangupLayout;
	private ImageView headImage;
	private TextView nameText;
	private TextView statusText;
	RegistrationInfo registrationInfo;

	private Bitmap headBitmap;
	InterCallInfoDomain callInfo;
	String phoneNumber;

	boolean answered = false;
	/**
	 * initCallInfo sets this to true and onCallTimeout reads it, so the timeout ends the call only
	 * while it is still true.
	 */
	boolean waiting = false;
	boolean finished = false;

	/**
	 * 0 means no start time yet: startTimer only starts the clock from 0, and endCall logs a zero
	 * duration while it is 0.
	 */
	private long callStartTime = 0;
	Handler timerHandler = new CallTimerHandler(this);

	/**
	 * 电话状态
	 */
	private static CallPhoneStateListener phoneListener = null;
	/**
	 * The static listener above means at most one is registered across instances. onCreate creates
	 * one only when none exists, and any instance's onDestroy unregisters it and sets it to null.
	 */
	private TelephonyManager telephonyManager;

	private RelativeLayout floatView;
	private WindowManager.LayoutParams windowParams;
	private WindowManager windowManager;

	/**
	 * 将长整形的ms转为"分:秒"的字符串形式
	 * 
	 * @param duration
	 *            毫秒数
	 */
	private String formatDuration(Long duration) {
		// Negative values clamp to 0, and the int cast wraps beyond about 24.8 days. For 125000
		// ms: 125 s becomes minute 2 and second 5, giving "02:05". A call of 100 minutes or more
		// prints three minute digits.
		int time = (int) (duration < 0 ? 0 : duration);
		int second = time / 1000;
		int minute = 0;
		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}
		StringBuilder builder = new StringBuilder();
		if (minute < 10) {
			builder.append("0");
		}
		builder.append(minute).append(":");
		if (second < 10) {
			builder.append("0");
		}

		builder.append(second);
		return builder.toString();
	}

	/**
	 * 记录通话记录到数据库
	 * 
	 * @param callDuration
	 *            通话时长
	 */
	private void saveCallLog(long callDuration) {
		// The phone number is handed to CallInfoUtil before getSid is read for the sid column.
		CallInfoUtil.setPhone(registrationInfo.getPhone());
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		SQLiteDatabase db = databaseHelper.getDatabase();
		// The status column is always the literal 2, and date is taken when the row is saved, not
		// when the call started.
		String sql = "INSERT INTO inter_call_cheap_calllog " + "( sid , number , name , date "
				+ ",duration ,status, crcn,cren " + ") VALUES (?,?,?,?,?" + ",2," + "?,?" + ");";
		// 使用绑定参数，避免名称中的引号破坏SQL
		db.execSQL(sql, new Object[] { String.valueOf(CallInfoUtil.getSid()),
				String.valueOf(callInfo.getPhone()), String.valueOf(callInfo.getName()),
				System.currentTimeMillis(), String.valueOf(callDuration),
				String.valueOf(callInfo.getCrcn()), String.valueOf(callInfo.getCren()) });
	}

	/**
	 * 初始化通话信息实体类，视图更新处理器
	 */
	private void initCallInfo() {
		registrationInfo = RegistrationManager.getRegistrationInfo(getApplicationContext());
		waiting = true;
		// 276：呼叫超时消息
		timerHandler.sendEmptyMessageDelayed(276, 1000 * 30);

		final Intent intent = this.getIntent();
		// Without this extra callInfo is null, and the next line throws NullPointerException.
		callInfo = (InterCallInfoDomain) intent.getSerializableExtra("insert");
		headBitmap = ContactCache.getContactPhoto(callInfo.getPhone());

		CallInfoLoadTask callInfoLoadTask = new CallInfoLoadTask(this);
		// Runs asynchronously; only the phone number is passed in.
		callInfoLoadTask.execute(callInfo.getPhone());
	}

	/**
	 * 更新控件
	 */
	private void initViews() {
		hangupLayout = (LinearLayout) this.findViewById(R.id.call_ll_red_btn);
		headImage = (ImageView) this.findViewById(R.id.call_head);
		nameText = (TextView) this.findViewById(R.id.call_name);
		// Reads callInfo, so initViews must run after initCallInfo, as onCreate does.
		nameText.setText(callInfo.getName());
		statusText = (TextView) this.findViewById(R.id.call_calling);

		if (headBitmap != null) {
			headImage.setImageBitmap(headBitmap);
		}

		hangupLayout.setOnClickListener(new HangupClickListener(this));
	}

	/**
	 * 通话中悬浮框
	 */
	final void showFloatWindow() {
		windowParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		// TYPE_PHONE is a system overlay window, which needs the draw-over-other-apps permission;
		// it fills the whole screen with MATCH_PARENT.
		windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		windowParams.format = PixelFormat.RGBA_8888;
		windowParams.x = 0;
		windowParams.y = 0;
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		LayoutInflater inflater = getLayoutInflater();
		floatView = (RelativeLayout) inflater.inflate(R.layout.window_call, null);
		// Each call inflates and adds a new overlay and overwrites floatView, so removeFloatWindow
		// removes only the latest one.
		windowManager.addView(floatView, windowParams);

		LinearLayout hangup = (LinearLayout) floatView.findViewById(R.id.window_call_ll_red_btn);
		ImageView head = (ImageView) floatView.findViewById(R.id.window_call_head);
		TextView name = (TextView) floatView.findViewById(R.id.window_call_name);
		name.setText(callInfo.getName());
		if (headBitmap != null) {
			head.setImageBitmap(headBitmap);
		}
		hangup.setOnClickListener(new FloatViewClickListener(this));
	}

	/**
	 * 移除浮动框
	 */
	final void removeFloatWindow() {
		if (floatView != null) {
			try {
				// removeView throws if the view is already detached. Nulling floatView afterwards
				// makes later calls, such as the one in onDestroy, do nothing.
				windowManager.removeView(floatView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			floatView = null;
		}
	}

	private ITelephony telephony;

	/**
	 * 通话挂断
	 */
	final void endCall() {
		try {
			// getITelephony is a hidden TelephonyManager method reached by reflection. Any failure
			// lands in the catch, and then saveCallLog is skipped as well.
			Method method = TelephonyManager.class.getDeclaredMethod("getITelephony",
					(Class[]) null);
			method.setAccessible(true);
			telephony = (ITelephony) method.invoke(telephonyManager, (Object[]) null);
			telephony.endCall();
			Long callDuration = 0L;
			// An unanswered call, where startTimer never ran, is logged with duration 0.
			if (callStartTime != 0) {
				callDuration = System.currentTimeMillis() - callStartTime;
			}
			saveCallLog(callDuration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 模拟耳机按键
	 */
	final synchronized boolean simulateHeadsetHook() {
		// The result is false only when an exception is thrown; true means the broadcasts were
		// sent, not that the call was answered.
		boolean success = true;
		try {
			// Below API 14 a headset-plug broadcast comes first. Then HEADSETHOOK down and up key
			// events go out as ordered broadcasts that only receivers holding CALL_PRIVILEGED get,
			// and below API 15 an unplug broadcast follows.
			if (Build.VERSION.SDK_INT < 14) {
				Intent headsetPlugged = new Intent("android.intent.action.HEADSET_PLUG");
				headsetPlugged.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headsetPlugged.putExtra("state", 1);
				headsetPlugged.putExtra("microphone", 1);
				headsetPlugged.putExtra("name", "Headset");
				sendOrderedBroadcast(headsetPlugged, "android.permission.CALL_PRIVILEGED");
			}
			Intent buttonDown = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_HEADSETHOOK);
			buttonDown.putExtra("android.intent.extra.KEY_EVENT", downEvent);
			sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
			Intent buttonUp = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			buttonUp.putExtra("android.intent.extra.KEY_EVENT", upEvent);
			sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
			if (Build.VERSION.SDK_INT < 15) {
				Intent headsetUnPlugged = new Intent(Intent.ACTION_HEADSET_PLUG);
				headsetUnPlugged.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headsetUnPlugged.putExtra("state", 0);
				headsetUnPlugged.putExtra("microphone", 1);
				headsetUnPlugged.putExtra("name", "Headset");
				sendOrderedBroadcast(headsetUnPlugged, "android.permission.CALL_PRIVILEGED");
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * 更新通话显示时长
	 */
	final void updateDuration() {
		// With callStartTime 65000 ms ago, for example, this shows "01:05".
		String durationStr = formatDuration(System.currentTimeMillis() - callStartTime);
		statusText.setText(durationStr);
		// 275：时长刷新消息
		timerHandler.sendEmptyMessageDelayed(275, 1000);
	}

	/**
	 * 呼叫超时
	 */
	final void onCallTimeout() {
		if (waiting) {
			endCall();
			Toast.makeText(getApplicationContext(), "呼叫超时", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 没有办理国际长话业务的对话框
	 */
	final void showNoServiceDialog() {
		// Cancels the pending 30 s timeout, so onCallTimeout does not end the call and finish the
		// activity behind the prompt.
		timerHandler.removeMessages(276);
		DialogUtil.createPromptDialog(this, new CallTimeoutDialogListener(this), "提示",
				"您没有办理国际长话业务,请您办理!").show();
	}

	/**
	 * 通过反射判断是否有SmartBar
	 * 
	 * @return true or false
	 */
	public boolean hasSmartBar() {
		try {
			// getMethod throws when Build has no hasSmartBar method, and the catch returns false.
			// When the method exists the result is true whether or not the display string matches.
			Method mt = Build.class.getMethod("hasSmartBar");
			if (Build.DISPLAY.contains("Flyme")) {
				return true;
			}
			if (mt == null) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 通过电话状态监听开始计时
	 */
	public void startTimer() {
		// Guarded by the 0 sentinel, so repeated call-state callbacks do not reset the start time
		// or queue a second refresh chain.
		if (callStartTime == 0) {
			callStartTime = System.currentTimeMillis();
			timerHandler.sendEmptyMessage(275);
		}
	}

	@Override
	public void onBackPressed() {
		// Back sends the task to the background instead of finishing, so the call screen and its
		// timers keep running.
		this.moveTaskToBack(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		initCallInfo();
		initViews();

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneListener == null) {
			phoneListener = new CallPhoneStateListener(this);
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// removeFloatWindow is a no-op when no overlay is present.
		removeFloatWindow();
		if (phoneListener != null) {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		phoneListener = null;
		timerHandler.removeCallbacksAndMessages(null);
	}
}
