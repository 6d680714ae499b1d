/*
 * Web bill history and payment history tests against a seeded server. Each test logs in, taps a
 * main screen tile, opens the web activity and checks the page URL it loaded. It then reads the
 * start and end times the JavaScript bridge gives the page, switches month tabs and checks the
 * page data returned for each month. The expected months are worked out from the current date, so
 * they match whatever day the tests run.
 */
package com.draranex.pocketoffice.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

/** Job 3: the bill history and the payment history, month by month. */
@RunWith(RobolectricTestRunner.class)
public class WebBillsTest {
    /**
     * Payment history tabs in order: index 0 is the current month and each next one is a month
     * earlier.
     */
    private static final int[] TABS = {R.id.rb_01, R.id.rb_02, R.id.rb_03, R.id.rb_04, R.id.rb_05};
    private static final DateTimeFormatter YM = DateTimeFormatter.ofPattern("yyyyMM");

    @Rule
    public final TestRule seeded = AppDriver.seededServer();

    @Test
    public void billHistoryTabsQueryTheirOwnMonth() {
        NewMainActivity main = WebFlow.loggedIn(WebFlow.PHONE);
        WebFlow.tile(main, "历史账单").performClick();
        HistoryBillWebActivity a = WebFlow.open(main, HistoryBillWebActivity.class);
        JSInterface js = WebFlow.bridge(a);
        assertEquals("http://server.example:8080/eas/billHistory.html", WebFlow.lastUrl(a));
        // Bill history opens on last month, and start and end are the same yyyyMM value.
        String last = YearMonth.now().minusMonths(1).format(YM);
        assertEquals(last, js.getStartTime());
        assertEquals(last, js.getEndTime());
        // The info text names the month by its last two digits: 202403 gives "03" and "03月".
        assertTrue(((TextView) a.findViewById(R.id.tv_info)).getText().toString().contains(last.substring(4) + "月"));
        String bill = WebFlow.pageData("billHistory", js, "");
        assertTrue(bill, bill.contains("会议通话费") && bill.contains("合计：52.60"));

        // The third bill tab is three months back, so bill tabs count from one month back, unlike
        // the payment tabs.
        WebFlow.tab(a, R.id.rb_03);
        String third = YearMonth.now().minusMonths(3).format(YM);
        assertEquals(third, js.getStartTime());
        assertEquals(third, js.getEndTime());
        bill = WebFlow.pageData("billHistory", js, "");
        assertTrue(bill, bill.contains("国际长途费") && !bill.contains("会议通话费"));
        // The page served at that URL holds the action() script the page runs.
        assertTrue(AppDriver.fetch(WebFlow.lastUrl(a)).contains("function action()"));
    }

    @Test
    public void paymentHistoryTabsCoverOneMonthEach() {
        NewMainActivity main = WebFlow.loggedIn(WebFlow.PHONE);
        WebFlow.tile(main, "缴费记录").performClick();
        PayHistoryWebActivity a = WebFlow.open(main, PayHistoryWebActivity.class);
        JSInterface js = WebFlow.bridge(a);
        assertEquals("http://server.example:8080/eas/paymentHistory.html", WebFlow.lastUrl(a));
        // A payment month runs from the 1st of the month to the 1st of the next, as yyyyMMdd.
        assertEquals(YearMonth.now().format(YM) + "01", js.getStartTime());
        assertEquals(YearMonth.now().plusMonths(1).format(YM) + "01", js.getEndTime());

        // the seeded Alipay payment of 3 days ago shows in its month's tab only
        YearMonth paid = YearMonth.from(LocalDate.now().minusDays(3));
        // Months back from now, wrapped across a year end: paid in December and run on the 2nd of
        // January gives (1 - 12 + 12) % 12 = 1, so TABS[1]; paid this month gives 0.
        int tab = (int) (YearMonth.now().getMonthValue() - paid.getMonthValue() + 12) % 12;
        WebFlow.tab(a, TABS[tab]);
        assertEquals(paid.format(YM) + "01", js.getStartTime());
        assertEquals(paid.plusMonths(1).format(YM) + "01", js.getEndTime());
        assertTrue(WebFlow.pageData("paymentHistory", js, "").contains("支付宝"));
        // The tab one month older than the payment must not show it; tab is at most 1, so tab + 1
        // stays inside TABS.
        WebFlow.tab(a, TABS[tab + 1]);
        assertFalse(WebFlow.pageData("paymentHistory", js, "").contains("支付宝"));
    }
}
