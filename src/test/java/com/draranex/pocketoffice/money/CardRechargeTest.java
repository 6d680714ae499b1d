/*
 * Recharge tests for the card payment rows, run against the reset server with the user logged in.
 * Each test goes from the main screen's recharge tile through the amount and pay screens to the
 * card entry screen, or opens that screen straight from the carrier tile. It then types a card
 * number and password, presses submit and checks either a refusal toast or the submitted toast.
 * For accepted cards, a pull-to-refresh on the main screen shows the higher balance. Refusals come
 * in two kinds: length checks the screen makes itself, read at once, and server answers, which are
 * awaited.
 */
package com.draranex.pocketoffice.money;

import static com.draranex.pocketoffice.AppDriver.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.ui.FillRechargeNumberActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.ui.RechargePayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J6 recharge with an operator prepaid card, J7 with the carrier's own card; the main screen then shows the new balance. */
@RunWith(RobolectricTestRunner.class)
public class CardRechargeTest {
    /**
     * Every accepted submit ends with this toast, and it arrives only after the server answers, so
     * the tests wait for it with awaitToast rather than reading the latest toast.
     */
    private static final String SUBMITTED = "充值订单已提交，请留意到账短信";
    private ActivityController<NewMainActivity> main;

    @Before
    public void loggedIn() {
        // Each test gets a fresh main screen with the server reset and the user logged in as
        // MoneyDriver.PHONE, so the balance starts at the 123.45 the first test reads.
        main = MoneyDriver.loggedIn();
    }

    /**
     * Enters the amount, picks the operator row on the pay screen, then builds the card entry
     * screen that the pay screen started; the row picks the card type.
     */
    private ActivityController<FillRechargeNumberActivity> cardScreen(String amount, int row) {
        ActivityController<RechargePayActivity> pay = MoneyDriver.payScreen(main, amount);
        MoneyDriver.pay(pay, row);
        return MoneyDriver.start(pay.get(), FillRechargeNumberActivity.class);
    }

    private static void submit(ActivityController<FillRechargeNumberActivity> fill, String card, String password) {
        // Clearing earlier toasts means getTextOfLatestToast can only report this submit's answer.
        ShadowToast.reset();
        // A null card leaves the card number field untouched, which is how the carrier card, whose
        // screen hides that field, gets submitted.
        if (card != null) {
            MoneyDriver.type(fill.get(), R.id.et_card_number, card);
        }
        MoneyDriver.type(fill.get(), R.id.ed_card_pw, password);
        fill.get().findViewById(R.id.btn_commd).performClick();
    }

    @Test
    public void validMobileCardRaisesTheBalanceTheMainScreenShows() {
        assertEquals("123.45", MoneyDriver.pullToRefresh(main));
        ActivityController<FillRechargeNumberActivity> fill = cardScreen("50", R.id.rl_yidong);
        assertEquals(View.VISIBLE, fill.get().findViewById(R.id.ll_card_number).getVisibility());
        submit(fill, "10000000000000001", "100000000000000001");
        awaitToast(SUBMITTED);
        assertTrue(fill.get().isFinishing());
        // A 50 card on the 123.45 balance gives 123.45 + 50 = 173.45.
        assertEquals("173.45", MoneyDriver.pullToRefresh(main));
    }

    @Test
    public void wrongLengthWrongPasswordWrongFaceValueAndUsedCardAreRefused() {
        ActivityController<FillRechargeNumberActivity> fill = cardScreen("100", R.id.rl_yidong);
        submit(fill, "1000000000000000", "100000000000000001");
        // A 16-digit card number (the accepted one has 17) is refused by the screen itself before
        // any request, so the toast can be read at once.
        assertEquals("充值卡卡号或密码长度不正确", ShadowToast.getTextOfLatestToast());
        submit(fill, "10000000000000001", "100000000000000009");
        awaitToast("卡号或密码错误");
        submit(fill, "10000000000000001", "100000000000000001");
        // The number and password are right, but the card is worth 50 while 100 was chosen, so the
        // server refuses it and the card stays unused.
        awaitToast("充值卡面值为50元，与所选面值不符");
        assertFalse(fill.get().isFinishing());

        // The same card, accepted once at its face value of 50, is refused on a second screen, so
        // a card can be spent only once per server reset.
        fill = cardScreen("50", R.id.rl_yidong);
        submit(fill, "10000000000000001", "100000000000000001");
        awaitToast(SUBMITTED);
        fill = cardScreen("50", R.id.rl_yidong);
        submit(fill, "10000000000000001", "100000000000000001");
        awaitToast("该卡已被使用");
        assertFalse(fill.get().isFinishing());
    }

    @Test
    public void carrierCardFromTheHomeTileTopsUpTheRegisteredNumber() {
        MoneyDriver.clickText(main.get(), main.get().getString(R.string.home_yuantel_recharge_title_text));
        ActivityController<FillRechargeNumberActivity> fill = MoneyDriver.start(main.get(), FillRechargeNumberActivity.class);
        // The carrier card needs only a password, and the phone field comes prefilled with the
        // logged-in number in 3-4-4 groups.
        assertEquals(View.GONE, fill.get().findViewById(R.id.ll_card_number).getVisibility());
        assertEquals("138 0013 8000", ((TextView) fill.get().findViewById(R.id.et_phone_num)).getText().toString());
        // A 17-character password is too short; the 18-character one used below passes the length
        // check.
        submit(fill, null, "80000000000000000");
        assertEquals("充值卡密码长度不正确", ShadowToast.getTextOfLatestToast());
        MoneyDriver.type(fill.get(), R.id.et_phone_num, "2380013800");
        submit(fill, null, "800000000000000001");
        assertEquals("请输入11位的手机号码", ShadowToast.getTextOfLatestToast());
        // A refused submit starts no other activity.
        assertNull(shadowOf(fill.get()).getNextStartedActivity());
        MoneyDriver.type(fill.get(), R.id.et_phone_num, MoneyDriver.PHONE);
        submit(fill, null, "800000000000000001");
        awaitToast(SUBMITTED);
        // The carrier card adds 100: 123.45 + 100 = 223.45.
        assertEquals("223.45", MoneyDriver.pullToRefresh(main));
    }

    @Test
    public void screenStartedWithoutACardChoiceCloses() {
        // The intent carries only cardType, without the rechargeActionDomain and rechNumber extras
        // that the pay screen adds (see PayMethodsTest), so the screen finishes during setup.
        Intent open = new Intent(main.get(), FillRechargeNumberActivity.class).putExtra("cardType", 1);
        assertTrue(Robolectric.buildActivity(FillRechargeNumberActivity.class, open).setup().get().isFinishing());
    }
}
