/*
 * Bank-card quick pay tests. Each test opens the card details screen from a 50 top-up, picks a
 * bank on the picker screen and hands its result back, then fills in the card details. Pressing
 * the order button creates a server order and opens the SMS code screen, where codes are
 * confirmed. Server hooks read the last SMS code sent to CARD_PHONE and mark an order as paid.
 * Confirmation succeeds only when the code is current and the order is paid, and success is
 * detected through the latest dialog.
 */
package com.draranex.pocketoffice.money;

import static com.draranex.pocketoffice.AppDriver.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.ui.FastPay2Activity;
import com.draranex.pocketoffice.ui.FastPay3Activity;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.ui.PickBankCardActivity;
import com.draranex.pocketoffice.ui.RechargePayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J5 quick pay by bank card: bank, card details, server order, SMS code, confirmation. */
@RunWith(RobolectricTestRunner.class)
public class QuickPayTest {
    /**
     * The phone number typed into the card details; the SMS code hook is queried by it.
     */
    private static final String CARD_PHONE = "13900000001";
    private ActivityController<NewMainActivity> main;

    @Before
    public void loggedIn() {
        main = MoneyDriver.loggedIn();
    }

    /**
     * Opens the details screen for a 50 top-up by quick pay, the smallest amounts the tests need
     * being above the 30 minimum.
     */
    private ActivityController<FastPay2Activity> cardScreen() {
        ActivityController<RechargePayActivity> pay = MoneyDriver.payScreen(main, "50");
        MoneyDriver.pay(pay, R.id.rl_fast_pay);
        return MoneyDriver.start(pay.get(), FastPay2Activity.class);
    }

    private void fill(ActivityController<FastPay2Activity> f2, String bank, String name) {
        f2.get().findViewById(R.id.activity_fast_pay2_bank).performClick();
        ActivityController<PickBankCardActivity> pick = MoneyDriver.start(f2.get(), PickBankCardActivity.class);
        ListView banks = pick.get().findViewById(R.id.activity_pick_bank_card_lv);
        // Every list item whose text contains the given bank name gets clicked, so the name should
        // be specific enough to match one row.
        for (int i = 0; i < banks.getCount(); i++) {
            if (banks.getAdapter().getItem(i).toString().contains(bank)) {
                shadowOf(banks).performItemClick(i);
            }
        }
        // Robolectric does not deliver results between separately built activities, so the
        // picker's result code and intent are fed back to the details screen with the request
        // intent it used.
        shadowOf(f2.get()).receiveResult(shadowOf(f2.get()).getNextStartedActivityForResult().intent,
                shadowOf(pick.get()).getResultCode(), shadowOf(pick.get()).getResultIntent());
        // The card number, name, ID number and phone fill the remaining fields, which the order
        // button needs before it enables.
        MoneyDriver.type(f2.get(), R.id.activity_fast_pay2_card_num, "6222020200112233445");
        MoneyDriver.type(f2.get(), R.id.activity_fast_pay2_name, name);
        MoneyDriver.type(f2.get(), R.id.activity_fast_pay2_identity_card_num, "440301199001011234");
        MoneyDriver.type(f2.get(), R.id.activity_fast_pay2_phonenum, CARD_PHONE);
    }

    private ActivityController<FastPay3Activity> order(ActivityController<FastPay2Activity> f2) {
        f2.get().findViewById(R.id.activity_fast_pay2_btn).performClick();
        // The order is created by a server call, so the test idles until the SMS screen's start is
        // queued.
        AppDriver.idleUntil("SMS screen", () -> shadowOf(f2.get()).peekNextStartedActivity() != null);
        return MoneyDriver.start(f2.get(), FastPay3Activity.class);
    }

    private static void confirm(ActivityController<FastPay3Activity> f3, String code) {
        // Clears old toasts so each confirmation is judged by its own answer only.
        ShadowToast.reset();
        MoneyDriver.type(f3.get(), R.id.activity_fast_pay3_et, code);
        f3.get().findViewById(R.id.activity_fast_pay3_done).performClick();
    }

    /**
     * A dialog that is showing and holds the pay button identifies the success dialog, not just
     * any dialog.
     */
    private static boolean successShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yuanmeng_pay_btn) != null;
    }

    private static String smsCode() {
        return MoneyDriver.field(MoneyDriver.hook("/stub/lastCode?phone=" + CARD_PHONE), "authCode");
    }

    @Test
    public void orderConfirmedWithTheSmsCodeOnceTheBankHasPaid() {
        ActivityController<FastPay2Activity> f2 = cardScreen();
        assertEquals("50", ((TextView) f2.get().findViewById(R.id.activity_fast_pay2_value)).getText().toString());
        // The order button stays disabled until bank and card details are filled.
        assertFalse(f2.get().findViewById(R.id.activity_fast_pay2_btn).isEnabled());
        fill(f2, "中国建设银行", "张三");
        assertTrue(f2.get().findViewById(R.id.activity_fast_pay2_btn).isEnabled());
        ActivityController<FastPay3Activity> f3 = order(f2);
        Intent sent = f3.getIntent();
        // The bank picked and the card's type and attribute reach the SMS screen as extras, along
        // with the server orderId used below.
        assertEquals("CCB", sent.getStringExtra("pc_id"));
        assertEquals("DEBITCARD", sent.getStringExtra("acct_type"));
        assertEquals("PRIVATE", sent.getStringExtra("acct_attr"));
        String orderId = sent.getStringExtra("orderId");

        // A two-digit code is refused by the screen itself, so the toast is read at once.
        confirm(f3, "12");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        String code = smsCode();
        // Changes only the sixth digit, wrapping 9 to 0: for code 123459 it sends 123450, a
        // well-formed but wrong code the server must refuse. The code needs at least six
        // characters, with a digit at index 5.
        confirm(f3, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        awaitToast("验证码错误或已过期");
        confirm(f3, code);
        // The right code alone is not enough while the bank has not paid the order.
        awaitToast("银行未确认扣款，订单未支付");
        assertFalse(successShown());

        String paid = MoneyDriver.hook("/stub/pay?order=" + orderId);
        // Once the hook pays the order, the balance in fen is 12345 + 5000 = 17345.
        assertEquals(String.valueOf(12345 + 5000), MoneyDriver.field(paid, "balance"));
        confirm(f3, code);
        // Retrying the same code now succeeds; the dialog comes after a server answer, hence the
        // wait.
        AppDriver.idleUntil("success dialog", QuickPayTest::successShown);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yuanmeng_pay_btn).performClick();
        assertTrue(f3.get().isFinishing());
    }

    @Test
    public void holderMustBeTheAccountsOwnerAndSavedDetailsComeBack() {
        ActivityController<FastPay2Activity> f2 = cardScreen();
        fill(f2, "招商银行", "李四");
        f2.get().findViewById(R.id.activity_fast_pay2_btn).performClick();
        // A holder name other than the account owner's is refused before any order is made.
        assertEquals("银行卡快捷支付要求客户姓名与持卡人的姓名必须一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(f2.get()).getNextStartedActivity());

        MoneyDriver.type(f2.get(), R.id.activity_fast_pay2_name, "张三");
        assertEquals("CMB", order(f2).getIntent().getStringExtra("pc_id"));

        // A second run of the details screen comes back prefilled from the order just made: bank,
        // phone in 3-4-4 groups, an enabled button, and the save option hidden.
        ActivityController<FastPay2Activity> again = cardScreen();
        assertEquals("招商银行", ((TextView) again.get().findViewById(R.id.activity_fast_pay2_bank)).getText().toString());
        assertEquals("139 0000 0001", ((TextView) again.get().findViewById(R.id.activity_fast_pay2_phonenum)).getText().toString());
        assertTrue(again.get().findViewById(R.id.activity_fast_pay2_btn).isEnabled());
        assertEquals(View.GONE, again.get().findViewById(R.id.activity_fast_pay2_save).getVisibility());
    }

    @Test
    public void resendAfterTheCountdownReplacesTheOrder() {
        ActivityController<FastPay2Activity> f2 = cardScreen();
        fill(f2, "平安银行", "张三");
        ActivityController<FastPay3Activity> f3 = order(f2);
        String first = smsCode();
        View resend = f3.get().findViewById(R.id.activity_fast_pay3_code_btn);
        assertFalse(resend.isEnabled());
        // Advancing the main looper by 100 seconds runs out the resend countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertTrue(resend.isEnabled());
        ShadowToast.reset();
        resend.performClick();
        // Waits until the hook reports a new code, or a toast shows that the resend failed.
        AppDriver.idleUntil("new code", () -> !first.equals(smsCode()) || ShadowToast.getLatestToast() != null);
        AppDriver.settle(500); // the new order's answer reaches the screen
        // No toast means the resend went through without error.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The new order makes the first code stale, while the new code is accepted and only the
        // unpaid order holds it back.
        confirm(f3, first);
        awaitToast("验证码错误或已过期");
        confirm(f3, smsCode());
        awaitToast("银行未确认扣款，订单未支付");
        assertFalse(f3.get().isFinishing());
    }
}
