/*
 * Checks how a single-number call picks its call-back target in three cases: no call-back setting,
 * a saved other number, and the manual setting that asks on each call. Each case starts a call and
 * reads the start-call intent the screen hands on. It then checks the action, callee and dial_back
 * options. Finally it waits for the talking status and hangs up, so the next call in the same test
 * begins after a finished one.
 */
package com.draranex.pocketoffice.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.domain.CallOptionsDomain;
import com.draranex.pocketoffice.dial.ui.DialControlActivity;
import com.draranex.pocketoffice.tools.contacts.CallBackHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5: one number picked is a call-back call, placed as the call-back setting says. */
@RunWith(RobolectricTestRunner.class)
public class CallBackTest {
    /**
     * CALLEE is the number dialled and OTHER only ever appears as a call-back target, so the two
     * can't be confused in the asserted options.
     */
    private static final String CALLEE = "13900000001", OTHER = "13700000009";
    private DialSupport d;

    @Before
    public void setUp() {
        d = new DialSupport();
        d.signIn();
    }

    @After
    public void tearDown() throws Exception {
        DialSupport.resetProcess();
    }

    /** The call request the screen hands to the call service. */
    private CallOptionsDomain placed() {
        d.pass(200);
        // Takes the last delivered intent, so this must run right after the call starts, with no
        // other delivery in between; an empty list would throw here.
        Intent start = d.delivered.get(d.delivered.size() - 1);
        assertEquals("com.draranex.pocketoffice.action.START_CALL", start.getAction());
        return (CallOptionsDomain) start.getSerializableExtra("options");
    }

    private void talksAndHangsUp(DialControlActivity call) {
        TextView status = call.findViewById(R.id.tv_call_status);
        // Hangs up only after the status reads 通话中, so the hang-up acts on a connected call and
        // the next call in the test starts clean.
        d.runUntil("callee talking", () -> status.getText().toString().equals("通话中"));
        call.findViewById(R.id.rl_on_hook).performClick();
        d.pass(200);
    }

    @Test
    public void thisPhoneOrAnotherNumberAsSet() {
        DialControlActivity call = d.startConference(CALLEE);
        assertTrue(com.draranex.pocketoffice.AppDriver.screenText(call).contains("单人通话"));
        CallOptionsDomain options = placed();
        assertEquals("1", options.action);
        // With no call-back number saved, the callee gains the +86 prefix, the action is 1 and
        // dial_back stays empty.
        assertEquals("+86" + CALLEE, options.callee);
        assertEquals("", options.dial_back);
        talksAndHangsUp(call);

        // Saving OTHER as the call-back setting switches the next call to action 14, with
        // dial_back set to OTHER and no change to the callee.
        CallBackHelper.CallSettings.getInstance(d.app).setCallBack(OTHER);
        call = d.startConference(CALLEE);
        options = placed();
        assertEquals("14", options.action);
        assertEquals(OTHER, options.dial_back);
        talksAndHangsUp(call);
    }

    @Test
    public void manualModeAsksEveryCall() {
        // The value -1 makes every call open the question dialog before anything is sent.
        CallBackHelper.CallSettings.getInstance(d.app).setCallBack("-1");
        DialControlActivity call = d.startConference(CALLEE);
        Dialog ask = DialSupport.dialog("回拨到本机");
        assertNotNull(ask);
        ask.findViewById(R.id.btn_ok).performClick();
        CallOptionsDomain options = placed();
        assertEquals("1", options.action);
        assertEquals("", options.dial_back);
        talksAndHangsUp(call);

        call = d.startConference(CALLEE);
        ask = DialSupport.dialog("回拨到本机");
        // Choosing the other-number option in the dialog is what makes the entry field below
        // usable.
        DialSupport.tap(ask.getWindow().getDecorView(), "回拨到其他号码");
        EditText other = ask.findViewById(R.id.et_call_back_other);
        // A three-digit entry is refused with a toast and the dialog stays open, so OK can be
        // pressed again after a valid number is typed.
        other.setText("123");
        ask.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        other.setText(OTHER);
        ask.findViewById(R.id.btn_ok).performClick();
        options = placed();
        assertEquals("14", options.action);
        assertEquals(OTHER, options.dial_back);
        // The choice made in the dialog applies to this call only; the saved setting is still -1
        // afterwards.
        assertEquals("-1", CallBackHelper.CallSettings.getInstance(d.app).getCallBack());
        talksAndHangsUp(call);
    }
}
