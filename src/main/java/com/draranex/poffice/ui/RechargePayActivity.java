/*
 * Second step of a phone top-up: shows the number and amount passed in from the first step and
 * lets the user choose one payment channel, which is kept in selectedChannel. onCreate sets the
 * layout and runs initTitleBar, initViews and initData, which can preselect a channel by
 * simulating a tile click. It then creates a broadcast receiver for payment results and registers
 * it; onDestroy unregisters it. handlePayResult turns a result status into a toast and, on
 * success, returns RESULT_OK and closes. That result also closes the first step, which started
 * this screen with request code 1. startAliPay starts an AliPayThread, and startYiLianPay opens
 * the PayEco plugin activity.
 */
package com.draranex.poffice.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.domain.AliOrder;
import com.draranex.poffice.domain.YiLianOrder;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.pay.PayResult;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;
import com.draranex.poffice.tools.statistics.StatisticsTracker;

/**
 * 手机充值 （第二步）
 */
public class RechargePayActivity extends BaseActivity2 implements View.OnClickListener {

    protected ProgressDialog progressDialog;
    /**
     * Created in onCreate and registered for the action "com.merchant.demo.broadcast", the same
     * action startYiLianPay passes to the plugin as "Broadcast". It is set back to null once
     * unregistered.
     */
    private BroadcastReceiver payResultReceiver;

    private Context context;
    private TitleBar titleBar;

    private TextView phoneText;
    TextView feeText;
    private Button payButton;

    /**
     * One box per channel. onClick keeps exactly one checked: cbItem1 for zhifubao, cbItem11 for
     * yilian, cbItem21 for yidong, cbItem31 for liantong, cbItem41 for dianxin, cbItem51 for
     * yuantel, and fastPayCb for fast pay.
     */
    private CheckBox cbItem1;
    private CheckBox cbItem11;
    private CheckBox cbItem21;
    private CheckBox cbItem31;
    private CheckBox cbItem41;
    private CheckBox cbItem51;
    private CheckBox fastPayCb;

    private RelativeLayout zhifubaoLayout;
    private RelativeLayout dianxinLayout;
    private RelativeLayout yidongLayout;
    private RelativeLayout yilianLayout;
    private RelativeLayout liantongLayout;
    private RelativeLayout yuantelLayout;

    private RelativeLayout fastPayLayout;

    String phoneNum;

    RegistrationInfo registrationInfo;

    /**
     * Channel index set by onClick, from 0 for zhifubao to 6 for fast pay. It stays 0 until a tile
     * is clicked.
     */
    int selectedChannel = 0;

    Handler handler = new PayHandler(this);

    /**
     * Builds the intent that initData reads back; channel is a code string such as "10000" or
     * "30001", matched there.
     */
    public static Intent newIntent(Context context, String fee, String phoneNum, String channel) {
        Intent intent = new Intent(context, RechargePayActivity.class);
        intent.putExtra("fee", fee);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("channel", channel);
        return intent;
    }

    private void initData() {

        context = getApplicationContext();
        // Both extras are read as strings; the first step puts the raw text of its two fields
        // here.
        String fee  = getIntent().getStringExtra("fee");
        phoneNum  = getIntent().getStringExtra("phoneNum");

        if(TextUtils.isEmpty(fee)){
            finish();
        }

        registrationInfo = RegistrationManager.getRegistrationInfo(context);
        if(registrationInfo==null){
            finish();
        }

        phoneText.setText(phoneNum);
        feeText.setText(fee);

        // A known code triggers performClick on the matching tile, which runs onClick just as a
        // tap would. For example, "30002" selects liantong and sets selectedChannel to 3. An empty
        // or unknown code leaves the default selection.
        String channel = getIntent().getStringExtra("channel");
        if(!TextUtils.isEmpty(channel)){
            if(TextUtils.equals(channel,"10000")){//支付宝
                zhifubaoLayout.performClick();
            }else if(TextUtils.equals(channel,"20000")){//快捷支付
                fastPayLayout.performClick();
            }else if(TextUtils.equals(channel,"20000")){//易联
                yilianLayout.performClick();
            }else if(TextUtils.equals(channel, "30004")){//远特
                yuantelLayout.performClick();
            }else if(TextUtils.equals(channel, "30001")){//移动
                yidongLayout.performClick();
            }else if(TextUtils.equals(channel, "30002")){//联通
                liantongLayout.performClick();
            }else if(TextUtils.equals(channel, "30003")){//电信
                dianxinLayout.performClick();
            }
        }
    }

    private void startAliPay(AliOrder aliOrder){
        AliPayThread aliPayThread = new AliPayThread(this,aliOrder);
        aliPayThread.start();
    }

    /**
     * The order string goes in "upPay.Req". The activity is started without asking for a result,
     * so its outcome can only come back through the broadcast action named in "Broadcast", which
     * payResultReceiver listens for.
     */
    private void startYiLianPay(YiLianOrder yiLianOrder){
        Intent intent = new Intent(this, com.payeco.android.plugin.PayecoPluginLoadingActivity.class);

        intent.putExtra("upPay.Req", yiLianOrder.toString());
        intent.putExtra("Broadcast", "com.merchant.demo.broadcast");
        intent.putExtra("Environment", "01");
        startActivity(intent);
    }

    /**
     * 支付结果处理
     */
    private void handlePayResult(String result){
        // PayResult parses the raw result string. TextUtils.equals also copes with a null status,
        // which falls through to the failure toast.
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        // resultStatus 为“9000”代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // Success path: records the event, shows a toast, then returns RESULT_OK before
            // finishing so the first step's onActivityResult closes it too.
            StatisticsTracker.getInstance(mContext).trackEvent("12020001");
            Toast.makeText(context,"支付成功",Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            // “8000”代表支付结果确认中，其余代表支付失败
            if (TextUtils.equals(resultStatus, "8000")) {
                // A pending status only shows a toast and keeps this screen open.
                Toast.makeText(this,"支付结果确认中",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * The pay button gets its own listener, while all seven channel tiles share onClick. The
     * checkboxes get no listeners here, so the tiles drive the selection.
     */
    private void initViews() {

        phoneText = (TextView) findViewById(R.id.tv_number);
        feeText = (TextView) findViewById(R.id.tv_money);
        payButton = (Button) findViewById(R.id.btn_fee_pay);
        payButton.setOnClickListener(new PayButtonListener(this));

        cbItem1 = (CheckBox) findViewById(R.id.cb_list_item1);
        cbItem11 = (CheckBox) findViewById(R.id.cb_list_item11);
        cbItem21 = (CheckBox) findViewById(R.id.cb_list_item21);
        cbItem31 = (CheckBox) findViewById(R.id.cb_list_item31);
        cbItem41 = (CheckBox) findViewById(R.id.cb_list_item41);
        cbItem51 = (CheckBox) findViewById(R.id.cb_list_item51);
        fastPayCb = (CheckBox) findViewById(R.id.fast_pay_cb);

        zhifubaoLayout = (RelativeLayout) findViewById(R.id.rl_zhifubao);
        yilianLayout = (RelativeLayout) findViewById(R.id.rl_yilian);
        yidongLayout = (RelativeLayout) findViewById(R.id.rl_yidong);
        liantongLayout = (RelativeLayout) findViewById(R.id.rl_liantong);
        dianxinLayout = (RelativeLayout) findViewById(R.id.rl_dianxin);
        yuantelLayout = (RelativeLayout) findViewById(R.id.rl_yuantel);
        fastPayLayout = (RelativeLayout) findViewById(R.id.rl_fast_pay);

        zhifubaoLayout.setOnClickListener(this);
        yilianLayout.setOnClickListener(this);
        yidongLayout.setOnClickListener(this);
        liantongLayout.setOnClickListener(this);
        dianxinLayout.setOnClickListener(this);
        yuantelLayout.setOnClickListener(this);

        fastPayLayout.setOnClickListener(this);
    }

    private void initTitleBar() {

        titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.cceim_ic_return_title, null, new PayTitleBackListener(this))
                .setTitle("选择支付方式")
                .setRightMenu(0, null);
    }


    /**
     * Relies on createPayReceiver having run first. Any exception is printed and swallowed, so the
     * screen stays up even without a receiver.
     */
    private void registerPayReceiver() {
        try {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.merchant.demo.broadcast");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(payResultReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The null check, together with setting the field to null afterwards, means a second call does
     * nothing; any exception from unregistering is printed and swallowed.
     */
    private void unregisterPayReceiver() {
        try {
            if (payResultReceiver != null) {
                unregisterReceiver(payResultReceiver);
                payResultReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void createPayReceiver() {

        payResultReceiver = new PayResultReceiver(this);

    }

    /**
     * Unlike the first step, this ignores the request code: any RESULT_OK closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }

    }

    /**
     * Each tile case sets selectedChannel, checks its own box and clears the other six. For
     * example, rl_dianxin gives selectedChannel 4 with only cbItem41 checked.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_zhifubao:
                selectedChannel = 0;
                cbItem1.setChecked(true);
                cbItem11.setChecked(false);
                cbItem21.setChecked(false);
                cbItem31.setChecked(false);
                cbItem41.setChecked(false);
                cbItem51.setChecked(false);
                fastPayCb.setChecked(false);
                break;
            case R.id.rl_fast_pay:
                selectedChannel = 6;
                fastPayCb.setChecked(true);
                cbItem51.setChecked(false);
                cbItem41.setChecked(false);
                cbItem11.setChecked(false);
                cbItem21.setChecked(false);
                cbItem31.setChecked(false);
                cbItem1.setChecked(false);
                break;
            case R.id.rl_yilian:
                selectedChannel = 1;
                cbItem11.setChecked(true);
                cbItem1.setChecked(false);
                cbItem21.setChecked(false);
                cbItem31.setChecked(false);
                cbItem41.setChecked(false);
                cbItem51.setChecked(false);
                fastPayCb.setChecked(false);
                break;
            case R.id.rl_yuantel:
                selectedChannel = 5;
                cbItem51.setChecked(true);
                cbItem41.setChecked(false);
                cbItem11.setChecked(false);
                cbItem21.setChecked(false);
                cbItem31.setChecked(false);
                cbItem1.setChecked(false);
                fastPayCb.setChecked(false);
                break;
            case R.id.rl_yidong:
                selectedChannel = 2;
                cbItem21.setChecked(true);
                cbItem1.setChecked(false);
                cbItem11.setChecked(false);
                cbItem31.setChecked(false);
                cbItem41.setChecked(false);
                cbItem51.setChecked(false);
                fastPayCb.setChecked(false);
                break;
            case R.id.rl_liantong:
                selectedChannel = 3;
                cbItem31.setChecked(true);
                cbItem11.setChecked(false);
                cbItem21.setChecked(false);
                cbItem1.setChecked(false);
                cbItem41.setChecked(false);
                cbItem51.setChecked(false);
                fastPayCb.setChecked(false);
                break;

            case R.id.rl_dianxin:
                selectedChannel = 4;
                cbItem41.setChecked(true);
                cbItem11.setChecked(false);
                cbItem21.setChecked(false);
                cbItem31.setChecked(false);
                cbItem1.setChecked(false);
                cbItem51.setChecked(false);
                fastPayCb.setChecked(false);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setChildContentView(R.layout.recharge_fee_pay_activity);
        setDefualtHeadContentView();
        initTitleBar();
        initViews();
        initData();
        // The receiver has to exist before registerPayReceiver hands it to registerReceiver.
        createPayReceiver();
        registerPayReceiver();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the receiver is gone while the activity is torn
        // down.
        unregisterPayReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // RESULT_CANCELED means the first step's onActivityResult keeps that screen open. The
        // event is still passed on to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

}
