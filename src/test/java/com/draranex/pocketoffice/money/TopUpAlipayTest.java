/*
 * Phone top-up and Alipay tests, each starting logged in on the main screen. The top-up screen
 * checks the number and amount as they are typed, and its Next button opens the pay screen with
 * both values. On the pay screen, each Alipay press is preceded by a setNextResult call, and the
 * test checks the toast and whether the screen finishes. On success, the pay screen's RESULT_OK is
 * handed back to the top-up screen, which then closes as well. One test uses a number the server
 * does not know, so the order is refused with the server's message.
 */
package com.draranex.pocketoffice.money;

import static com.draranex.pocketoffice.AppDriver.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.alipay.sdk.app.i;
import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.ui.RechargeFeeActivity;
import com.draranex.pocketoffice.ui.RechargePayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J1 top up the phone bill (number and amount) and J3 pay with Alipay, from the main screen's recharge tile. */
@RunWith(RobolectricTestRunner.class)
public class TopUpAlipayTest {
    private ActivityController<NewMainActivity> main;

    @Before
    public void loggedIn() {
        main = MoneyDriver.loggedIn();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void alipayAnswersUnpaidPendingThenPaidAndClosesBothScreens() {
        ActivityController<RechargeFeeActivity> fee = MoneyDriver.feeScreen(main);
        // The number shows in 3-4-4 groups on the top-up screen but plain on the pay screen.
        assertEquals("138 0013 8000", text(fee.get(), R.id.tv_phone_number));
        fee.get().findViewById(R.id.rl_50).performClick();
        // The preset 50 tile fills the amount field.
        assertEquals("50", text(fee.get(), R.id.et_number1));
        fee.get().findViewById(R.id.btn_next_step).performClick();
        ActivityController<RechargePayActivity> pay = MoneyDriver.start(fee.get(), RechargePayActivity.class);
        assertEquals("13800138000", text(pay.get(), R.id.tv_number));
        assertEquals("50", text(pay.get(), R.id.tv_money));

        // With no result set beforehand, the press ends in the failure toast and the pay screen
        // stays open.
        MoneyDriver.pay(pay, R.id.rl_zhifubao);
        awaitToast("支付失败");
        assertFalse(pay.get().isFinishing());

        // With resultStatus 8000, the press shows the pending toast and still keeps the screen
        // open.
        i.setNextResult("resultStatus={8000};memo={};result={}");
        MoneyDriver.pay(pay, R.id.rl_zhifubao);
        awaitToast("支付结果确认中");
        assertFalse(pay.get().isFinishing());

        i.setNextResult("resultStatus={9000};memo={};result={}");
        MoneyDriver.pay(pay, R.id.rl_zhifubao);
        awaitToast("支付成功");
        // Only the 9000 status closes the pay screen, with RESULT_OK.
        assertTrue(pay.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay.get()).getResultCode());
        // Results are not delivered between separately built activities, so the top-up screen
        // receives RESULT_OK for its own request and then finishes too.
        shadowOf(fee.get()).receiveResult(shadowOf(fee.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(fee.get().isFinishing());
    }

    @Test
    public void amountAndNumberRulesOfTheTopUpScreen() {
        ActivityController<RechargeFeeActivity> fee = MoneyDriver.feeScreen(main);
        MoneyDriver.type(fee.get(), R.id.et_number1, "12345678901");
        // The amount field keeps at most four characters, so 11 digits become 1234.
        assertEquals("1234", text(fee.get(), R.id.et_number1));
        MoneyDriver.type(fee.get(), R.id.et_number1, "1001");
        assertEquals("金额超过1000元，请输入小于1000元的金额", ShadowToast.getTextOfLatestToast());
        assertFalse(fee.get().findViewById(R.id.btn_next_step).isEnabled());
        MoneyDriver.type(fee.get(), R.id.tv_phone_number, "13800138000");
        // Changing the number must not re-enable Next while the amount is still refused.
        assertFalse("a new number keeps the amount's refusal", fee.get().findViewById(R.id.btn_next_step).isEnabled());
        MoneyDriver.type(fee.get(), R.id.et_number1, "0");
        // Zero is refused as well as amounts over 1000, and 80 lies between the two and enables
        // Next.
        assertEquals("无效金额，请输入大于0元的金额", ShadowToast.getTextOfLatestToast());
        assertFalse(fee.get().findViewById(R.id.btn_next_step).isEnabled());
        MoneyDriver.type(fee.get(), R.id.et_number1, "80");
        assertTrue(fee.get().findViewById(R.id.btn_next_step).isEnabled());

        // The number is only checked at the Next press: 7 digits are refused there and no activity
        // starts.
        MoneyDriver.type(fee.get(), R.id.tv_phone_number, "1380013");
        fee.get().findViewById(R.id.btn_next_step).performClick();
        assertEquals("手机号码长度不足11位，请检查重新输入！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(fee.get()).getNextStartedActivity());
    }

    @Test
    public void orderRefusedByTheServerShowsItsMessage() {
        ActivityController<RechargeFeeActivity> fee = MoneyDriver.feeScreen(main);
        MoneyDriver.type(fee.get(), R.id.tv_phone_number, "13900000009");
        MoneyDriver.type(fee.get(), R.id.et_number1, "50");
        fee.get().findViewById(R.id.btn_next_step).performClick();
        ActivityController<RechargePayActivity> pay = MoneyDriver.start(fee.get(), RechargePayActivity.class);
        assertEquals("13900000009", text(pay.get(), R.id.tv_number));
        i.setNextResult("resultStatus={9000};memo={};result={}");
        MoneyDriver.pay(pay, R.id.rl_zhifubao);
        // The server refuses the order for the unknown number and its message is shown as the
        // toast, even though the Alipay status set was a success.
        awaitToast("用户13900000009不存在");
        assertFalse(pay.get().isFinishing());
        i.setNextResult(null);
        AppDriver.settle(50);
    }
}
