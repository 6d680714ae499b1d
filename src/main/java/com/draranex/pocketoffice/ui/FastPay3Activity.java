/*
 * Drives the SMS confirmation step of a quick payment. The user enters the code sent to the phone
 * named in the launching intent, and VerifyCodeTask posts that code with the current orderId to
 * the server. A 90-second countdown on a main-thread Handler keeps the resend button disabled.
 * Pressing resend runs FastPayOrderTask, which re-submits the order details from the intent,
 * replaces orderId on success and restarts the countdown. Both tasks dismiss the shared
 * progressDialog when they finish, and a 200 reply to verification opens a success dialog whose
 * button closes the screen.
 */
package com.draranex.pocketoffice.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.domain.http.HttpBase;
import com.draranex.pocketoffice.domain.http.HttpFastPayOrderGetDomain;
import com.draranex.pocketoffice.domain.http.HttpFastPayOrderGetResult;
import com.draranex.pocketoffice.domain.http.HttpPay19Fu;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.ScreenMetrics;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 快捷支付短信验证界面：输入验证码后提交服务器确认支付，可重新获取验证码
 */
public class FastPay3Activity extends BaseActivityNoWhiteEdge {

    private TextView phoneText;
    private Button codeButton;
    private EditText codeInput;
    private Button doneButton;
    /**
     * Phone number from the "phone" extra; it is shown in the prompt and sent again whenever a new
     * order is requested.
     */
    private String phone;
    /**
     * Success dialog, built lazily on first use and set back to null if showing it fails, so the
     * next call rebuilds it.
     */
    private Dialog dialog;
    private Button dialogButton;
    /**
     * Created on the first submit and reused after that; only verification shows it, but either
     * task dismisses it if it is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Order to confirm. It starts as the "orderId" extra and is replaced each time a resend
     * returns code 200, so the next verification targets the newest order.
     */
    private String orderId;


    private void setupTitleBar() {
        TitleBarHolder titleBar = new TitleBarHolder(this);
        titleBar.setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FastPay3Activity.this.finish();
            }
        }).setContactNameClick(0, null);
        titleBar.setTitle("短信验证");
    }

    private void initViews() {
        phoneText = (TextView) findViewById(R.id.activity_fast_pay3_phone);
        codeInput = (EditText) findViewById(R.id.activity_fast_pay3_et);
        codeButton = (Button) findViewById(R.id.activity_fast_pay3_code_btn);
        doneButton = (Button) findViewById(R.id.activity_fast_pay3_done);
        // The code was already sent before this screen opened, so the resend button starts
        // disabled and the countdown begins at once; the first tick arrives one second later.
        codeButton.setEnabled(false);
        codeButton.setTextColor(getResources().getColor(R.color.textColorGrayTwo));
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
        phoneText.setText("为了保障您的资金安全，该笔交易需要短信确认，验证码已发送至手机：" + phone);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm button is enabled only while the field holds some text; the
                // minimum-length check happens later, on click.
                if(s.length() > 0){
                    doneButton.setEnabled(true);
                    doneButton.setTextColor(getResources().getColor(R.color.white));
                }else{
                    doneButton.setEnabled(false);
                    doneButton.setTextColor(getResources().getColor(R.color.textColorGrayTwo));
                }
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a new order, and with it a new code, in the background, then restarts
                // the 90-second lockout. The button is re-enabled only when the previous countdown
                // chain has ended, so just one chain is queued at a time.
                new FastPayOrderTask().execute("");
                countdown = 90;
                codeButton.setEnabled(false);
                codeButton.setTextColor(getResources().getColor(R.color.textColorGrayTwo));
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }

        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes shorter than four characters are rejected here with a toast and never
                // reach the server.
                if(codeInput.getText().length() < 4){
                    Toast.makeText(FastPay3Activity.this,"验证码错误", Toast.LENGTH_LONG).show();
                }else{
                    if(progressDialog == null){
                        progressDialog = DialogUtils.createProgressDialog(FastPay3Activity.this,null, "正在向服务器发起请求，请稍等", false);
                    }
                    progressDialog.show();
                    // VerifyCodeTask reads the field text when it is constructed, which happens
                    // here on the main thread.
                    new VerifyCodeTask().execute("");
                }
            }
        });
    }

    private void showSuccessDialog() {
        if (dialog == null) {
            dialog = new Dialog(FastPay3Activity.this, R.style.DisableDialogBorder);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_yuanmeng_pay, null);
            dialogButton = (Button) view.findViewById(R.id.dialog_yuanmeng_pay_btn);
            dialog.setContentView(view);
        }
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The dialog is four fifths of the screen width; a screen width of 1080 gives 864.
            params.width = ScreenMetrics.screenWidth / 5 * 4;
            dialog.getWindow().setAttributes(params);
        } catch (Exception ex) {
            ex.printStackTrace();
            // If showing or resizing fails, dropping the dialog forces a fresh build on the next
            // success.
            dialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_fast_pay3);
        setDefualtHeadContentView();
        // Both extras come from the screen that started this one; orderId may later be overwritten
        // by a resend.
        phone = getIntent().getStringExtra("phone");
        orderId = getIntent().getStringExtra("orderId");
        setupTitleBar();
        initViews();

    }

    @Override
    protected void onDestroy() {
        // Pending countdown ticks are removed so the handler does not update the button after the
        // activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Seconds left before a resend is allowed; each resend resets it to 90.
     */
    private int countdown = 90;
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Shows the current value, then decrements it. The ticks display 90 down to 1. On the
            // tick that shows 1 the count reaches 0, so the label resets to 90 and the button is
            // re-enabled; every other tick schedules the next one a second later.
            codeButton.setText((countdown--) + "秒");
            if (countdown > 0) {
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                codeButton.setText("90秒");
                codeButton.setEnabled(true);
                codeButton.setTextColor(getResources().getColor(R.color.white));
            }
        }
    };

    private class VerifyCodeTask extends AsyncTask<String, Integer, HttpBase> {
        /**
         * Captured when the task is created on the main thread, so doInBackground sends this
         * snapshot and does not read the view from the worker thread.
         */
        String code = codeInput.getText().toString();

        @Override
        protected HttpBase doInBackground(String... params) {
            RegistrationInfo registration = RegistrationStore.loadRegistration(mContext);
            // Without a stored registration there is no token. Returning null makes onPostExecute
            // only dismiss the progress dialog, with no message shown.
            if (registration == null) {
                return null;
            }
            HttpPay19Fu httpPay19Fu = new HttpPay19Fu();
            httpPay19Fu.setToken(registration.getToken());
            httpPay19Fu.setOrder_id(orderId);
            httpPay19Fu.setVerifyCode(code);
            return PocketOfficeApi.quickPay19Pay(httpPay19Fu);

        }

        @Override
        protected void onPostExecute(HttpBase httpBase) {
            super.onPostExecute(httpBase);
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if(httpBase != null){
                // Only code 200 counts as success; any other code shows the server's msg. A null
                // result is ignored silently.
                if(httpBase.code == 200){
                    showSuccessDialog();
                }else{
                    Toast.makeText(mContext,httpBase.msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    private class FastPayOrderTask extends AsyncTask<String, Integer, HttpFastPayOrderGetResult> {
        /**
         * These order details are read from the launching intent when the task is created, so each
         * resend repeats the same data as the original order.
         */
        String money = getIntent().getStringExtra("money");
        String bankCard = getIntent().getStringExtra("bankCard");
        String name = getIntent().getStringExtra("name");
        String idCard = getIntent().getStringExtra("idCard");
        String pc_id = getIntent().getStringExtra("pc_id");
        String acct_type = getIntent().getStringExtra("acct_type");
        String acct_attr = getIntent().getStringExtra("acct_attr");
        String recharge_num = getIntent().getStringExtra("recharge_num");

        @Override
        protected HttpFastPayOrderGetResult doInBackground(String... params) {
            RegistrationInfo registration = RegistrationStore.loadRegistration(mContext);
            if (registration == null) {
                return null;
            }
            String token = registration.getToken();
            DecimalFormat moneyFormat = new DecimalFormat("0");
            // money must be a decimal string, since new BigDecimal throws on null or non-numeric
            // text. The amount goes out in fen, so "12.5" becomes "1250" and "3" becomes "300".
            BigDecimal big = new BigDecimal(money).movePointRight(2);
            String formattedMoney = moneyFormat.format(big);
            HttpFastPayOrderGetDomain httpFastPayOrderGetDomain = new HttpFastPayOrderGetDomain(token, formattedMoney, pc_id, bankCard, phone, acct_type, acct_attr, name, idCard, recharge_num);
            HttpFastPayOrderGetResult httpFastPayOrderGetResult = PocketOfficeApi.getFastPayOrder(httpFastPayOrderGetDomain);
            return httpFastPayOrderGetResult;
        }

        @Override
        protected void onPostExecute(HttpFastPayOrderGetResult httpFastPayOrderGetResult) {
            super.onPostExecute(httpFastPayOrderGetResult);
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if(httpFastPayOrderGetResult != null){
                if(httpFastPayOrderGetResult.code == 200){
                    // On 200 the new order id replaces the old one. Failures keep the previous
                    // orderId and show the server message.
                    orderId = httpFastPayOrderGetResult.getOrder_id();
                }else{
                    Toast.makeText(mContext,httpFastPayOrderGetResult.msg,Toast.LENGTH_LONG).show();
                }
            }

        }
    }


}
