/*
 * Drives the international-call screen, opened from the main screen's tile through DialSupport,
 * with the seeded account signed in and one contact holding a +44 number, and resets the app's
 * static singletons after each test. One test finds the contact by dial-pad search, places the
 * call on CallActivity, walks the simulated telephony states from ringing to offhook to idle, and
 * then reopens the screen to check the logged call in the record list and its detail screen. The
 * other test checks what stops a call before it is placed: a number without an international
 * prefix, a missing SIM, and an account without the international package.
 */
package com.draranex.pocketoffice.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.ui.InterDialConfSelectActivity;
import com.draranex.pocketoffice.dial.ui.InterDialConfSelectDetailActivity;
import com.draranex.pocketoffice.ui.CallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 6: international calling from records, contacts and the dial pad, with the call logged. */
@RunWith(RobolectricTestRunner.class)
public class InternationalCallTest {
    private DialSupport d;

    @Before
    public void setUp() {
        d = new DialSupport();
        d.signIn();
        d.addContact("7", "Bob", "+442071234567");
    }

    @After
    public void tearDown() throws Exception {
        // The app keeps state in static fields, and Robolectric reuses the process, so without
        // this the next test would see this test's account and contact cache.
        DialSupport.resetProcess();
    }

    /**
     * openTile fails with an AssertionError if the tile starts anything other than the
     * international screen.
     */
    private InterDialConfSelectActivity open() {
        Activity main = d.main();
        return d.openTile(main, main.getString(R.string.home_International_title_text), InterDialConfSelectActivity.class);
    }

    @Test
    public void contactIsCalledLoggedAndShownInRecordsAndDetail() {
        InterDialConfSelectActivity inter = open();
        ListView list = inter.findViewById(R.id.lv_contacts);
        // T9 search: 2 6 2 spells BOB
        DialSupport.type(inter, "262");
        // rows builds each row through the adapter, so rows that are off screen are read too; the
        // listed text is the failure message.
        assertTrue(DialSupport.rows(list), DialSupport.rows(list).contains("Bob"));
        DialSupport.tap(list, "Bob");
        // The tap only records the intent, so the call screen is built here and its controller is
        // kept, because DialSupport's destroyFinished only covers activities that next built.
        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class,
                shadowOf(inter).getNextStartedActivity()).setup();
        CallActivity call = controller.get();
        assertTrue(AppDriver.screenText(call).contains("Bob"));
        AppDriver.settle(500);

        TelephonyManager phone = call.getSystemService(TelephonyManager.class);
        // Ringing then offhook stands for an answered call; pass(3000) advances the main looper
        // 100 ms at a time, after which the call_calling view must show two digits, a colon and
        // two digits.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        d.pass(3000);
        assertTrue(((android.widget.TextView) call.findViewById(R.id.call_calling)).getText().toString().matches("\\d\\d:\\d\\d"));
        // Idle ends the call, and the screen must finish itself; it is then destroyed by hand.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(call.isFinishing());
        controller.pause().stop().destroy();

        // the record list and the detail screen show the logged call
        ActivityController<InterDialConfSelectActivity> again = Robolectric.buildActivity(InterDialConfSelectActivity.class).setup();
        ListView records = again.get().findViewById(R.id.lv_contacts);
        String rows = DialSupport.rows(records);
        assertTrue(rows, rows.contains("Bob") && rows.contains("+442071234567") && rows.contains("英国"));
        // getChildAt only works because setup laid the list out; the detail screen must hold
        // exactly one call, the one made above.
        records.getChildAt(0).findViewById(R.id.ll_inter_dial_conf_list_item_detail).performClick();
        InterDialConfSelectDetailActivity detail = Robolectric.buildActivity(InterDialConfSelectDetailActivity.class,
                shadowOf(again.get()).getNextStartedActivity()).setup().get();
        ListView calls = detail.findViewById(R.id.lv_call_log);
        assertEquals(1, calls.getAdapter().getCount());
    }

    @Test
    public void onlyInternationalNumbersWithSimAndPackageAreCalled() {
        InterDialConfSelectActivity inter = open();
        // A number that starts with neither + nor 00 must be refused with the toast.
        DialSupport.type(inter, "13900000001");
        inter.findViewById(R.id.ll_call).performClick();
        assertEquals("请输入以“+”或“00”开头的国际号码", ShadowToast.getTextOfLatestToast());
        inter.findViewById(R.id.iv_del_contact).performLongClick();

        TelephonyManager phone = inter.getSystemService(TelephonyManager.class);
        // With the SIM reported absent, even a 00-prefixed number must stop at a toast, and no
        // screen may open.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ((android.widget.EditText) inter.findViewById(R.id.tv_num)).setText("");
        DialSupport.type(inter, "0033142685300");
        inter.findViewById(R.id.ll_call).performClick();
        assertEquals("未插入SIM卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inter).getNextStartedActivity());

        // an account without the international package is sent to the package list
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        // Signing in again only swaps the account; the 00-prefixed number is still in the field,
        // so this click dials it.
        d.signIn("13800138003", "4711000004");
        inter.findViewById(R.id.ll_call).performClick();
        CallActivity call = Robolectric.buildActivity(CallActivity.class, shadowOf(inter).getNextStartedActivity()).setup().get();
        // The dialog appears some time after the call screen opens, so idleUntil runs the app
        // until a showing dialog carries that text.
        AppDriver.idleUntil("package dialog", () -> DialSupport.dialog("您没有办理国际长话业务,请您办理!") != null);
        DialSupport.dialog("您没有办理国际长话业务,请您办理!").findViewById(R.id.btn_ok).performClick();
        assertNotNull(shadowOf(call).getNextStartedActivity());
        assertTrue(call.isFinishing());
    }
}
