/*
 * Lets the user submit a prepaid recharge card for a phone number. The card type from the
 * launching intent sets the input length limits, the hints and which fields show, and type 8 asks
 * for a target phone number instead of a card number. Submitting checks the inputs locally,
 * reports a statistics action, shows a progress dialog and runs the network request on a
 * background thread. That thread stores the reply in a shared field and posts code 278 or 279 to a
 * main-thread handler, which dismisses the dialog and then closes the screen or shows the error.
 * onCreate must read the intent and the registration before building views, since the views and
 * the title depend on both.
 */
package com.draranex.pocketoffice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.dial.domain.ClearEditText;
import com.draranex.pocketoffice.dial.domain.RechargeActionDomain;
import com.draranex.pocketoffice.domain.http.HttpBase;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.PhoneNumberFormatter;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;

import java.lang.ref.WeakReference;

public class FillRechargeNumberActivity extends BaseActivityNoWhiteEdge implements View.OnFocusChangeListener {
    /**
     * Builds the launch intent. These extra keys must match the ones read in parseIntent, which
     * finishes the activity when the domain extra is missing.
     */
    public static Intent createIntent(Context aContext, RechargeActionDomain rechargeAction, int cardType)
    {
        Intent intent = new Intent(aContext, FillRechargeNumberActivity.class);
        intent.putExtra("rechargeActionDomain", rechargeAction);
        intent.putExtra("cardType", cardType);
        return intent;
    }

    /**
     * Read from the intent in parseIntent. It supplies the title and the card number and password
     * lengths for each type; when it is null the screen finishes without building views.
     */
    private RechargeActionDomain rechargeDomain;
    //1:中国移动 2：中国联通 3：中国电信 8：远特
    private int cardType;

    private ScrollView scrollView;
    private LinearLayout phoneLayout;
    private LinearLayout cardNumberLayout;
    private LinearLayout tipsLayout;
    private ClearEditText phoneInput;
    private ClearEditText cardNumberInput;
    private ClearEditText cardPasswordInput;
    private Button submitButton;

    /**
     * Set before parseIntent so that registration loading can use it. Toasts shown with it still
     * appear after finish().
     */
    private Context appContext;

    /**
     * The number to recharge: the optional "rechNumber" extra when it is non-empty, otherwise the
     * registered phone number. On the type-8 path, submit replaces it with the validated input.
     */
    private String phoneNumber;
    /**
     * Account number from the stored registration, sent with every recharge request.
     */
    private String accountNo;
    /**
     * Written by the request thread and read by onSubmitFailure on the main thread after the
     * handler message arrives.
     */
    private HttpBase response;
    private ProgressDialog progressDialog;
    /**
     * Created along with the activity, so it is bound to the main thread's looper and its
     * callbacks run where views may be touched.
     */
    Handler messageHandler = new ActivityHandler(this);

    private void initTitleBar() {
        // Reads rechargeDomain.activityName, so it must run after parseIntent has set the domain.
        new TitleBarHolder(this)
                .setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        FillRechargeNumberActivity.this.finish();
                    }
                }).setTitle(rechargeDomain.activityName).setContactNameClick(Integer.valueOf(0), null);
    }

    private void initViews()
    {
        scrollView = (ScrollView) findViewById(R.id.sv_recharge_input_num_container);
        submitButton = (Button) findViewById(R.id.btn_commd);

        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        cardNumberLayout = (LinearLayout) findViewById(R.id.ll_card_number);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        phoneInput = (ClearEditText) findViewById(R.id.et_phone_num);
        cardNumberInput = (ClearEditText) findViewById(R.id.et_card_number);
        cardPasswordInput = (ClearEditText) findViewById(R.id.ed_card_pw);

        //添加监听，防滚动条遮住EditText
        cardPasswordInput.setOnFocusChangeListener(this);
        cardNumberInput.setOnFocusChangeListener(this);

        //设置卡号输入框的输入的字数限制
        int cardIdLength = rechargeDomain.getCardIdMaxLength(cardType);
        // The filter only caps the input length; submit separately requires the exact length. For
        // example, with a limit of 17, typing stops at 17 characters and a 16-character entry is
        // rejected with a toast.
        InputFilter[] cardIdFilters = { new InputFilter.LengthFilter(cardIdLength) };
        cardNumberInput.setFilters(cardIdFilters);

        //设置充值密码限制
        int cardPasswordLength = rechargeDomain.getCardPasswordLength(cardType);
        InputFilter[] cardPasswordFilters = { new InputFilter.LengthFilter(cardPasswordLength) };
        cardPasswordInput.setFilters(cardPasswordFilters);

        //format phone number
        phoneInput.addTextChangedListener(new TextWatcher() {
            // The flag makes every second change event return early. If the formatter rewrites the
            // field, the change that causes is not formatted again, so the callback does not loop.
            private boolean skipNext = false;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (skipNext) {
                    skipNext = false;
                    return;
                }
                skipNext = true;
                PhoneNumberFormatter.formatPhoneNumber(phoneInput, s, start, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Any card type other than 1, 2, 3 or 8 leaves the remark empty and keeps the default
        // layout, so the hints begin directly with the length text.
        String cardRemark = "";
        switch (cardType) {
            case 1:
                cardRemark = "移动充值卡";
                break;
            case 2:
                cardRemark = "联通充值卡";
                break;
            case 3:
                cardRemark = "电信充值卡";
                break;
            case 8:
                cardRemark = "远特充值卡";
                cardNumberLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
                tipsLayout.setVisibility(View.GONE);
                // The field is only prefilled when parseIntent found a number. This setText also
                // goes through the formatting watcher above.
                if(!TextUtils.isEmpty(phoneNumber)) {
                    phoneInput.setText(phoneNumber);
                    cardPasswordInput.requestFocusFromTouch();
                }
                break;
        }

        cardNumberInput.setHint(cardRemark + "卡号长度为" + cardIdLength + "位");
        cardPasswordInput.setHint(cardRemark + "密码长度为" + cardPasswordLength  + "位");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String cardNumber = cardNumberInput.getText().toString();
                final String cardPassword = cardPasswordInput.getText().toString();
                // Spaces added by the formatter are stripped. For example, "100 0000 0000" becomes
                // "10000000000", which has 11 digits and starts with 1, so it passes below; fewer
                // than 11 digits or another first digit is rejected.
                final String phoneText = phoneInput.getText().toString().replaceAll(" ", "");
                if(cardType == 8) {
                    if(TextUtils.isEmpty(phoneText)) {
                        phoneInput.requestFocusFromTouch();
                        Toast.makeText(appContext, "充值号码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if(phoneText.length() < 11 || !phoneText.startsWith("1")){
                        phoneInput.requestFocusFromTouch();
                        Toast.makeText(appContext, "请输入11位的手机号码", Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        // Overwrites the number taken from the intent or the registration, so the
                        // request targets the number typed here.
                        phoneNumber = phoneText;
                    }
                    if(TextUtils.isEmpty(cardPassword)) {
                        Toast.makeText(appContext, "充值卡密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if(cardPassword.length() != rechargeDomain.getCardPasswordLength(cardType)) {
                        Toast.makeText(appContext, "充值卡密码长度不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // Other card types need both a card number and a password of exactly the
                    // configured lengths. The phone number from parseIntent is sent unchanged.
                    if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(cardPassword)) {
                        Toast.makeText(appContext, getResources().getString(R.string.fill_number_number_pwd), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (cardNumber.length() != rechargeDomain.getCardIdMaxLength(cardType)
                            || cardPassword.length() != rechargeDomain.getCardPasswordLength(cardType)) {
                        Toast.makeText(appContext, "充值卡卡号或密码长度不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Each known card type reports one statistics action, and only after validation
                // passes; any other type reports nothing.
                switch (cardType) {
                    case 1:
                        StatisticsReporter.getInstance(mContext).reportAction("12040001");
                        break;
                    case 2:
                        StatisticsReporter.getInstance(mContext).reportAction("12050001");
                        break;
                    case 3:
                        StatisticsReporter.getInstance(mContext).reportAction("12060001");
                        break;
                    case 8:
                        StatisticsReporter.getInstance(mContext).reportAction("12070001");
                        break;
                }
                //构建ProgressDialog
                if (progressDialog == null) {
                    progressDialog = DialogUtils.createProgressDialog(FillRechargeNumberActivity.this, null, "正在提交充值订单，请稍候...", false);
                }
                //显示ProgressDialog
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //进行URL请求，花费时间比较长
                new Thread() {
                    @Override
                    public void run() {
                        // Type 8 calls a separate endpoint with the type fixed as "8" and the
                        // typed phone number. Other types send cardType as a string, plus the
                        // domain.
                        if(cardType == 8) {
                            response = PocketOfficeApi.rechargeYuantel(accountNo, cardNumber, cardPassword, String.valueOf(8), phoneNumber);
                        } else {
                            response = PocketOfficeApi.rechargeCard19(phoneNumber, cardNumber, cardPassword, String.valueOf(cardType), accountNo, rechargeDomain);
                        }
                        //提交失败
                        if (response == null) {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 279;
                            messageHandler.sendMessage(msg);
                        } else if (response.code != 200) {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 279;
                            msg.arg1 = response.code;
                            msg.obj = response.msg;
                            messageHandler.sendMessage(msg);
                        } else {
                            //提交成功
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 278;
                            msg.arg1 = response.code;
                            msg.obj = response.msg;
                            messageHandler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Dismisses the dialog before closing the screen. The toast uses the application context, so
     * it still shows after finish().
     */
    private void onSubmitSuccess() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        String msg = getResources().getString(R.string.fill_numver_recharge_submitted);
        this.finish();
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
    }

    private void onSubmitFailure() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Prefers the server's message; a null reply or an empty message falls back to the generic
        // failure text.
        if(response != null && !TextUtils.isEmpty(response.msg)) {
            Toast.makeText(appContext, response.msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(appContext, "充值失败，请稍后再试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finishes the activity when either piece is missing: the domain extra or the stored
     * registration.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        rechargeDomain = (RechargeActionDomain) intent.getExtras().getSerializable("rechargeActionDomain");
        // Defaults to 0 when the extra is absent, which matches no card-type case anywhere in this
        // class.
        this.cardType = intent.getIntExtra("cardType", 0);

        if (rechargeDomain == null) {
            finish();
        } else {
            registrationInfo = RegistrationStore.loadRegistration(appContext);
            if (registrationInfo == null) {
                finish();
            } else {
                // A non-empty "rechNumber" extra takes precedence over the registered phone
                // number.
                String phoneNumberIntent = getIntent().getStringExtra("rechNumber");
                if(TextUtils.isEmpty(phoneNumberIntent)) {
                    this.phoneNumber = registrationInfo.getPhoneNumber();
                } else {
                    this.phoneNumber = phoneNumberIntent;
                }
                if (registrationInfo != null) {
                    this.accountNo = registrationInfo.getAccountNo();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.fill_number_layout);
        setDefualtHeadContentView();
        // Must be set before parseIntent, which passes it to RegistrationStore.
        this.appContext = getApplicationContext();
        parseIntent();
        // Without a domain, initViews and initTitleBar would dereference null, so setup stops
        // here; finish() has already been requested.
        if (rechargeDomain == null) {
            return;
        }
        initViews();
        initTitleBar();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports one closing action for each known card type, matching the submit actions.
        switch (cardType) {
            case 1:
                StatisticsReporter.getInstance(mContext).reportAction("12040002");
                break;
            case 2:
                StatisticsReporter.getInstance(mContext).reportAction("12050002");
                break;
            case 3:
                StatisticsReporter.getInstance(mContext).reportAction("12060002");
                break;
            case 8:
                StatisticsReporter.getInstance(mContext).reportAction("12070002");
                break;
        }
    }

    private static class ActivityHandler extends Handler
    {
        /**
         * The weak reference lets the activity be collected while a request is still running.
         * Messages that arrive after that are dropped.
         */
        private WeakReference<FillRechargeNumberActivity> activityRef;

        public ActivityHandler(FillRechargeNumberActivity context) {
            this.activityRef = new WeakReference<FillRechargeNumberActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FillRechargeNumberActivity activity = activityRef.get();
            if (activity != null) {
                // 278 and 279 are the success and failure codes posted by the request thread;
                // other codes are ignored.
                switch (msg.what) {
                    case 278:
                        activity.onSubmitSuccess();
                        break;
                    case 279:
                        activity.onSubmitFailure();
                        break;
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // ScrollView clamps scrollTo to its content height, so this large offset scrolls to
            // the bottom of the form whenever the card number or password field gains focus.
            scrollView.scrollTo(0, 1024);
        }
    }
}
