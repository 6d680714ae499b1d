/*
 * Runs the screen where the user picks one of eight ways to pay for a phone top-up and then starts
 * that payment. initFromIntent fills in the number and amount from the launch intent. Each row
 * click sets selectedIndex and leaves exactly one checkbox ticked, and the pay button branches on
 * that index. The Ali and YiLian branches fetch an order on a background thread, then hand it
 * through ActivityHandler to startAliPay or startYiLianPay. The card branches open
 * FillRechargeNumberActivity, fast pay opens FastPay2Activity for a result, and WeChat asks for a
 * prepay order before calling WechatPayHelper. The YiLian plugin reports back through a
 * BroadcastReceiver that lives from onCreate to onDestroy, and progressDialog is shared by the
 * click handler and the order tasks.
 */
package com.draranex.pocketoffice.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.dial.domain.RechargeActionDomain;
import com.draranex.pocketoffice.domain.AliOrder;
import com.draranex.pocketoffice.domain.YiLianOrder;
import com.draranex.pocketoffice.domain.http.HttpWechatPayRspDomain;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.LocalIpUtils;
import com.draranex.pocketoffice.tools.pay.AlipayHelper;
import com.draranex.pocketoffice.tools.pay.PayResult;
import com.draranex.pocketoffice.tools.pay.WechatPayHelper;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargePayActivity extends BaseActivityNoWhiteEdge implements View.OnClickListener {
    /**
     * Message codes for ActivityHandler.handleMessage. They only need to differ from each other,
     * since the handler is private to this activity.
     */
    private static final int HANDLER_MESSAGE_ITEM_FLAG_ALI = 262;
    private static final int HANDLER_MESSAGE_ITEM_FLAG_YILIAN = 263;
    private static final int HANDLER_MESSAGE_ITEM_FLAG_ALI_RESULT = 264;

    private TitleBarHolder titleBar;
    private Button payButton;
    private TextView numberView;
    private TextView moneyView;

    private RelativeLayout alipayLayout;
    private RelativeLayout yilianLayout;
    private RelativeLayout mobileLayout;
    private RelativeLayout unicomLayout;
    private RelativeLayout telecomLayout;
    private RelativeLayout yuantelLayout;
    private RelativeLayout fastPayLayout;
    private RelativeLayout wechatPayLayout;
    /**
     * Maps to a branch of the pay button switch: 0 Ali, 1 YiLian, 2 mobile card, 3 unicom card, 4
     * telecom card, 5 yuantel card, 6 fast pay, 7 WeChat. Only onClick changes it, so if no row
     * was clicked or preselected, pressing pay runs the Ali branch.
     */
    private int selectedIndex = 0;
    private CheckBox alipayCheckBox;
    private CheckBox yilianCheckBox;
    private CheckBox mobileCheckBox;
    private CheckBox unicomCheckBox;
    private CheckBox telecomCheckBox;
    private CheckBox yuantelCheckBox;
    private CheckBox fastPayCheckBox;
    private CheckBox wechatPayCheckBox;

    private Context appContext;
    private RegistrationInfo registrationInfo;
    private String phoneNumber;
    /**
     * Created lazily by the pay button and reused while non-null. The order tasks dismiss it and
     * set it to null, so the next payment attempt builds a fresh dialog.
     */
    protected ProgressDialog progressDialog;
    /**
     * Built in createPayReceiver and registered right after. It is set back to null once
     * unregistered, so a second unregister call does nothing.
     */
    private BroadcastReceiver receiver;

    /**
     * Created during field initialisation, so it binds to the looper of the thread that builds the
     * activity, which is the main thread. Everything it handles, including startAliPay and
     * startYiLianPay, therefore runs there.
     */
    private Handler handler = new ActivityHandler(this);

    /**
     * The three extra keys must match the ones initFromIntent reads. payType is expected to be one
     * of the channel codes that initFromIntent compares against, for example "20001" to preselect
     * YiLian.
     */
    public static Intent newIntent(Context appContext, String fee, String rechNumber, String payType) {
        Intent intent = new Intent(appContext, RechargePayActivity.class);
        intent.putExtra("fee", fee);
        intent.putExtra("phoneNum", rechNumber);
        intent.putExtra("channel", payType);
        return intent;
    }

    /**
     * Must run after bindViews, because it writes into numberView and moneyView and clicks the
     * layouts. finish() only asks the activity to close; execution still continues to the lines
     * below it.
     */
    private void initFromIntent() {
        appContext = getApplicationContext();
        String fee = getIntent().getStringExtra("fee");
        phoneNumber = getIntent().getStringExtra("phoneNum");
        if (TextUtils.isEmpty(fee)) {
            finish();
        }

        registrationInfo = RegistrationStore.loadRegistration(appContext);

        if (registrationInfo == null) {
            finish();
        }
        // moneyView holds the fee text from here on, and the pay button reads the amount back from
        // this view rather than from the intent.
        numberView.setText(phoneNumber);
        moneyView.setText(fee);

        // performClick goes through onClick, so selectedIndex and the checkboxes end up exactly as
        // if the user had tapped the row. For example, "30002" clicks unicomLayout and sets the
        // index to 3. A missing or unlisted code leaves the index at 0, and no code here
        // preselects WeChat.
        String channel = getIntent().getStringExtra("channel");
        if (!TextUtils.isEmpty(channel)) {
            if (TextUtils.equals(channel, "10000")) {
                alipayLayout.performClick();
            } else if (TextUtils.equals(channel, "20000")) {
                fastPayLayout.performClick();
            } else if (TextUtils.equals(channel, "20001")) {
                yilianLayout.performClick();
            } else if (TextUtils.equals(channel, "30004")) {
                yuantelLayout.performClick();
            } else if (TextUtils.equals(channel, "30001")) {
                mobileLayout.performClick();
            } else if (TextUtils.equals(channel, "30002")) {
                unicomLayout.performClick();
            } else if (TextUtils.equals(channel, "30003")) {
                telecomLayout.performClick();
            }
        }
    }

    /**
     * The helper's pay call runs on a new worker thread. Its result string goes back to the main
     * thread as an ALI_RESULT message, where handlePayResult can safely show toasts and finish the
     * activity.
     */
    private void startAliPay(final AliOrder order) {
        Thread alipay = new Thread() {

            @Override
            public void run() {
                //调用阿里sdk
                AlipayHelper helper = AlipayHelper.getInstance();

                // The amount string comes from AliOrder.getRechAmount, which requestAliOrder has
                // already set with a ".00" suffix, so a 50 top-up passes "50.00".
                String orderInfo = helper.buildOrderInfo(order.getTn(), "示例营业厅话费充值", "示例营业厅话费充值",
                        "" + order.getRechAmount(), order.getNotifyUrl(), order.getSign());
                String result = helper.pay(orderInfo, RechargePayActivity.this);
                //交给主线程处理支付结果
                if (!TextUtils.isEmpty(result)) {
                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE_ITEM_FLAG_ALI_RESULT;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }

            }
        };
        alipay.start();
    }

    /**
     * Hands the order, as its toString text, to the plugin activity. The "Broadcast" extra names
     * the action the plugin answers on, and it must match the filter in registerPayReceiver or the
     * result never reaches createPayReceiver's receiver.
     */
    private void startYiLianPay(YiLianOrder order) {
        Intent intent = new Intent(this, PayecoPluginLoadingActivity.class);
        intent.putExtra("upPay.Req", order.toString());
        intent.putExtra("Broadcast", "com.merchant.demo.broadcast");
        intent.putExtra("Environment", "01");
        startActivity(intent);
    }

    /**
     * Only a success status reports statistics, returns RESULT_OK to the caller and closes the
     * screen. Every other status shows a toast and leaves the user here to try again.
     */
    private void handlePayResult(String result) {
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            StatisticsReporter.getInstance(mContext).reportAction("12020001");
            Toast.makeText(appContext, "支付成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();

        } else {
            // 判断resultStatus 为非"9000"则代表可能支付失败
            // "8000"代表支付结果确认中
            if (TextUtils.equals(resultStatus, "8000")) {
                Toast.makeText(RechargePayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

            } else {
                // 其他值判断为支付失败
                Toast.makeText(RechargePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Wires the pay button and the eight option rows. This must happen before initFromIntent,
     * because that method writes to these views and calls performClick on them.
     */
    private void bindViews() {
        numberView = (TextView) findViewById(R.id.tv_number);
        moneyView = (TextView) findViewById(R.id.tv_money);
        payButton = (Button) findViewById(R.id.btn_fee_pay);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the fee text set by initFromIntent. Each branch treats it as a
                // whole-number amount string such as "50".
                String money = moneyView.getText().toString();
                switch (selectedIndex) {
                    case 0://选择支付宝
                        StatisticsReporter.getInstance(mContext).reportAction("12020000");
                        // If show throws, the dialog is dropped so the task's dismiss check skips
                        // it. The order request below still starts either way.
                        if (progressDialog == null) {
                            progressDialog = DialogUtils
                                    .createProgressDialog(
                                            RechargePayActivity.this,
                                            "付款",
                                            "正在努力的支付中,请稍候...",
                                            false);
                        }
                        try {
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog = null;
                        }

                        // Parameter order matters: the tasks read params[0] as the amount and
                        // params[1] as the subject.
                        new AliOrderTask().execute(money, "示例营业厅话费充值");
                        break;
                    case 1:// 选择银联
                        // The minimum is checked before any statistics are reported. For example,
                        // "30" shows a toast and returns without requesting an order.
                        if (Integer.parseInt(money) < 50) {
                            Toast.makeText(mContext,
                                    "充值金额小于50不允许使用银联支付充值，请选择其他支付方式",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        StatisticsReporter.getInstance(mContext).reportAction("12030000");
                        if (progressDialog == null) {
                            progressDialog = DialogUtils.createProgressDialog(RechargePayActivity.this, "获取订单", "正在获取订单中,请稍候...", false);
                        }
                        try {
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog = null;
                        }
                        new YiLianOrderTask().execute(money, "示例营业厅话费充值");
                        break;
                    case 2://选择移动卡充值
                        StatisticsReporter.getInstance(mContext).reportAction("12040000");
                        // Only the listed amounts are accepted, and they are compared as exact
                        // strings, so "050" is rejected. Each card branch pairs an operator string
                        // with a matching cardType: "1" with 1, "2" with 2, "3" with 3 and "8"
                        // with 8.
                        if ("10".equals(money) || "20".equals(money)
                                || "30".equals(money) || "50".equals(money)
                                || "100".equals(money) || "200".equals(money)
                                || "300".equals(money) || "500".equals(money)) {
                            String title = "移动卡充值" + money + "元";
                            RechargeActionDomain actionDomain = new RechargeActionDomain(
                                    "0", title, 1, Integer.valueOf(money),
                                    "1", 1);
                            // FillRechargeNumberActivity is started without waiting for a result,
                            // so this screen stays open underneath it.
                            Intent intent = new Intent();
                            intent.setClass(mContext, FillRechargeNumberActivity.class);
                            intent.putExtra("rechNumber", phoneNumber);
                            intent.putExtra("rechargeActionDomain", actionDomain);
                            intent.putExtra("cardType", 1);
                            startActivity(intent);
                        } else {
                            Toast.makeText(
                                    mContext,
                                    "请输入10、20、30、50、100、200、300、500元的整数金额,进行移动卡充值",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Same flow as the mobile card branch, but the list of allowed amounts starts
                    // at 20.
                    case 3://选择联通卡充值
                        StatisticsReporter.getInstance(mContext).reportAction("12050000");
                        if ("20".equals(money) || "30".equals(money)
                                || "50".equals(money) || "100".equals(money)
                                || "200".equals(money) || "300".equals(money)
                                || "500".equals(money)) {
                            String title = "联通卡充值" + money + "元";
                            RechargeActionDomain actionDomain = new RechargeActionDomain(
                                    "0", title, 1, Integer.valueOf(money),
                                    "2", 1);
                            Intent intent = new Intent();
                            intent.setClass(mContext, FillRechargeNumberActivity.class);
                            intent.putExtra("rechNumber", phoneNumber);
                            intent.putExtra("rechargeActionDomain", actionDomain);
                            intent.putExtra("cardType", 2);
                            startActivity(intent);
                        } else {
                            Toast.makeText(
                                    mContext,
                                    "请输入20、30、50、100、200、300、500元的整数金额,进行联通卡充值",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Same flow again, with only four allowed amounts, from 20 to 100.
                    case 4://选择电信卡充值
                        StatisticsReporter.getInstance(mContext).reportAction("12060000");
                        if ("20".equals(money) || "30".equals(money)
                                || "50".equals(money) || "100".equals(money)) {
                            String title = "电信卡充值" + money + "元";
                            RechargeActionDomain actionDomain = new RechargeActionDomain(
                                    "0", title, 1, Integer.valueOf(money),
                                    "3", 1);
                            Intent intent = new Intent();
                            intent.setClass(mContext, FillRechargeNumberActivity.class);
                            intent.putExtra("rechNumber", phoneNumber);
                            intent.putExtra("rechargeActionDomain", actionDomain);
                            intent.putExtra("cardType", 3);
                            startActivity(intent);
                        } else {
                            Toast.makeText(
                                    mContext,
                                    "请输入20、30、50、100元的整数金额,进行电信卡充值",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // There is no amount list here: any value in moneyView goes straight into the
                    // RechargeActionDomain with operator "8".
                    case 5://选择远特卡充值(无金额要求)
                        StatisticsReporter.getInstance(mContext).reportAction("12070000");
                        String title = "远特卡充值" + money + "元";
                        RechargeActionDomain actionDomain = new RechargeActionDomain("0", title, 1, Integer.valueOf(money),
                                "8", 1);
                        Intent intent = new Intent();
                        intent.setClass(mContext, FillRechargeNumberActivity.class);
                        intent.putExtra("rechNumber", phoneNumber);
                        intent.putExtra("rechargeActionDomain", actionDomain);
                        intent.putExtra("cardType", 8);
                        startActivity(intent);
                        break;
                    case 6://选择快捷支付
                        // Minimum of 30. FastPay2Activity is started for a result, and
                        // onActivityResult closes this screen when that result is RESULT_OK.
                        if (Integer.parseInt(money) < 30) {
                            Toast.makeText(mContext,
                                    "充值金额小于30不允许使用银行卡快捷支付充值，请选择其他支付方式",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent2 = new Intent();
                        intent2.setClass(mContext, FastPay2Activity.class);
                        intent2.putExtra("money", money);
                        intent2.putExtra("rechNumber", phoneNumber);
                        startActivityForResult(intent2, 0);
                        break;
                    case 7://选择微信支付
                        // Checks that the WeChat client can pay before showing a dialog or
                        // contacting the server. If it can't, only a toast is shown.
                        if (WechatPayHelper.getInstance(RechargePayActivity.this).isWxAppSupportPay()) {
                            if (progressDialog == null) {
                                progressDialog = DialogUtils.createProgressDialog(RechargePayActivity.this, "付款", "正在努力的支付中,请稍候...", false);
                            }
                            try {
                                progressDialog.show();
                            } catch (Exception e) {
                                progressDialog = null;
                            }
                            // The amount is multiplied by 100 before the request, so "50" is sent
                            // as "5000".
                            String wechatMoney = "" + (Integer.parseInt(money) * 100);
                            new WechatPayTask().execute(wechatMoney);
                        } else {
                            Toast.makeText(getApplication(), "支付失败，请检查是否启动或安装微信客户端！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        alipayCheckBox = (CheckBox) findViewById(R.id.cb_list_item1);
        yilianCheckBox = (CheckBox) findViewById(R.id.cb_list_item11);
        mobileCheckBox = (CheckBox) findViewById(R.id.cb_list_item21);
        unicomCheckBox = (CheckBox) findViewById(R.id.cb_list_item31);
        telecomCheckBox = (CheckBox) findViewById(R.id.cb_list_item41);
        yuantelCheckBox = (CheckBox) findViewById(R.id.cb_list_item51);
        fastPayCheckBox = (CheckBox) findViewById(R.id.fast_pay_cb);
        wechatPayCheckBox = (CheckBox) findViewById(R.id.wechat_pay_cb);

        alipayLayout = (RelativeLayout) findViewById(R.id.rl_zhifubao);
        yilianLayout = (RelativeLayout) findViewById(R.id.rl_yilian);
        mobileLayout = (RelativeLayout) findViewById(R.id.rl_yidong);
        unicomLayout = (RelativeLayout) findViewById(R.id.rl_liantong);
        telecomLayout = (RelativeLayout) findViewById(R.id.rl_dianxin);
        yuantelLayout = (RelativeLayout) findViewById(R.id.rl_yuantel);
        fastPayLayout = (RelativeLayout) findViewById(R.id.rl_fast_pay);
        wechatPayLayout = (RelativeLayout) findViewById(R.id.rl_wechat_pay);

        // All eight rows share this activity's onClick, which tells them apart by view id.
        alipayLayout.setOnClickListener(this);
        yilianLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        unicomLayout.setOnClickListener(this);
        telecomLayout.setOnClickListener(this);
        yuantelLayout.setOnClickListener(this);
        fastPayLayout.setOnClickListener(this);
        wechatPayLayout.setOnClickListener(this);
    }

    /**
     * The title-bar back button reports RESULT_CANCELED, matching what onKeyDown does for the
     * hardware back key.
     */
    private void setupTitleBar() {
        titleBar = new TitleBarHolder(this);
        titleBar.setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        })
                .setTitle("选择支付方式")
                .setContactNameClick(0, null);
    }

    /**
     * Relies on createPayReceiver having already run, as onCreate does just before calling this.
     * Any registration failure is printed and otherwise ignored.
     */
    private void registerPayReceiver() {
        try {
            // 注册广播
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.merchant.demo.broadcast");
            filter.addCategory("android.intent.category.DEFAULT");
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded on receiver being non-null and clears it afterwards, so calling this more than once
     * is harmless.
     */
    private void unregisterPayReceiver() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the plugin's answer. It reads the "upPay.Rsp" string, reports one of two statistics
     * events depending on whether the text contains "W101", and then shows respDesc from the
     * parsed JSON. If respDesc is missing, the raw response is shown instead, and a JSON parse
     * failure is only logged.
     */
    private void createPayReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!"com.merchant.demo.broadcast".equals(action)) {
                    Log.e("test", "接收到广播，但与注册的名称不一致[" + action + "]");
                    return;
                }
                Bundle bundle = intent.getExtras();
                String rsp = bundle.getString("upPay.Rsp");

                Log.i("test", "接收到广播内容：" + rsp);
                // 根据返回内容是否包含W101上报不同的统计事件
                if (rsp.contains("W101")) {
                    StatisticsReporter.getInstance(mContext).reportAction("12030002");
                } else {
                    StatisticsReporter.getInstance(mContext).reportAction("12030001");
                }
                try {
                    JSONObject json = new JSONObject(rsp);
                    if (!json.has("respDesc")) {
                        Toast.makeText(RechargePayActivity.this, "返回数据有误:"
                                + rsp, Toast.LENGTH_LONG).show();
                        Log.e("test", "返回数据有误:" + rsp);
                    } else {
                        Toast.makeText(RechargePayActivity.this,
                                json.getString("respDesc"), Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    Log.e("test", "解析处理失败！", e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Any RESULT_OK closes this screen whatever the request code. Here only FastPay2Activity is
     * started for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Each case sets the index and ticks its own checkbox while clearing the other seven, so
     * exactly one option is ticked at any time. An id not listed here leaves everything unchanged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_zhifubao:
                selectedIndex = 0;
                alipayCheckBox.setChecked(true);
                yilianCheckBox.setChecked(false);
                mobileCheckBox.setChecked(false);
                unicomCheckBox.setChecked(false);
                telecomCheckBox.setChecked(false);
                yuantelCheckBox.setChecked(false);
                fastPayCheckBox.setChecked(false);
                wechatPayCheckBox.setChecked(false);
                break;
            case R.id.rl_wechat_pay:
                selectedIndex = 7;
                wechatPayCheckBox.setChecked(true);
                fastPayCheckBox.setChecked(false);
                yuantelCheckBox.setChecked(false);
                telecomCheckBox.setChecked(false);
                yilianCheckBox.setChecked(false);
                mobileCheckBox.setChecked(false);
                unicomCheckBox.setChecked(false);
                alipayCheckBox.setChecked(false);
                break;
            case R.id.rl_fast_pay:
                selectedIndex = 6;
                fastPayCheckBox.setChecked(true);
                yuantelCheckBox.setChecked(false);
                telecomCheckBox.setChecked(false);
                yilianCheckBox.setChecked(false);
                mobileCheckBox.setChecked(false);
                unicomCheckBox.setChecked(false);
                alipayCheckBox.setChecked(false);
                wechatPayCheckBox.setChecked(false);
                break;
            case R.id.rl_yilian:
                selectedIndex = 1;
                yilianCheckBox.setChecked(true);
                alipayCheckBox.setChecked(false);
                mobileCheckBox.setChecked(false);
                unicomCheckBox.setChecked(false);
                telecomCheckBox.setChecked(false);
                yuantelCheckBox.setChecked(false);
                fastPayCheckBox.setChecked(false);
                wechatPayCheckBox.setChecked(false);
                break;
            case R.id.rl_yuantel:
                selectedIndex = 5;
                yuantelCheckBox.setChecked(true);
                telecomCheckBox.setChecked(false);
                yilianCheckBox.setChecked(false);
                mobileCheckBox.setChecked(false);
                unicomCheckBox.setChecked(false);
                alipayCheckBox.setChecked(false);
                fastPayCheckBox.setChecked(false);
                wechatPayCheckBox.setChecked(false);
                break;
            case R.id.rl_yidong:
                selectedIndex = 2;
                mobileCheckBox.setChecked(true);
                alipayCheckBox.setChecked(false);
                yilianCheckBox.setChecked(false);
                unicomCheckBox.setChecked(false);
                telecomCheckBox.setChecked(false);
                yuantelCheckBox.setChecked(false);
                fastPayCheckBox.setChecked(false);
                wechatPayCheckBox.setChecked(false);
                break;
            case R.id.rl_liantong:
                selectedIndex = 3;
                unicomCheckBox.setChecked(true);
                yilianCheckBox.setChecked(false);
                mobileCheckBox.setChecked(false);
                alipayCheckBox.setChecked(false);
                telecomCheckBox.setChecked(false);
                yuantelCheckBox.setChecked(false);
                fastPayCheckBox.setChecked(false);
                wechatPayCheckBox.setChecked(false);
                break;
            case R.id.rl_dianxin:
                selectedIndex = 4;
                telecomCheckBox.setChecked(true);
                yilianCheckBox.setChecked(false);
                mobileCheckBox.setChecked(false);
                unicomCheckBox.setChecked(false);
                alipayCheckBox.setChecked(false);
                yuantelCheckBox.setChecked(false);
                fastPayCheckBox.setChecked(false);
                wechatPayCheckBox.setChecked(false);
                break;
        }
    }

    /**
     * The order matters: the views must exist before bindViews, bindViews must run before
     * initFromIntent clicks rows, and the receiver must be created before it is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.recharge_fee_pay_activity);
        setDefualtHeadContentView();

        setupTitleBar();
        bindViews();
        initFromIntent();

        createPayReceiver();
        registerPayReceiver();
    }

    /**
     * Unregisters before the base teardown so the receiver does not outlive this screen.
     */
    @Override
    protected void onDestroy() {
        unregisterPayReceiver();
        super.onDestroy();
    }

    /**
     * The back key reports RESULT_CANCELED and finishes, then still passes the event on to the
     * base implementation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches a YiLian order off the main thread. The result is handled on the main thread, where
     * the order is forwarded to startYiLianPay through the handler.
     */
    private final class YiLianOrderTask extends AsyncTask<String, Integer, YiLianOrder> {

        /**
         * The API gets the subject (params[1]) before the amount (params[0]), which is the reverse
         * of the execute call's order.
         */
        protected YiLianOrder requestYiLianOrder(String... params) {
            return PocketOfficeApi.unionPayRecharge(registrationInfo.getToken(),
                    phoneNumber, params[1], params[0]);
        }

        /**
         * Does nothing if the activity is finishing, and in that case the dialog is not dismissed
         * either. A code other than 200 sends the app-wide alarm broadcast of type 515 with the
         * server message. A null order only dismisses the dialog.
         */
        protected void onYiLianOrderResult(YiLianOrder params) {
            super.onPostExecute(params);
            //异步任务执行完毕的结果处理
            if (!RechargePayActivity.this.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (params != null) {
                    if (params.code != 200) {
                        Intent intent = new Intent();
                        intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                        intent.putExtra("type", 515);
                        intent.putExtra("msg", params.msg);
                        PofficeApp.getAppContext().sendBroadcast(intent);
                    } else {
                        // Instead of calling startYiLianPay directly, the order goes through the
                        // weak-referenced handler, which drops it if the activity has already been
                        // collected.
                        Message msg = handler.obtainMessage();
                        msg.obj = params;
                        msg.what = HANDLER_MESSAGE_ITEM_FLAG_YILIAN;
                        handler.sendMessage(msg);
                    }
                }
            }
        }

        @Override
        protected YiLianOrder doInBackground(String... params) {
            return requestYiLianOrder(params);
        }

        @Override
        protected void onPostExecute(YiLianOrder params) {
            onYiLianOrderResult(params);
        }
    }

    /**
     * Asks the server for a WeChat prepay order off the main thread, then passes it to
     * WechatPayHelper on the main thread.
     */
    private final class WechatPayTask extends AsyncTask<String, Integer, HttpWechatPayRspDomain> {

        @Override
        protected HttpWechatPayRspDomain doInBackground(String... params) {
            return requestWechatPrepay(params);
        }

        @Override
        protected void onPostExecute(HttpWechatPayRspDomain httpWeiXinPayRspDomain) {
            onWechatPrepayResult(httpWeiXinPayRspDomain);
        }

        protected HttpWechatPayRspDomain requestWechatPrepay(String... params) {
            // The device's local IP is sent with the prepay request, along with the token, the
            // phone number and the amount in hundredths.
            String ip = LocalIpUtils.getLocalIp();
            return PocketOfficeApi.payWechat(registrationInfo.getToken(), phoneNumber, ip, params[0]);
        }

        /**
         * Unlike the other two tasks, this one does not check isFinishing. dismiss is wrapped for
         * IllegalArgumentException, which the platform throws when the dialog's window is gone,
         * and the dialog is dropped either way.
         */
        protected void onWechatPrepayResult(HttpWechatPayRspDomain params) {
            super.onPostExecute(params);
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                progressDialog = null;
            }
            if (params != null) {
                if (params.code == 200) {
                    //调用微信sdk
                    WechatPayHelper wechatHelper = WechatPayHelper.getInstance(RechargePayActivity.this);
                    // A false return from the helper shows a failure toast. When the call
                    // succeeds, nothing further happens in this method.
                    if (!wechatHelper.pay(params)) {
                        Toast.makeText(mContext, "充值失败！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                    intent.putExtra("type", 515);
                    intent.putExtra("msg", params.msg);
                    PofficeApp.getAppContext().sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Fetches an Ali order off the main thread. On success the order is forwarded through the
     * handler to startAliPay, which runs the helper on its own worker thread.
     */
    private final class AliOrderTask extends AsyncTask<String, Integer, AliOrder> {
        protected AliOrder requestAliOrder(String... params) {
            AliOrder order = PocketOfficeApi.aliPayRecharge(registrationInfo.getToken(),
                    phoneNumber, params[1], params[0]);
            if (order != null) {
                // Stores the amount with two decimal places for buildOrderInfo, for example "100"
                // becomes "100.00". A null order skips this and is returned as null.
                order.setRechAmount(params[0] + ".00");
            }
            return order;
        }

        /**
         * Works the same way as onYiLianOrderResult: nothing runs while finishing, a non-200 code
         * sends the type 515 alarm broadcast, and code 200 sends an ALI message to the handler.
         */
        protected void onAliOrderResult(AliOrder aliOrder) {
            super.onPostExecute(aliOrder);
            //异步任务执行完毕的结果处理
            if (!RechargePayActivity.this.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (aliOrder != null) {
                    if (aliOrder.code != 200) {
                        Intent intent = new Intent();
                        intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                        intent.putExtra("type", 515);
                        intent.putExtra("msg", aliOrder.msg);
                        PofficeApp.getAppContext().sendBroadcast(intent);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.obj = aliOrder;
                        msg.what = HANDLER_MESSAGE_ITEM_FLAG_ALI;
                        handler.sendMessage(msg);
                    }
                }
            }
        }

        @Override
        protected AliOrder doInBackground(String... params) {
            return requestAliOrder(params);
        }

        @Override
        protected void onPostExecute(AliOrder aliOrder) {
            onAliOrderResult(aliOrder);
        }
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a closed screen alive. If the
     * activity has already been collected, the message is dropped.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<RechargePayActivity> activityRef;

        public ActivityHandler(RechargePayActivity activity) {
            activityRef = new WeakReference<RechargePayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RechargePayActivity activity = activityRef.get();

            if (activity != null) {
                switch (msg.what) {
                    // Each case casts msg.obj to the type its sender put there: AliOrder,
                    // YiLianOrder, or the raw result string for ALI_RESULT.
                    case HANDLER_MESSAGE_ITEM_FLAG_ALI:
                        AliOrder aliOrder = (AliOrder) msg.obj;
                        activity.startAliPay(aliOrder);
                        break;
                    case HANDLER_MESSAGE_ITEM_FLAG_YILIAN:
                        YiLianOrder yiLianOrder = (YiLianOrder) msg.obj;
                        activity.startYiLianPay(yiLianOrder);
                        break;
                    case HANDLER_MESSAGE_ITEM_FLAG_ALI_RESULT:
                        activity.handlePayResult((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
