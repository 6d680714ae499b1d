/*
 * Tests the fee-details screen. They check the bridge's qryType and start/end dates for each month
 * tab, the popup that switches the record type, and the calendar that narrows the query to one
 * day. Each test opens FeeDetailsWebActivity from the main tile after login and reads the query
 * values from the bridge. It then fetches billDetails with them through WebFlow.pageData, so the
 * seeded records show the query was correct. cellOf and tap drive the calendar through the
 * activity's onTouch with synthetic events.
 */
package com.draranex.pocketoffice.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.web.js.JSInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/** Job 4: call, SMS, data, conference and international records, by month tab or by day in the calendar. */
@RunWith(RobolectricTestRunner.class)
public class WebDetailsTest {
    /**
     * The form that getStartTime and getEndTime return: eight digits, four for the year, then two
     * for the month and two for the day, with no separators.
     */
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Rule
    public final TestRule seeded = AppDriver.seededServer();

    /**
     * Logs in, taps the "详单查询" tile and waits for the details screen to start and settle.
     */
    private static FeeDetailsWebActivity open() {
        NewMainActivity main = WebFlow.loggedIn(WebFlow.PHONE);
        WebFlow.tile(main, "详单查询").performClick();
        return WebFlow.open(main, FeeDetailsWebActivity.class);
    }

    @Test
    public void recordsByTypeAndMonth() {
        FeeDetailsWebActivity a = open();
        JSInterface js = WebFlow.bridge(a);
        assertEquals("http://server.example:8080/eas/billDetails.html", WebFlow.lastUrl(a));
        YearMonth now = YearMonth.now();
        // By default the query is type "1" over the whole current month, from its first day to its
        // last.
        assertEquals("1", js.getQryType());
        assertEquals(now.atDay(1).format(YMD), js.getStartTime());
        assertEquals(now.atEndOfMonth().format(YMD), js.getEndTime());
        String voice = WebFlow.pageData("billDetails", js, "");
        assertTrue(voice, voice.contains("13900000001") && voice.contains("2分5秒"));

        a.findViewById(R.id.ll_contact_name).performClick();
        // ll_contact_name opens the record-type popup, which is found as the application's latest
        // popup window.
        PopupWindow pop = shadowOf(AppDriver.app()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.ll_traffic_details).performClick();
        assertEquals("4", js.getQryType());
        // Switching the type does not reload the page URL. It loads "javascript:action()", so the
        // page re-queries with the new qryType.
        assertEquals("javascript:action()", WebFlow.lastUrl(a));
        assertEquals("流量详单", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(WebFlow.pageData("billDetails", js, "").contains("20480"));

        // the voice call of 40 days ago is found under its own month's tab
        a.findViewById(R.id.ll_contact_name).performClick();
        // The earlier pop handle still works here, so the activity shows the same PopupWindow each
        // time.
        pop.getContentView().findViewById(R.id.ll_call_details).performClick();
        YearMonth old = YearMonth.from(LocalDate.now().minusDays(40));
        // The tab index is how many months back the record lies, wrapping over the year end: with
        // the current month 2 and 40 days ago in month 12, (2 - 12 + 12) % 12 = 2, which selects
        // rb_03. Since 40 days is more than a month but less than two, the index is always 1 or 2.
        int tab = (now.getMonthValue() - old.getMonthValue() + 12) % 12;
        WebFlow.tab(a, new int[]{R.id.rb_01, R.id.rb_02, R.id.rb_03}[tab]);
        assertEquals(old.atDay(1).format(YMD), js.getStartTime());
        assertEquals(old.atEndOfMonth().format(YMD), js.getEndTime());
        // tv_range shows the chosen month as two digits followed by "月".
        assertEquals(String.format("%02d月", old.getMonthValue()), ((TextView) a.findViewById(R.id.tv_range)).getText().toString());
        String calls = WebFlow.pageData("billDetails", js, "");
        assertTrue(calls, calls.contains("13900000002") && calls.contains("1分1秒"));
    }

    @Test
    public void calendarQueriesOnePastDay() {
        FeeDetailsWebActivity a = open();
        JSInterface js = WebFlow.bridge(a);
        a.findViewById(R.id.img_btn_title_info).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_canlendar).getVisibility());
        // The grid is the first child of calendar_main. The settle that follows lets it lay out,
        // so its cells have positions for tap to use.
        GridView grid = (GridView) ((android.view.ViewGroup) a.findViewById(R.id.calendar_main)).getChildAt(0);
        AppDriver.settle(100);

        String today = LocalDate.now().format(YMD);
        tap(a, grid, cellOf(grid, LocalDate.now()));
        // Tapping today's cell sets both start and end to today, narrowing the query to a single
        // day.
        assertEquals(today, js.getStartTime());
        assertEquals(today, js.getEndTime());
        assertEquals("http://server.example:8080/eas/billDetails.html", WebFlow.lastUrl(a));
        assertTrue(WebFlow.pageData("billDetails", js, "").contains("13900000001"));

        tap(a, grid, grid.getChildAt(grid.getChildCount() - 1)); // a day after today
        // A day after today is refused with a toast, and the dates keep the earlier value.
        assertEquals("请选择今天或者今天以前的日期", ShadowToast.getTextOfLatestToast());
        assertEquals(today, js.getStartTime());

        a.findViewById(R.id.img_btn_title_info).performClick(); // back to the month view
        assertEquals(View.GONE, a.findViewById(R.id.ll_canlendar).getVisibility());
        // Closing the calendar goes back to the whole current month.
        assertEquals(YearMonth.now().atDay(1).format(YMD), js.getStartTime());
        assertEquals(YearMonth.now().atEndOfMonth().format(YMD), js.getEndTime());
    }

    /**
     * Finds the cell whose Date tag matches the day. Date counts years from 1900 and months from
     * 0, hence the +1900 and +1 adjustments. It throws if no cell holds that day.
     */
    private static View cellOf(GridView grid, LocalDate day) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Date d = (Date) grid.getChildAt(i).getTag();
            if (d.getYear() + 1900 == day.getYear() && d.getMonth() + 1 == day.getMonthValue() && d.getDate() == day.getDayOfMonth()) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    /**
     * Feeds a down event and then an up event 10 ms later, both at the cell's centre, to the
     * activity's onTouch with the grid as the source view. getLeft and getTop are relative to the
     * grid, so x and y are in the grid's coordinates.
     */
    private static void tap(FeeDetailsWebActivity a, GridView grid, View cell) {
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.onTouch(grid, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.onTouch(grid, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.settle(50);
    }
}
