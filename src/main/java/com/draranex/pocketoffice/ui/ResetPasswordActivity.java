/*
 * Starts a password reset: the user types a phone number and asks for a verification code for it.
 * The next button becomes usable once 11 or more characters are entered. A click runs
 * FetchCodeTask off the main thread, guarded by the requesting flag and a progress dialog. The
 * task's result is turned into a Handler message. Success opens ResetPasswordActivity2 for a
 * result. Code 905 opens userProfileActivity with the returned random key. Other codes go out as
 * an app broadcast carrying the server message. When the second screen returns RESULT_OK, this
 * activity finishes too.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.domain.http.HttpRandomCodeDomain;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.PhoneNumberFormatter;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;

import java.lang.ref.WeakReference;

/**
 * 密码重置
 */
public class ResetPasswordActivity extends BaseActivityNoWhiteEdge {

    private TitleBarHolder titleBar;
    /**
     * Application context used for toasts, intents and statistics. It is set again on every
     * initContext call.
     */
    private Context appContext;
    private Button nextButton;
    private EditText phoneInput;
    private ProgressDialog progressDialog;
    private String phoneNumber;
    /**
     * Set on click and cleared when the task delivers its result, so only one FetchCodeTask runs
     * at a time.
     */
    private boolean requesting = false;

    /**
     * Created by the field initializer, so it binds to the looper of the thread that constructs
     * the activity and exists before onCreate runs.
     */
    private Handler handler = new ResetPasswordHandler(this);

    /**
     * Static with a weak reference, so queued messages do not keep the activity reachable. If the
     * activity is gone, the message is dropped.
     */
    private static class ResetPasswordHandler extends Handler {
        private WeakReference<ResetPasswordActivity> activityRef;

        public ResetPasswordHandler(ResetPasswordActivity activity) {
            activityRef = new WeakReference<ResetPasswordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ResetPasswordActivity activity = activityRef.get();

            if (activity != null) {
                switch (msg.what) {
                    // FetchCodeTask sends 258 on result code 200 and 272 on result code 905.
                    case 258:
                        activity.openResetActivity();
                        break;

                    case 272:
                        HttpRandomCodeDomain codeInfo = (HttpRandomCodeDomain) msg.obj;
                        activity.handleCodeResponse(codeInfo);
                        break;
                }
            }
        }
    }

    /**
     * Passes the response's random key together with the current phone input as userId. The toast
     * and the profile screen both appear, and this activity stays open underneath.
     */
    private void handleCodeResponse(HttpRandomCodeDomain result) {
        String randomCode = result.getRandomKey();
        Intent intent = new Intent(appContext, userProfileActivity.class);
        String phoneNumber = phoneInput.getText().toString();
        intent.putExtra("randomKey", randomCode);
        intent.putExtra("userId", phoneNumber);
        Toast.makeText(appContext, "您的用户资料未上传，无法获取验证码，请上传相关资料，审核通过之后才可以获取验证码！",
                Toast.LENGTH_LONG).show();
        startActivity(intent);
    }

    /**
     * Called from both onCreate and onResume, so appContext and titleBar are replaced on every
     * resume.
     */
    private void initContext() {
        appContext = getApplicationContext();
        titleBar = new TitleBarHolder(ResetPasswordActivity.this);
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_my_phone);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Counts characters of any kind, not only digits. Example: 10 characters keep the
                // button disabled; typing an 11th enables it.
                if (arg0.length() > 10) {
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setTextColor(getResources().getColor(R.color.login_btn_unable));
                    nextButton.setEnabled(false);
                }
            }
        });
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                phoneNumber = phoneInput.getText().toString();
                // If PhoneNumberFormatter.hasText rejects the input, only a toast is shown and no
                // request starts.
                if (!PhoneNumberFormatter.hasText(phoneNumber)) {
                    Toast.makeText(appContext, R.string.regist_input_success_user,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (!requesting) {
                        requesting = true;
                        if (progressDialog == null) {
                            progressDialog = DialogUtils.createProgressDialog(ResetPasswordActivity.this,
                                    null, "正在获取验证码...", false);
                        }
                        // If show throws, the dialog is dropped so the next click builds a new
                        // one. The request still starts.
                        try {
                            progressDialog.show();
                        }catch (Exception e) {
                            e.printStackTrace();
                            progressDialog = null;
                        }
                        // The number is passed as the task's parameter. The statistics action is
                        // reported once for each request started.
                        new FetchCodeTask().execute(new String[]{phoneNumber});
                        StatisticsReporter.getInstance(appContext).reportAction("11040001");
                    }
                }
            }
        });
    }

    private void initTitleBar() {
        titleBar = new TitleBarHolder(ResetPasswordActivity.this);
        titleBar.setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard using the back button's window token before the activity
                // finishes.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        }).setTitle("重置密码(1/2)").setContactNameClick(Integer.valueOf(0), null);
    }

    private void openResetActivity() {
        // phoneNumber holds the value captured on the last click. Request code 1111 lets
        // onActivityResult recognise this screen's result.
        Intent i = new Intent(appContext, ResetPasswordActivity2.class);
        i.putExtra("userId", phoneNumber);
        startActivityForResult(i, 1111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 1111 closes this screen. Any other result leaves the phone
        // input open for another try.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1111) {
                finish();
            }
        }
    }

    private final class FetchCodeTask extends AsyncTask {

        protected HttpRandomCodeDomain fetchCode(String... params) {
            requesting = true;
            // Runs on the worker thread. An empty number returns null without calling the API.
            String userId = params[0];

            if (TextUtils.isEmpty(userId)) {
                return null;
            } else {
                return PocketOfficeApi.getAuthCode(userId);
            }
        }

        protected void onCodeFetched(HttpRandomCodeDomain result) {
            super.onPostExecute(result);

            // requesting is cleared before the finishing check, so even a dropped result allows a
            // new request.
            requesting = false;
            if (!isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A null result only dismisses the dialog and shows nothing.
                if (result != null) {
                    if (result.code == 200) {
                        Message msg = handler.obtainMessage();
                        msg.what = 258;
                        handler.sendMessage(msg);
                    } else if (result.code == 905) {
                        // 用户资料未上传，需先上传资料
                        Message msg = handler.obtainMessage();
                        msg.what = 272;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    } else {
                        // Any other code is sent as an app-wide broadcast with type 515 and the
                        // server's msg. This activity shows nothing itself in that case.
                        Intent intent = new Intent();
                        intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                        intent.putExtra("type", 515);
                        intent.putExtra("msg", result.msg);
                        PofficeApp.getAppContext().sendBroadcast(intent);
                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because execute is given a String[].
            return fetchCode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCodeFetched((HttpRandomCodeDomain) result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setChildContentView(R.layout.reset_activity);
        setDefualtHeadContentView();
        initContext();
        initViews();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        // The action is reported and the dialog dismissed before super.onDestroy, so the dialog's
        // window is not left attached to the destroyed activity.
        StatisticsReporter.getInstance(appContext).reportAction("11040003");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initContext();
    }
}
