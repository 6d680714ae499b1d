/*
 * Second step of a password reset: the user enters a verification code and a new password twice,
 * and the screen submits them for the user id passed in the starting Intent. Network calls run in
 * two AsyncTasks. One requests a fresh code and the other submits the reset. Their results come
 * back on the main thread, where non-200 codes are broadcast as an alarm with type 515 and
 * successes are posted to a Handler. The Handler holds the activity only weakly. It either
 * finishes the screen with RESULT_OK or drives a once-per-second countdown that keeps the get-code
 * button disabled, using countdownSeconds, which the code request resets and onResume reads.
 */
package com.draranex.pocketoffice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.domain.http.HttpPassWordResetDataDomain;
import com.draranex.pocketoffice.domain.http.HttpRandomCodeDomain;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;

import java.lang.ref.WeakReference;

public class ResetPasswordActivity2 extends BaseActivityNoWhiteEdge {
    public User user = new User();

    private EditText verificationCodeEdit, newPasswordEdit, confirmPasswordEdit;
    private Button getCodeButton, nextButton;
    private Context context;
    private TitleBarHolder titleBar;
    protected ProgressDialog progressDialog;
    private String userId;
    /**
     * Seconds left before another code may be requested; updateCountdown shows and decrements it,
     * and a successful code request sets it back to 90.
     */
    private int countdownSeconds = 90;

    private static final int MSG_UPDATE_COUNTER = 274;
    private static final int MSG_RESET_SUCCESS = 273;

    /**
     * Built when the activity object is constructed, so it posts to the main thread; both tasks
     * send their success messages here and the countdown reschedules itself through it.
     */
    private Handler handler = new ResetPasswordHandler(this);

    /**
     * Holding the activity through a WeakReference means queued countdown ticks do not keep it in
     * memory; once it has been collected, incoming messages are dropped.
     */
    private static class ResetPasswordHandler extends Handler {
        private WeakReference<ResetPasswordActivity2> activityRef;

        public ResetPasswordHandler(ResetPasswordActivity2 activity) {
            this.activityRef = new WeakReference<ResetPasswordActivity2>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ResetPasswordActivity2 activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_RESET_SUCCESS:
                        activity.onResetSuccess();
                        break;
                    case MSG_UPDATE_COUNTER:
                        activity.updateCountdown();
                        break;
                }
            }
        }
    }

    /** 初始化数据 */
    private void initData() {
        // The application context is what the statistics reporter and the success toast are given.
        this.context = getApplicationContext();
        this.titleBar = new TitleBarHolder(ResetPasswordActivity2.this);
        // userId is null when the starting Intent has no "userId" extra; SendCodeTask then skips
        // its request and returns null.
        this.userId = getIntent().getStringExtra("userId");
    }

    /** 初始化视图 */
    private void initViews() {
        verificationCodeEdit = (EditText) findViewById(R.id.et_Verification_code);
        newPasswordEdit = (EditText) findViewById(R.id.et_my_new_passwd1);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_my_new_passwd2);

        getCodeButton = (Button) findViewById(R.id.btn_reset_get);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Requests a new code for userId; the countdown restarts only when the server
                // answers with code 200.
                new SendCodeTask().execute(new String[]{userId});
            }
        });

        nextButton = (Button) findViewById(R.id.btn_next2);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String code = verificationCodeEdit.getText().toString();
                String newPwd = newPasswordEdit.getText().toString();
                String confirmPwd = confirmPasswordEdit.getText().toString();
                new ResetPasswordTask().execute(new String[]{code, newPwd, confirmPwd});
            }
        });

        // All three watchers apply the same rule: the next button is enabled, with white text,
        // only when all three fields are non-empty, checking the edited field through its Editable
        // and the other two directly.
        verificationCodeEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                if (editable.length() <= 0 || newPasswordEdit.getText().length() <= 0 || confirmPasswordEdit.getText().length() <= 0) {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(getResources().getColor(R.color.login_btn_unable));
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                if (editable.length() <= 0 || verificationCodeEdit.getText().length() <= 0 || confirmPasswordEdit.getText().length() <= 0) {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(getResources().getColor(R.color.login_btn_unable));
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                if (editable.length() <= 0 || verificationCodeEdit.getText().length() <= 0 || newPasswordEdit.getText().length() <= 0) {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(getResources().getColor(R.color.login_btn_unable));
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        // On the keyboard's Done action the keyboard is hidden and, if the next button is enabled,
        // its click listener runs; returning true marks the action as consumed.
        confirmPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
                    }
                    if (nextButton.isEnabled()) {
                        nextButton.performClick();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Set after the listener above, so this is the one the button keeps: it reports the action
        // and, only when both new-password entries match, shows the progress dialog and starts the
        // reset.
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StatisticsReporter.getInstance(context).reportAction("11040002");
                String code = verificationCodeEdit.getText().toString();
                String newPwd = newPasswordEdit.getText().toString();
                String confirmPwd = confirmPasswordEdit.getText().toString();
                if (!TextUtils.equals(newPwd, confirmPwd)) {
                    Toast.makeText(ResetPasswordActivity2.this, "输入的两次新密码不一致，请检查重新输入！", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is created once and reused for later attempts; the task's result
                    // handler dismisses it.
                    if (progressDialog == null) {
                        progressDialog = DialogUtils.createProgressDialog(ResetPasswordActivity2.this, null, "正在重置密码...", false);
                    }
                    progressDialog.show();
                    new ResetPasswordTask().execute(new String[]{code, newPwd, confirmPwd});
                }
            }
        });
    }

    /** 初始化标题栏 */
    private void initTitleBar() {
        titleBar = new TitleBarHolder(this);
        titleBar.setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
            public void onClick(View view) {
                ResetPasswordActivity2.this.finish();
            }
        }).setTitle("重置密码(2/2)")
                .setContactNameClick(0, new View.OnClickListener() {
                    public void onClick(View view) {
                    }
                });
    }

    /** 发送验证码异步任务 */
    private class SendCodeTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // execute is always given a String[], so the cast holds; the returned domain reaches
            // onPostExecute on the main thread.
            return requestCode((String[]) params);
        }

        protected HttpRandomCodeDomain requestCode(String... params) {
            String userId = params[0];
            // An empty or null userId returns null without a network call, which onCodeResult
            // treats as no response.
            return TextUtils.isEmpty(userId) ? null : PocketOfficeApi.getAuthCode(userId);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCodeResult((HttpRandomCodeDomain) result);
        }

        protected void onCodeResult(HttpRandomCodeDomain domain) {
            super.onPostExecute(domain);
            // Results arriving after finish() has been called are ignored entirely.
            if (!isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null result only dismisses the dialog and changes nothing else on screen.
                if (domain != null) {
                    // Any code other than 200 is reported by broadcasting the server message with
                    // type 515 on the alarm action.
                    if (domain.code != 200) {
                        Intent intent = new Intent();
                        intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                        intent.putExtra("type", 515);
                        intent.putExtra("msg", domain.msg);
                        PofficeApp.getAppContext().sendBroadcast(intent);
                    } else {
                        // Removing pending ticks first keeps a single countdown chain; otherwise
                        // an older chain and the new one would each decrement countdownSeconds,
                        // making it run down twice as fast.
                        handler.removeMessages(MSG_UPDATE_COUNTER);
                        Message message = handler.obtainMessage();
                        countdownSeconds = 90;
                        message.what = MSG_UPDATE_COUNTER;
                        handler.sendMessage(message);
                    }
                }
            }
        }
    }

    /** 重置密码异步任务 */
    private class ResetPasswordTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return requestReset((String[]) params);
        }

        protected HttpPassWordResetDataDomain requestReset(String... params) {
            String code = params[0];
            String newPwd = params[1];
            String confirmPwd = params[2];
            // userId is read from the activity field on the background thread, so whatever the
            // latest initData stored is what gets sent.
            return PocketOfficeApi.resetPassword(userId, code, newPwd, confirmPwd);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResetResult((HttpPassWordResetDataDomain) result);
        }

        protected void onResetResult(HttpPassWordResetDataDomain domain) {
            super.onPostExecute(domain);
            if (!isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (domain != null) {
                    if (domain.code != 200) {
                        Intent intent = new Intent();
                        intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                        intent.putExtra("type", 515);
                        intent.putExtra("msg", domain.msg);
                        PofficeApp.getAppContext().sendBroadcast(intent);
                    } else {
                        // Success is routed through the handler, so onResetSuccess runs on a later
                        // pass of the main loop rather than inside onPostExecute.
                        Message message = handler.obtainMessage();
                        message.what = MSG_RESET_SUCCESS;
                        handler.sendMessage(message);
                    }
                }
            }
        }
    }

    /** 重置密码成功处理 */
    private void onResetSuccess() {
        Toast.makeText(context, "重置密码成功！", Toast.LENGTH_SHORT).show();
        // setResult comes before finish() so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /** 更新倒计时 */
    private void updateCountdown() {
        // Starting from 90, the first call shows 90 and leaves 89; each later call, one second
        // apart, shows one less; the call after 1 is shown finds 0 and re-enables the button,
        // about 90 seconds after the countdown began.
        if (countdownSeconds > 0) {
            getCodeButton.setEnabled(false);
            getCodeButton.setText(countdownSeconds + getString(R.string.regist_second));
            getCodeButton.setTextColor(getResources().getColor(R.color.login_code_enable));
            countdownSeconds--;
            // Each tick schedules the next, so the chain stops by itself once the count reaches 0.
            handler.sendEmptyMessageDelayed(MSG_UPDATE_COUNTER, 1000L);
        } else {
            getCodeButton.setText(R.string.regist_send_again);
            getCodeButton.setTextColor(getResources().getColor(R.color.white));
            getCodeButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.reset_activity2);
        setDefualtHeadContentView();

        initData();
        initViews();
        initTitleBar();
        // The countdown starts as soon as the screen opens, so the get-code button stays disabled
        // for the first 90 seconds.
        handler.sendEmptyMessage(MSG_UPDATE_COUNTER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs again on every resume, re-reading userId from the Intent and creating a
        // new TitleBarHolder.
        initData();
        // Keeps the button disabled while a countdown is still running and enables it once the
        // count has reached 0.
        getCodeButton.setEnabled(countdownSeconds <= 0);
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog so it is not left attached to the window of a destroyed
        // activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
