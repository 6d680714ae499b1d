/*
 * Checks that the picker's recent-calls list follows the phone's contacts and call log, and that
 * it also lists conferences made in the app. Each read opens a fresh picker from the home tile. It
 * then renders every group row and joins the visible name, number and count texts, one row per
 * line, and closes the picker. Each read therefore shows the cache as it is at that moment.
 */
package com.draranex.pocketoffice.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.CallLog;
import android.view.View;
import android.widget.ExpandableListView;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.domain.AllCallLogListDomain;
import com.draranex.pocketoffice.dial.ui.DialControlActivity;
import com.draranex.pocketoffice.dial.ui.DialMeetingSelectFragmentActivity;
import com.draranex.pocketoffice.tools.ContactCallLogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the contact and call-log cache follows the phone's contacts, its call log and the app's own calls. */
@RunWith(RobolectricTestRunner.class)
public class ContactCacheTest {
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

    /** The recent-calls tab of a picker opened from the main screen, as its rows read. */
    private String recentCalls() {
        Activity main = d.main();
        DialMeetingSelectFragmentActivity picker = d.openTile(main, main.getString(R.string.home_conference_call), DialMeetingSelectFragmentActivity.class);
        ExpandableListView recent = picker.findViewById(R.id.elv_last_contacts);
        AppDriver.settle(300);
        DialSupport.frame();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < recent.getExpandableListAdapter().getGroupCount(); i++) {
            // Group views are built straight from the adapter, so rows that would be off screen
            // are read as well.
            View row = recent.getExpandableListAdapter().getGroupView(i, false, null, recent);
            rows.append(text(row)).append('\n');
        }
        picker.finish();
        return rows.toString();
    }

    private static String text(View row) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.phone_name, R.id.phone_num, R.id.tv_calllog_num}) {
            android.widget.TextView t = row.findViewById(id);
            // Only visible fields are joined, so a hidden name, number or count adds nothing to
            // the row.
            if (t.getVisibility() == View.VISIBLE) sb.append(t.getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void cacheFollowsContactsCallLogAndFinishedConferences() {
        // With no contacts and no calls the list is empty.
        assertEquals("", recentCalls());

        // the phone gets a contact and two calls with it while the app runs
        d.addContact("1", "张三", "13900000001");
        d.addCall("13900000001", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 120000);
        d.addCall("+8613900000001", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() - 60000);
        // Two calls with the same contact, one written with +86, merge into one row named 张三 that
        // shows the newer call's number and a count of (2).
        assertEquals("张三 +8613900000001 (2)", recentCalls().trim());

        // a conference made in the app shows up once it ends
        DialControlActivity call = d.startConference("13900000001", "13900000002");
        d.pass(500);
        call.findViewById(R.id.rl_on_hook).performClick();
        // The refresh after hang-up is not immediate, so the test waits until the static
        // allCallLogs list holds a meeting call.
        AppDriver.idleUntil("call log refreshed after the call", () -> ContactCallLogManager.allCallLogs.stream()
                .anyMatch(AllCallLogListDomain::isMeetingCall));
        String rows = recentCalls();
        String newest = rows.split("\n")[0];
        // The first row must name 张三 and end with 多方通话2人, so the ended two-member conference is
        // listed before the older calls.
        assertTrue(rows, newest.contains("张三") && newest.endsWith("多方通话2人"));
    }
}
