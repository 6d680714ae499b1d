/*
 * First step of a phone top-up: shows the registered phone number, lets the user pick a preset
 * amount or type one, and hands both to RechargePayActivity. onCreate sets the layout and then
 * runs initTitleBar, initViews and initData in that order. initData depends on phoneEdit already
 * being bound by initViews. Each preset amount tile writes its amount into feeEdit and highlights
 * only itself. The next-step button starts the payment screen for a result with request code 1,
 * and a RESULT_OK answer for that code closes this screen as well.
 */
package com.draranex.poffice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.db.dao.BindingStatusStore;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;
import com.draranex.poffice.tools.statistics.StatisticsTracker;

/**
 * 手机充值 （第一步）
 */
public class RechargeFeeActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Application context, assigned in initData and used for the store and registration lookups.
     */
    Context context;
    /**
     * Loaded once in initData; the activity finishes when it is null or carries no phone number.
     */
    private RegistrationInfo registrationInfo;

    private TitleBar titleBar;
    private ScrollView scrollView;
    private EditText phoneEdit;
    /**
     * Amount field whose text is sent on as the "fee" extra; it is filled by a preset tile or by
     * typing.
     */
    EditText feeEdit;
    RelativeLayout fee30Layout;
    RelativeLayout fee50Layout;
    RelativeLayout fee100Layout;
    RelativeLayout fee200Layout;
    RelativeLayout fee300Layout;
    RelativeLayout fee500Layout;
    Button nextButton;
    Handler handler = new FeeHandler(this);

    /**
     * Looks every view up by id in the layout set in onCreate, so it must run after
     * setChildContentView; each field stays null until this runs.
     */
    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.tv_phone_number);
        feeEdit = (EditText) findViewById(R.id.et_number1);
        scrollView = (ScrollView) findViewById(R.id.sv_content);
        fee30Layout = (RelativeLayout) findViewById(R.id.rl_30);
        fee50Layout = (RelativeLayout) findViewById(R.id.rl_50);
        fee100Layout = (RelativeLayout) findViewById(R.id.rl_100);
        fee200Layout = (RelativeLayout) findViewById(R.id.rl_200);
        fee300Layout = (RelativeLayout) findViewById(R.id.rl_300);
        fee500Layout = (RelativeLayout) findViewById(R.id.rl_500);
        nextButton = (Button) findViewById(R.id.btn_next_step);

        fee30Layout.setOnClickListener(this);
        fee50Layout.setOnClickListener(this);
        fee100Layout.setOnClickListener(this);
        fee200Layout.setOnClickListener(this);
        fee300Layout.setOnClickListener(this);
        fee500Layout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Starts disabled, and onClick below never enables it.
        nextButton.setEnabled(false);

        scrollView.setOnTouchListener(new FeeScrollTouchListener(this));

        // Each listener object is given this activity rather than being an anonymous inner class.
        phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
        phoneEdit.setOnEditorActionListener(new PhoneEditorActionListener(this));
        feeEdit.setOnEditorActionListener(new FeeEditorActionListener(this));
        feeEdit.setOnTouchListener(new FeeTouchListener(this));
        feeEdit.addTextChangedListener(new FeeTextWatcher(this));
    }

    /**
     * Must run after initViews, because it writes into phoneEdit.
     */
    private void initData() {

        context = getApplicationContext();
        commDBDAO = BindingStatusStore.getInstance(context);

        registrationInfo = RegistrationManager.getRegistrationInfo(context);
        // finish() only schedules closing, so the return is what stops getPhoneNumber().length()
        // from running on a null or empty number.
        if(registrationInfo==null || TextUtils.isEmpty(registrationInfo.getPhoneNumber())){
            finish();
            return;
        }

        phoneEdit.setText(registrationInfo.getPhoneNumber());
        // Places the caret after the last digit; an 11-digit number puts it at position 11.
        phoneEdit.setSelection(registrationInfo.getPhoneNumber().length());

    }

    private void initTitleBar() {
        titleBar =  new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.cceim_ic_return_title, null, new FeeTitleBackListener(this))
                .setTitle("手机充值")
                .setRightMenu(0, new FeeTitleMenuListener(this));
    }

    /**
     * Scrolls the content to its bottom before focusing the amount field. It is package-visible so
     * the listener classes handed this activity can call it.
     */
    final void scrollToFeeInput() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        feeEdit.requestFocus();
    }

    /**
     * Request code 1 matches the startActivityForResult in onClick. RESULT_OK from the pay screen
     * closes this screen too, and any other result keeps it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Every preset tile case follows the same pattern: it sets the amount text, gives its own tile
     * the "_s" background and the other five tiles the "_f" background, and moves the caret to the
     * end. Tapping rl_100, for example, makes feeEdit "100" with the caret at 3.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_30:
                feeEdit.setText("30");
                fee30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_s);
                fee50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
                fee100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
                fee200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
                fee300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
                fee500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);

                // The caret goes after the new text; "30" gives position 2.
                feeEdit.setSelection(feeEdit.getText().length());

                break;

            case R.id.rl_50:
                feeEdit.setText("50");
                fee30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
                fee50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_s);
                fee100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
                fee200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
                fee300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
                fee500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);

                feeEdit.setSelection(feeEdit.getText().length());

                break;

            case R.id.rl_100:
                feeEdit.setText("100");
                fee30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
                fee50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
                fee100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_s);
                fee200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
                fee300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
                fee500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);

                feeEdit.setSelection(feeEdit.getText().length());

                break;

            case R.id.rl_200:
                feeEdit.setText("200");

                fee30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
                fee50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
                fee100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
                fee200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_s);
                fee300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
                fee500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);

                feeEdit.setSelection(feeEdit.getText().length());

                break;

            case R.id.rl_300:
                feeEdit.setText("300");

                fee30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
                fee50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
                fee100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
                fee200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
                fee300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_s);
                fee500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_f);

                feeEdit.setSelection(feeEdit.getText().length());

                break;
            case R.id.rl_500:
                feeEdit.setText("500");

                fee30Layout.setBackgroundResource(R.drawable.topup_btn_30_amount_f);
                fee50Layout.setBackgroundResource(R.drawable.topup_btn_50_amount_f);
                fee100Layout.setBackgroundResource(R.drawable.topup_btn_100_amount_f);
                fee200Layout.setBackgroundResource(R.drawable.topup_btn_200_amount_f);
                fee300Layout.setBackgroundResource(R.drawable.topup_btn_300_amount_f);
                fee500Layout.setBackgroundResource(R.drawable.topup_btn_500_amount_s);

                feeEdit.setSelection(feeEdit.getText().length());

                break;

            case R.id.btn_next_step:

                // Recorded on every tap of the button, before any input is checked.
                StatisticsTracker.getInstance(mContext).trackEvent("12010001");

                // Only the length of the phone text is checked here. For example, 10 characters
                // shows the toast, while 11 or 12 characters go on to the pay screen.
                int length = phoneEdit.getText().length();
                if (length < 11) {
                    Toast.makeText(RechargeFeeActivity.this, "手机号码长度不足11位，请检查重新输入！",
                            Toast.LENGTH_LONG).show();
                } else {

                    // Both extras are passed as raw strings, and request code 1 ties the answer
                    // back to onActivityResult.
                    Intent intent = new Intent(getApplicationContext(),
                            RechargePayActivity.class);
                    intent.putExtra("phoneNum", phoneEdit.getText().toString());
                    intent.putExtra("fee", feeEdit.getText().toString());
                    startActivityForResult(intent, 1);

                }

                break;


        }
    }
    /**
     * The order matters: the layout must be set before the title bar and views are built, and
     * initData needs the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setChildContentView(R.layout.recharge_fee_activity);
        setDefualtHeadContentView();

        initTitleBar();
        initViews();
        initData();
    }
}
