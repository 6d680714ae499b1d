/*
 * Drives one outgoing call through the server: CheckCallTask sends the callInternational start
 * request, then a PhoneStateListener follows the device's own call state. On the first ringing
 * state, the activity sends simulated headset-hook broadcasts and, on older releases, lays a
 * full-screen overlay on top. The off-hook state starts the duration timer, and the idle state
 * ends the screen. A 30-second timeout message ends the attempt if ringing never comes. Every end
 * path hangs up through ITelephony reflection and writes a call log row, and EndCallTask reports
 * the end to the server with the same callId.
 */
package com.draranex.pocketoffice.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.dial.domain.InterCallInfoDomain;
import com.draranex.pocketoffice.domain.ServiceAddresses;
import com.draranex.pocketoffice.domain.http.HttpBase;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.storage.CallLogDao;
import com.draranex.pocketoffice.tools.AsyncTaskBase;
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.contacts.IdGenerator;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.web.PackageListWebActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class CallActivity extends BaseActivityNoWhiteEdge {

    private ImageView headImage;
    private TextView nameText;
    private TextView durationText;
    private LinearLayout redButtonLayout;
    private RegistrationInfo registrationInfo;
    private InterCallInfoDomain callInfo;
    private Bitmap headBitmap;
    private String callId;

    private ITelephony telephony;
    private TelephonyManager telephonyManager;
    /**
     * Static, so one listener is shared by all instances; onCreate registers only when it is null,
     * and only the instance that registers sets telephonyManager, which onDestroy needs in order
     * to unregister.
     */
    private static CallStateListener callStateListener = null;
    /**
     * Set on the first RINGING state and cleared on IDLE; IDLE finishes the screen only after this
     * was set.
     */
    private boolean inCall = false;
    /**
     * True from initCallData until ringing or idle; onCallTimeout acts only while it is still
     * true.
     */
    private boolean awaitingAnswer = false;
    /**
     * When true, the IDLE branch skips endCall because a red button has already run it.
     */
    private boolean hungUpByUser = false;
    /**
     * A value of 0 means the call has not gone off-hook; markCallStart sets it once, and endCall
     * logs a duration of 0 while it is still 0.
     */
    private long callStartTime = 0;
    private RelativeLayout floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * Message codes: 275 refreshes the duration each second, 276 is the 30-second call timeout,
     * and 277 shows the business dialog.
     */
    private Handler handler = new CallHandler(this);

    /**
     * 通话计时、呼叫超时及业务提示的消息处理
     */
    private static class CallHandler extends Handler {
        /**
         * Held weakly so a pending delayed message does not keep a finished activity alive;
         * messages that arrive after collection are dropped.
         */
        private WeakReference<CallActivity> activityRef;

        public CallHandler(CallActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CallActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 276:
                        activity.onCallTimeout();
                        break;
                    case 277:
                        activity.showBusinessDialog();
                        break;
                    case 275:
                        activity.updateDuration();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The zero check keeps repeated OFFHOOK reports from restarting the clock or starting a second
     * 275 loop.
     */
    public void markCallStart() {
        if (callStartTime == 0) {
            callStartTime = System.currentTimeMillis();
            handler.sendEmptyMessage(275);
        }
    }

    /**
     * Formats elapsed milliseconds as mm:ss with two-digit padding, treating negative input as 0.
     * For example, 125000 ms is 125 s, which gives min 2 and sec 5, so the result is "02:05";
     * 45000 ms gives "00:45". Minutes have no cap, so 6000000 ms gives "100:00".
     */
    private String formatDuration(Long ms) {
        if (ms < 0)
            ms = 0l;

        // intValue wraps values above Integer.MAX_VALUE milliseconds, which is roughly 24.8 days.
        int mSecInt = ms.intValue();
        int min = 0, sec = 0;
        if (mSecInt / 1000 >= 60) {
            min = mSecInt / 1000 / 60;
            sec = mSecInt / 1000 % 60;
        } else {
            min = 0;
            sec = mSecInt / 1000;
        }
        StringBuilder builder = new StringBuilder();

        if (min < 10)
            builder.append("0").append(min).append(":");
        else
            builder.append(min).append(":");
        if (sec < 10)
            builder.append("0").append(sec);
        else
            builder.append(sec);
        return builder.toString();
    }

    private void insertCallLog(long duration) {
        // The id prefix is set to the user id before the sid is generated, the same step
        // CheckCallTask takes before making callId.
        IdGenerator.setPrefix(registrationInfo.getUserId());
        // The status column is fixed at 2 in the statement, and the duration is stored as a string
        // of milliseconds.
        CallLogDao.getInstance(getApplicationContext()).getDatabase()
                .execSQL("INSERT INTO inter_call_cheap_calllog"
                        + " ( sid , number , name , date ,duration ,status, crcn,cren ) VALUES "
                        + "(?,?,?,?,?,2,?,?);",
                        new Object[] { IdGenerator.generateId(), callInfo.getPhone(), callInfo.getName(),
                                System.currentTimeMillis(), String.valueOf(duration), callInfo.getCrcn(),
                                callInfo.getCren() });
    }

    private void initCallData() {
        registrationInfo = RegistrationStore.loadRegistration(getApplicationContext());
        // The 276 timeout fires after 30 s. It is cancelled by a null or non-200 check response,
        // by the business dialog, or by either red button. Once ringing has cleared
        // awaitingAnswer, onCallTimeout ignores it.
        awaitingAnswer = true;
        handler.sendEmptyMessageDelayed(276, 30000);
        // The "insert" extra must hold an InterCallInfoDomain; if it is missing, callInfo is null
        // and the next line throws.
        callInfo = (InterCallInfoDomain) getIntent().getSerializableExtra("insert");
        headBitmap = ContactCallLogManager.getContactPhoto(callInfo.getPhone());

        // check call now
        new CheckCallTask().execute(new String[] { callInfo.getPhone() });
    }

    private void initViews() {
        redButtonLayout = (LinearLayout) findViewById(R.id.call_ll_red_btn);
        headImage = (ImageView) findViewById(R.id.call_head);
        nameText = (TextView) findViewById(R.id.call_name);
        nameText.setText(callInfo.getName());
        durationText = (TextView) findViewById(R.id.call_calling);

        if (headBitmap != null)
            headImage.setImageBitmap(headBitmap);

        redButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the timeout first keeps onCallTimeout from running endCall a second
                // time for the same call.
                handler.removeMessages(276);

                // The "" argument is not read: requestEnd takes the phone from callInfo and the id
                // from callId.
                new EndCallTask().execute(new String[] { "" });
                endCall();
                CallActivity.this.finish();
                hungUpByUser = true;
            }
        });
    }

    /**
     * Adds a full-screen TYPE_PHONE window through the application's WindowManager, so it sits
     * above other apps' windows; that window type needs the system-alert-window permission. It
     * repeats the name, the photo and the red button of the activity layout.
     */
    private void showFloatWindow() {
        windowParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        windowParams.format = PixelFormat.RGBA_8888;

        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        floatView = (RelativeLayout) getLayoutInflater().inflate(R.layout.window_call, null);
        windowManager.addView(floatView, windowParams);

        // These lookups go through floatView, so they reach the overlay's own views, not the
        // activity's fields.
        LinearLayout redButton = (LinearLayout) floatView.findViewById(R.id.window_call_ll_red_btn);
        ImageView headImage = (ImageView) floatView.findViewById(R.id.window_call_head);
        TextView nameText = (TextView) floatView.findViewById(R.id.window_call_name);
        nameText.setText(callInfo.getName());
        if (headBitmap != null)
            headImage.setImageBitmap(headBitmap);
        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(276);
                hungUpByUser = true;

                endCall();
                new EndCallTask().execute(new String[] { "" });
                CallActivity.this.finish();
                removeFloatWindow();
            }
        });
    }

    /**
     * Can be called repeatedly: floatView is null after the first call, and any removeView
     * exception is only logged.
     */
    private void removeFloatWindow() {
        if (floatView != null) {
            try {
                windowManager.removeView(floatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            floatView = null;
        }
    }

    /**
     * getITelephony is reached by reflection. Any failure is swallowed; the call log row is
     * written either way.
     */
    private void endCall() {
        try {
            // 获取到TelephonyManager的字节码对象
            Class<TelephonyManager> c = TelephonyManager.class;
            // 通过字节码对象获取到指定的方法
            Method method_getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[]) null);
            // 暴力反射
            method_getITelephonyMethod.setAccessible(true);
            // 需要获取特定方法的类的一个实例，并作为方法的第一个参数传入，如果该方法是静态方法，可以是null
            telephony = (ITelephony) method_getITelephonyMethod.invoke(telephonyManager, (Object[]) null);
            // endCall is looked up by name on the ITelephony interface and invoked on the object
            // returned by getITelephony.
            ITelephony.class.getMethod("endCall").invoke(telephony);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, a start at 1000000 ms and an end at 1065000 ms logs 65000; a call that
        // never went off-hook logs 0.
        long currTime = System.currentTimeMillis();
        insertCallLog(callStartTime == 0 ? 0 : currTime - callStartTime);
    }

    /**
     * Sends an ordered MEDIA_BUTTON down and up pair for the headset hook key, limited to
     * receivers holding CALL_PRIVILEGED. Below API 14 a headset-plug broadcast with state 1 goes
     * first, and below API 15 one with state 0 follows. Returns false only when building or
     * sending throws.
     */
    private synchronized boolean sendHeadsetEvents() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
                headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                headSetUnPluggedintent.putExtra("state", 1);
                headSetUnPluggedintent.putExtra("microphone", 1);
                headSetUnPluggedintent.putExtra("name", "Headset");
                sendOrderedBroadcast(headSetUnPluggedintent, "android.permission.CALL_PRIVILEGED");
            }
            Intent keyDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
            keyDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            sendOrderedBroadcast(keyDown, "android.permission.CALL_PRIVILEGED");

            Intent keyUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
            keyUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            sendOrderedBroadcast(keyUp, "android.permission.CALL_PRIVILEGED");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
                headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                headSetUnPluggedintent.putExtra("state", 0);
                headSetUnPluggedintent.putExtra("microphone", 1);
                headSetUnPluggedintent.putExtra("name", "Headset");
                sendOrderedBroadcast(headSetUnPluggedintent, "android.permission.CALL_PRIVILEGED");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * After markCallStart posts the first 275, this re-posts itself every 1000 ms; the loop stops
     * only when onDestroy clears the handler. For example, 61 s elapsed shows "01:01".
     */
    private void updateDuration() {
        String duration = formatDuration(System.currentTimeMillis() - callStartTime);
        durationText.setText(duration);
        handler.sendEmptyMessageDelayed(275, 1000);
    }

    private void onCallTimeout() {
        // Acts only while no ringing state has arrived within 30 s of initCallData; it hangs up,
        // logs a zero-length call and closes the screen.
        if (awaitingAnswer) {
            endCall();
            Toast.makeText(getApplicationContext(), "呼叫超时", Toast.LENGTH_SHORT).show();
            CallActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of closing the call screen.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        // initCallData must run before initViews, which reads callInfo and headBitmap.
        initCallData();
        initViews();
        if (callStateListener == null) {
            callStateListener = new CallStateListener();
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the overlay and unregisters the shared listener, resetting the static field so a
        // later instance registers afresh. removeCallbacksAndMessages(null) drops the timer loop,
        // the timeout and any delayed overlay removal.
        removeFloatWindow();
        if (callStateListener != null && telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void showBusinessDialog() {
        // Cancels the timeout so no hang-up follows the dialog. The OK button opens the package
        // list page and closes this screen; the other buttons return false.
        handler.removeMessages(276);

        DialogUtils.createTextDialog(CallActivity.this, new DialogUtils.DialogCallback() {

            @Override
            public void onInitDialog(Dialog dialog, ViewGroup layout) {

            }

            @Override
            public boolean onCancelClick(View v) {
                return false;
            }

            @Override
            public boolean onOkClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PackageListWebActivity.class);
                intent.putExtra("url",
                        ServiceAddresses.buildUrl("/eas/packageList.html", 3, 1));
                intent.putExtra("titleContent", "业务办理");
                startActivity(intent);

                CallActivity.this.finish();
                return true;
            }

            @Override
            public boolean onNeutralClick(View v) {
                return false;
            }
        }, "提示", "您没有办理国际长话业务,请您办理!").show();
    }

    public boolean isSmartBarDevice() {
        try {
            // getMethod throws when Build declares no public hasSmartBar, and the catch then
            // returns false; when the lookup succeeds, the result is true.
            Method method = Build.class.getMethod("hasSmartBar");
            if (Build.DISPLAY.contains("Flyme") || method != null)
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * doInBackground runs requestCheck on a worker thread, and onPostExecute forwards the result
     * to onResult on the main thread.
     */
    private class CheckCallTask extends AsyncTaskBase {
        protected HttpBase requestCheck(String... params) {
            IdGenerator.setPrefix(registrationInfo.getUserId());
            // callId is kept in the field so EndCallTask can send the same id; the start request
            // passes "3" as the first argument.
            callId = IdGenerator.generateId();
            return PocketOfficeApi.callInternational("3", params[0], registrationInfo.getUserId(), registrationInfo.getToken(), callId);
        }

        protected void onResult(final HttpBase result) {

            // Calls the base class onPostExecute directly, because this class's own override would
            // route back into onResult.
            super.onPostExecute(result);

            // Results that arrive while the screen is closing are ignored.
            if (CallActivity.this.isFinishing())
                return;

            // A null result, or any code other than 200 and 618, cancels the timeout, and a
            // non-empty server message is toasted. A 618 code posts 277 to show the business
            // dialog. A 200 code leaves the timeout running while the call waits for ringing.
            if (result == null) {
                handler.removeMessages(276);
            } else if (result.code == 618) {
                Message msg = handler.obtainMessage();
                msg.what = 277;
                handler.sendMessage(msg);
            } else if (result.code != 200) {
                handler.removeMessages(276);
                if (!TextUtils.isEmpty(result.msg))
                    Toast.makeText(CallActivity.this, result.msg, Toast.LENGTH_LONG).show();
            }
        }

        /* non-Javadoc)
         * @see com.draranex.pocketoffice.tools.AsyncTaskBase#doInBackground(java.lang.Object[])
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute is always called with a String[].
            return requestCheck((String[]) params);
        }

        /* non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Object result) {
            onResult((HttpBase) result);
        }
    }

    private class EndCallTask extends AsyncTaskBase {
        protected HttpBase requestEnd(String... params) {
            // Uses the same phone, user, token and callId as the start request, with "5" as the
            // first argument; callId is null if requestCheck has not run yet.
            return PocketOfficeApi.callInternational("5", callInfo.getPhone(), registrationInfo.getUserId(), registrationInfo.getToken(), callId);
        }

        protected void onResult(final HttpBase info) {

            super.onPostExecute(info);
        }

        /* non-Javadoc)
         * @see com.draranex.pocketoffice.tools.AsyncTaskBase#doInBackground(java.lang.Object[])
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return requestEnd((String[]) params);
        }

        /* non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Object result) {
            onResult((HttpBase) result);
        }
    }

    /**
     * On the first RINGING state it shows the overlay, sends the headset events and marks the call
     * as started. On OFFHOOK it starts the timer and opens CallActivity. On IDLE after ringing it
     * hangs up if the user has not, and finishes.
     */
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (inCall) {
                        inCall = false;
                        awaitingAnswer = false;

                        if (!hungUpByUser) { // hung up by other
                            endCall();
                        } // else hung up by user, already did real hang up

                        CallActivity.this.finish();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING: {
                    if (!inCall) {
                        // The overlay is used only below API 20, and not when isSmartBarDevice
                        // returns true.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                            if (!isSmartBarDevice())
                                showFloatWindow();
                        }

                        sendHeadsetEvents();

                        inCall = true;
                        awaitingAnswer = false;
                    }
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    // OFFHOOK can be reported more than once; markCallStart ignores repeats.
                    markCallStart();

                    // Starts CallActivity through the application context each time the off-hook
                    // state is reported.
                    startActivity(new Intent(getApplicationContext(), CallActivity.class));

                    // On the releases that showed the overlay, it is removed one second after
                    // off-hook.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                removeFloatWindow();
                            }
                        }, 1000);
                    }
                    break;
                }
                default:
                    break;
            }
            // The superclass is still notified after the call state is handled.
            super.onCallStateChanged(state, incomingNumber);
        }
    }

}
