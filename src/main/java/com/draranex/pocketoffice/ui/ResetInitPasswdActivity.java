/*
 * Runs a password reset in two requests: first a verification code is sent to a phone number, then
 * the code and a new password are submitted. Button clicks start one of two AsyncTasks that call
 * PocketOfficeApi off the main thread. Each task posts its result through a Handler that holds the
 * activity weakly, and the result ends in handleRandomCodeResult or handleResetResult. The flags
 * codeSending and resetInProgress stop a second request from starting while one is active. A
 * one-second countdown runnable keeps the code button disabled after a code is sent. The phone
 * number comes from the launching intent or from the stored registration; if neither provides one,
 * the user is sent to LoginActivity.
 */
package com.draranex.pocketoffice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.dial.domain.ClearEditText;
import com.draranex.pocketoffice.domain.http.HttpPassWordResetDataDomain;
import com.draranex.pocketoffice.domain.http.HttpRandomCodeDomain;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;
import com.draranex.pocketoffice.web.utils.WebGoActivityUtils;

import java.lang.ref.WeakReference;

public class ResetInitPasswdActivity extends BaseActivityNoWhiteEdge {

    private PasswordResetTask resetTask;
    private RandomCodeTask randomCodeTask;
    private ProgressDialog codeDialog;
    private ProgressDialog resetDialog;

    @Bind(R.id.et_reset_init_passwd_random_code_input) ClearEditText et_code;
    @Bind(R.id.et_reset_init_passwd_new_passwd_input) ClearEditText et_passwd;
    @Bind(R.id.et_reset_init_passwd_confirm_new_passwd_input) ClearEditText et_confirm;
    @Bind(R.id.tv_reset_init_passwd_random_code_get) TextView tv_get_code;
    @Bind(R.id.btn_reset_init_passwd_do) Button btn_do;
    @Bind(R.id.tv_reset_init_passwd_phone) TextView tv_number;

    /**
     * Number of seconds still to show on the code button. It counts down from 90 and is set back
     * to 90 when it reaches 0.
     */
    private int countdown = 90;
    private ResetInitPasswdHandler handler;

    /**
     * Each run shows the current value, reschedules itself one second later, and then decrements.
     * The button therefore reads 90秒, 89秒, down to 1秒. The run after 1秒 finds countdown at 0: it
     * re-enables the button, shows the re-request label, clears codeSending and stops
     * rescheduling. This happens about 90 seconds after the first run.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdown <= 0) {
                codeSending = false;
                tv_get_code.setEnabled(true);
                tv_get_code.setText("重新获取");
                countdown = 90;
            } else {
                tv_get_code.setEnabled(false);
                tv_get_code.setText(countdown + "秒");
                handler.postDelayed(this, 1000);
                countdown -= 1;
            }
        }
    };

    /**
     * Stays true from the code-button click until the countdown ends or the request fails or
     * returns nothing. Taps on the code button during that time are ignored.
     */
    private boolean codeSending = false;
    private String phoneNumber;
    /**
     * Stays true from the reset click until a failed or null result. On success the activity
     * finishes instead.
     */
    private boolean resetInProgress = false;
    private boolean showBack = false;
    private TitleBarHolder titleBar;

    /**
     * 创建Intent
     *
     * @param showBack 是否显示返回按钮
     */
    public static Intent newIntent(Context context, boolean showBack, String from) {
        // onCreate and initTitleBar read these extras back under the same keys. Passing
        // WebGoActivityUtils' simple name as from makes onCreate take the number from the stored
        // registration.
        Intent intent = new Intent(context, ResetInitPasswdActivity.class);
        intent.putExtra("ShowBack", showBack);
        intent.putExtra("from", from);
        return intent;
    }

    /**
     * Returns true and copies the stored phone number when a registration with a non-empty number
     * exists. Otherwise it reports the action, opens LoginActivity in a new task, finishes this
     * activity and returns false. The caller must then skip all view setup.
     */
    private boolean checkRegistration() {
        boolean ret = true;
        registrationInfo = RegistrationStore.loadRegistration(mContext);
        if (registrationInfo == null || TextUtils.isEmpty(registrationInfo.getPhoneNumber())) {
            ret = false;
            StatisticsReporter.getInstance(mContext).reportAction("11010000");
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            phoneNumber = registrationInfo.getPhoneNumber();
        }

        return ret;
    }

    private void initTitleBar() {
        titleBar = new TitleBarHolder(ResetInitPasswdActivity.this);
        titleBar.setTitle("重置密码").setContactNameClick(Integer.valueOf(0), null);
        showBack = getIntent().getBooleanExtra("ShowBack", false);
        // The back button just finishes the activity. Any task still running then drops its result
        // through its isFinishing check.
        titleBar.setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        // The handler is created only on the path where views were bound. Both tasks' result
        // callbacks and handleRandomCodeResult depend on it.
        handler = new ResetInitPasswdHandler(this);
        tv_number.setText(phoneNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_reset_init_passwd);
        setDefualtHeadContentView();
        // From WebGoActivityUtils, and from the 520 alarm that passes no "phoneNum" extra, the number
        // comes from the stored registration. If checkRegistration fails, nothing is bound and handler
        // stays null.
        if (TextUtils.equals(getIntent().getStringExtra("from"), WebGoActivityUtils.class.getSimpleName())
                || getIntent().getStringExtra("phoneNum") == null) {
            if (checkRegistration()) {
                ButterKnife.bind(this);
                initTitleBar();
                initViews();
            }
        } else {
            // On this path the number comes straight from the phoneNum extra and is not checked
            // against the stored registration.
            ButterKnife.bind(this);
            phoneNumber = getIntent().getStringExtra("phoneNum");
            initTitleBar();
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy so their windows are not left attached
        // to a destroyed activity.
        if (codeDialog != null && codeDialog.isShowing()) {
            codeDialog.dismiss();
        }
        if (resetDialog != null && resetDialog.isShowing()) {
            resetDialog.dismiss();
        }
        super.onDestroy();
        if (randomCodeTask != null) {
            // cancel(true) may interrupt the running request. A cancelled AsyncTask does not reach
            // onPostExecute, so no code result is delivered afterwards.
            randomCodeTask.cancel(true);
        }
        if (handler != null) {
            // A null token removes every pending callback and message. This stops the countdown
            // runnable and drops any queued 267 or 268 result.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @OnTextChanged({R.id.et_reset_init_passwd_new_passwd_input,
                           R.id.et_reset_init_passwd_confirm_new_passwd_input,
                           R.id.et_reset_init_passwd_random_code_input})
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // One method serves all three inputs, so every field is re-read on each change and the
        // arguments are ignored. The button is enabled only when three things hold: the new
        // password has a non-blank character, the confirmation matches it exactly including
        // spaces, and the code has at least 6 characters. Example: password "ab", confirmation "ab
        // ", code "123456" keeps the button disabled, because TextUtils.equals compares the
        // untrimmed text.
        String passwd = et_passwd.getText().toString();
        String confirm = et_confirm.getText().toString();
        String code = et_code.getText().toString();

        if (passwd.trim().length() > 0 && TextUtils.equals(passwd, confirm) && code.length() >= 6) {
            btn_do.setEnabled(true);
            btn_do.setTextColor(getResources().getColor(R.color.white));
        } else {
            btn_do.setEnabled(false);
            btn_do.setTextColor(getResources().getColor(R.color.login_code_enable));
        }
    }

    @OnClick({R.id.tv_reset_init_passwd_random_code_get, R.id.btn_reset_init_passwd_do})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reset_init_passwd_random_code_get:
                // A tap while a request or countdown is active does nothing.
                if (!codeSending) {
                    codeSending = true;
                    if (codeDialog == null) {
                        codeDialog = DialogUtils.createProgressDialog(this, null, "正在获取验证码，请稍候...", false);
                    }
                    // If show throws, the dialog reference is dropped so the next tap builds a new
                    // one. The request below still starts.
                    try {
                        codeDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        codeDialog = null;
                    }
                    // The task stores phoneNumber when it is constructed. new String[0] keeps the
                    // runtime type String[], so the cast in doInBackground succeeds.
                    randomCodeTask = new RandomCodeTask(phoneNumber);
                    randomCodeTask.execute(new String[0]);
                }
                break;
            case R.id.btn_reset_init_passwd_do:
                if (!resetInProgress) {
                    resetInProgress = true;
                    if (resetDialog == null) {
                        resetDialog = DialogUtils.createProgressDialog(this, null, "正在重置密码，请稍候...", false);
                    }
                    try {
                        resetDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetDialog = null;
                    }
                    // The code and password are read at click time. The confirmation is not sent,
                    // because onTextChanged only enables this button when it matches.
                    String code = et_code.getText().toString();
                    String passwd = et_passwd.getText().toString();
                    resetTask = new PasswordResetTask(phoneNumber, code, passwd);
                    resetTask.execute(new String[0]);
                }
                break;
        }
    }

    /**
     * 重置密码结果
     */
    public void handleResetResult(HttpPassWordResetDataDomain resetInfo) {
        // On code 200 the stored registration is refreshed and LoginActivity is opened in a new
        // task. Because this activity finishes, resetInProgress is never cleared on this path.
        if (resetInfo.code == 200) {
            Toast.makeText(mContext, "重置密码成功，请重新登录!", Toast.LENGTH_SHORT).show();
            StatisticsReporter.getInstance(mContext).reportAction("11010000");
            RegistrationStore.refresh(mContext);
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            // An empty server message falls back to a generic failure toast.
            if (TextUtils.isEmpty(resetInfo.msg)) {
                Toast.makeText(mContext, "重置密码失败，请稍候再试!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, resetInfo.msg, Toast.LENGTH_SHORT).show();
            }
            // Clearing the code field triggers onTextChanged, which disables the reset button
            // until a new 6-character code is typed. resetInProgress is then cleared so a later
            // tap can retry.
            et_code.setText("");
            et_code.requestFocusFromTouch();
            resetInProgress = false;
        }
    }

    /**
     * 获取验证码结果
     */
    public void handleRandomCodeResult(HttpRandomCodeDomain codeInfo) {
        // The countdown starts from its current value, normally 90. codeSending stays true until
        // the countdown ends.
        if (codeInfo.code == 200) {
            handler.post(countdownRunnable);
            Toast.makeText(mContext, "验证码已发送，请注意查收!", Toast.LENGTH_SHORT).show();
        } else {
            // On failure any countdown still scheduled is removed, and codeSending is cleared so
            // the code button works again at once.
            handler.removeCallbacks(countdownRunnable);
            Toast.makeText(mContext, "获取验证码失败，请稍候再试!", Toast.LENGTH_SHORT).show();
            codeSending = false;
        }
    }

    /**
     * The class is static and holds only a weak reference, so messages waiting in the queue do not
     * keep a destroyed activity reachable. If the activity has already been collected, the message
     * is dropped.
     */
    private static class ResetInitPasswdHandler extends Handler {
        private WeakReference<ResetInitPasswdActivity> activityRef;

        public ResetInitPasswdHandler(ResetInitPasswdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ResetInitPasswdActivity activity = activityRef.get();

            if (activity != null) {
                switch (msg.what) {
                    // 267 and 268 match the what values set by RandomCodeTask and
                    // PasswordResetTask. msg.obj carries the matching result type for the cast.
                    case 267:
                        activity.handleRandomCodeResult((HttpRandomCodeDomain)msg.obj);
                        break;

                    case 268:
                        activity.handleResetResult((HttpPassWordResetDataDomain)msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * 获取验证码
     */
    private class RandomCodeTask extends AsyncTask {

        /**
         * Fixed at construction, so the request uses the number that was current when the button
         * was clicked.
         */
        private String phone;

        /**
         * @param phone 获取验证码的账号
         */
        private RandomCodeTask(String phone) {
            this.phone = phone;
        }

        /**
         * Runs on the worker thread through doInBackground. params is ignored; only phone is sent.
         */
        protected HttpRandomCodeDomain requestCode(String... params) {
            return PocketOfficeApi.getAuthCode(phone);
        }

        protected void onCodeResult(HttpRandomCodeDomain result) {
            super.onPostExecute(result);

            // While the activity is finishing, the result and the dialog dismissal are both
            // skipped; onDestroy dismisses the dialog instead.
            if (!isFinishing()) {
                if (codeDialog != null && codeDialog.isShowing()) {
                    codeDialog.dismiss();
                }

                // A null result shows no message, but codeSending is cleared so the user can tap
                // again.
                if (result != null) {
                    // The result is queued to the handler rather than handled here, so
                    // handleRandomCodeResult runs on a later pass of the main loop and only while
                    // the activity is still reachable.
                    Message msg = handler.obtainMessage();
                    msg.what = 267;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }else {
                    codeSending = false;
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Object[] is the raw AsyncTask parameter type. The cast works because execute was
            // given a String[].
            return requestCode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onCodeResult((HttpRandomCodeDomain) o);
        }
    }

    /**
     * 重置密码任务
     */
    private class PasswordResetTask extends AsyncTask {

        private String phone;
        private String code;
        private String password;

        private PasswordResetTask(String phone, String code, String password) {
            this.phone = phone;
            this.code = code;
            this.password = password;
        }

        protected HttpPassWordResetDataDomain resetPassword(String... params) {
            // The same password is passed as both of the last two arguments, standing in for the
            // confirmation the screen already checked.
            return PocketOfficeApi.resetPassword(phone, code, password, password);
        }

        protected void onResetResult(HttpPassWordResetDataDomain result) {
            super.onPostExecute(result);

            // Same finishing check as RandomCodeTask. A null result clears resetInProgress without
            // showing a toast.
            if (!isFinishing()) {
                if (resetDialog != null && resetDialog.isShowing()) {
                    resetDialog.dismiss();
                }

                if (result != null) {
                    // 268 routes the result through the handler to handleResetResult.
                    Message msg = handler.obtainMessage();
                    msg.what = 268;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }else {
                    resetInProgress = false;
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return resetPassword((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResetResult((HttpPassWordResetDataDomain) result);
        }
    }
}
