/*
 * Tests of the pay screen's choice of payment method, each starting logged in on the main screen.
 * One test drives the bank-card plugin route and one the WeChat route through its SDK classes,
 * using static setters to control whether a WeChat client is present. One opens the pay screen
 * from a web-page JSON command to check which checkbox is preselected. Another checks the amount
 * rules of the operator card, bank card and quick pay rows. Refusals are read as the latest toast
 * and backed by the absence of a started activity; async answers are awaited.
 */
package com.draranex.pocketoffice.money;

import static com.draranex.pocketoffice.AppDriver.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.domain.RechargeActionDomain;
import com.draranex.pocketoffice.ui.FillRechargeNumberActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.ui.RechargePayActivity;
import com.draranex.pocketoffice.web.utils.WebGoActivityUtils;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J2 choose a payment method, J4 UnionPay through the payeco plugin, J8 WeChat pay. */
@RunWith(RobolectricTestRunner.class)
public class PayMethodsTest {
    private ActivityController<NewMainActivity> main;

    @Before
    public void loggedIn() {
        main = MoneyDriver.loggedIn();
    }

    @After
    public void noWechat() {
        // These WeChat settings are static and outlive the test, so they are reset so that the
        // next test again sees no WeChat client.
        WXAPIFactory.setWXAppSupportAPI(0);
        WXAPIFactory.setSendReqResult(false);
    }

    @Test
    public void unionPayNeedsFiftyAndShowsThePluginsUnpaidAnswer() {
        ActivityController<RechargePayActivity> pay = MoneyDriver.payScreen(main, "30");
        MoneyDriver.pay(pay, R.id.rl_yilian);
        assertEquals("充值金额小于50不允许使用银联支付充值，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        // Under 50 the plugin route is refused before anything starts; getNextStartedActivity also
        // consumes the queue, so it is empty for the next check.
        assertNull(shadowOf(pay.get()).getNextStartedActivity());

        pay = MoneyDriver.payScreen(main, "50");
        MoneyDriver.pay(pay, R.id.rl_yilian);
        // The lambda needs an effectively final variable, and pay is reassigned above, so it is
        // copied here.
        ActivityController<RechargePayActivity> screen = pay;
        // The plugin request is built after a server round trip, so the test idles until the
        // activity start is queued.
        AppDriver.idleUntil("payeco plugin", () -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        Intent req = shadowOf(pay.get()).peekNextStartedActivity();
        // The amount goes to the plugin with two decimals, for example 50 becomes "50.00"; the
        // extra is also the failure message.
        assertTrue(req.getStringExtra("upPay.Req"), req.getStringExtra("upPay.Req").contains("50.00"));
        MoneyDriver.start(pay.get(), PayecoPluginLoadingActivity.class);
        // Building the plugin activity yields its unpaid answer, and the pay screen stays open so
        // the user can pick another method.
        awaitToast("支付未完成");
        assertFalse(pay.get().isFinishing());
    }

    @Test
    public void wechatNeedsTheClientAndHandsItTheServerOrderInFen() {
        ActivityController<RechargePayActivity> pay = MoneyDriver.payScreen(main, "50");
        MoneyDriver.pay(pay, R.id.rl_wechat_pay);
        // With no WeChat client reported, the row refuses at once with this toast.
        assertEquals("支付失败，请检查是否启动或安装微信客户端！", ShadowToast.getTextOfLatestToast());

        WXAPIFactory.setWXAppSupportAPI(0x22000001);
        // After a supported API value is set, the same press goes on to build and record the pay
        // request, even though the toast still reports failure.
        MoneyDriver.pay(pay, R.id.rl_wechat_pay);
        awaitToast("充值失败！");
        PayReq req = WXAPIFactory.getLastReq();
        assertEquals("Sign=WXPay", req.packageValue);
        // prepayId is the server's order; paying it through the hook moves the balance in fen from
        // 12345 (123.45) by 5000 (50) to 17345.
        String paid = MoneyDriver.hook("/stub/pay?order=" + req.prepayId);
        assertEquals(String.valueOf(12345 + 5000), MoneyDriver.field(paid, "balance"));
    }

    @Test
    public void webPagePreselectsTheChosenPaymentMethod() {
        // Each pair maps a paymentMode code of the web command to the checkbox the pay screen must
        // preselect.
        String[][] cases = {{"10000", "cb_list_item1"}, {"20000", "fast_pay_cb"}, {"20001", "cb_list_item11"},
                {"30001", "cb_list_item21"}, {"30002", "cb_list_item31"}, {"30003", "cb_list_item41"}, {"30004", "cb_list_item51"}};
        for (String[] c : cases) {
            WebGoActivityUtils.goActivity(main.get(), "{\"type\":\"3\",\"userId\":\"13800138000\",\"paymentMode\":\"" + c[0]
                    + "\",\"paymentAmount\":\"50\"}");
            ActivityController<RechargePayActivity> pay = MoneyDriver.start(main.get(), RechargePayActivity.class);
            // The ids come as names, so they are resolved at runtime against the app package.
            int id = pay.get().getResources().getIdentifier(c[1], "id", pay.get().getPackageName());
            assertTrue("channel " + c[0], ((CheckBox) pay.get().findViewById(id)).isChecked());
            // Each pay screen is torn down before the loop opens the next one.
            pay.pause().stop().destroy();
        }
    }

    @Test
    public void operatorCardsOnlyForTheirFaceValues() {
        ActivityController<RechargePayActivity> pay = MoneyDriver.payScreen(main, "200");
        MoneyDriver.pay(pay, R.id.rl_dianxin);
        // 200 is outside the face values this card row accepts, so it is refused before any start.
        assertEquals("请输入20、30、50、100元的整数金额,进行电信卡充值", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay.get()).getNextStartedActivity());
        MoneyDriver.pay(pay, R.id.rl_liantong);
        Intent fill = shadowOf(pay.get()).getNextStartedActivity();
        assertEquals(FillRechargeNumberActivity.class.getName(), fill.getComponent().getClassName());
        // The second card row accepts 200 and hands the card screen its type (2), the amount
        // inside the serialized domain object, and the number to top up.
        assertEquals(2, fill.getIntExtra("cardType", 0));
        assertEquals(200, ((RechargeActionDomain) fill.getSerializableExtra("rechargeActionDomain")).rechAmount);
        assertEquals("13800138000", fill.getStringExtra("rechNumber"));

        pay = MoneyDriver.payScreen(main, "10");
        MoneyDriver.pay(pay, R.id.rl_liantong);
        // 10 is below every face value this card row lists.
        assertEquals("请输入20、30、50、100、200、300、500元的整数金额,进行联通卡充值", ShadowToast.getTextOfLatestToast());
        MoneyDriver.pay(pay, R.id.rl_fast_pay);
        // Quick pay needs at least 30, so 10 fails here too, and none of the three presses starts
        // an activity.
        assertEquals("充值金额小于30不允许使用银行卡快捷支付充值，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay.get()).getNextStartedActivity());
    }
}
