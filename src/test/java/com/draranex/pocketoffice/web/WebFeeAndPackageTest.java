/*
 * Tests for the real-time fee, package and business-ordering screens. Each test opens its screen
 * from a main tile, checks the URL loaded, and fetches the page data with the bridge's token. It
 * then calls the bridge as the page script would and checks stored values, view text and whether
 * the screen finishes. Orders are posted straight to the stub server with WebFlow.post, in the
 * same form the page sends. showMsg with 200 finishes the handling screen, while 302 leaves it
 * open.
 */
package com.draranex.pocketoffice.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.ui.RechargeFeeActivity;
import com.draranex.pocketoffice.web.js.JSInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: real-time fee and balance; my package, its allowance, and ordering a business. */
@RunWith(RobolectricTestRunner.class)
public class WebFeeAndPackageTest {
    /**
     * The base that every loaded page URL is checked against.
     */
    private static final String PAGE = "http://server.example:8080/eas/";

    @Rule
    public final TestRule seeded = AppDriver.seededServer();

    @Test
    public void realTimeFeeShowsAndStoresTheBalance() {
        NewMainActivity main = WebFlow.loggedIn(WebFlow.PHONE);
        WebFlow.tile(main, "实时话费").performClick();
        MyFeeWebActivity a = WebFlow.open(main, MyFeeWebActivity.class);
        assertEquals(PAGE + "charge.html", WebFlow.lastUrl(a));
        assertEquals(WebFlow.PHONE, ((TextView) a.findViewById(R.id.tv_useid)).getText().toString());
        // The header shows the phone number and customer type from the local user row that login
        // filled in.
        assertEquals("个人客户", ((TextView) a.findViewById(R.id.tv_usename)).getText().toString());
        JSInterface js = WebFlow.bridge(a);
        String fee = WebFlow.pageData("charge", js, "");
        // The page shows 123.45 yuan while remainFee is 12345, so the raw field is in hundredths.
        assertTrue(fee, fee.contains("账户余额：123.45 元") && fee.contains("\"remainFee\":12345"));
        assertTrue(AppDriver.fetch(WebFlow.lastUrl(a)).contains("Android.sendBalance("));

        // The page script calls sendBalance on load; the test calls it directly, as the script
        // would. The string is stored on the user row unchanged, not converted to yuan.
        js.sendBalance("12345");
        assertEquals("12345", WebFlow.user(WebFlow.PHONE).getRemainFee());
        a.findViewById(R.id.btn_recharge).performClick();
        assertEquals(RechargeFeeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myPackageTabsAndAllowance() {
        NewMainActivity main = WebFlow.loggedIn(WebFlow.PHONE);
        WebFlow.tile(main, "我的套餐").performClick();
        MyPackageWebActivity a = WebFlow.open(main, MyPackageWebActivity.class);
        JSInterface js = WebFlow.bridge(a);
        assertEquals(PAGE + "myMeal.html", WebFlow.lastUrl(a));
        assertEquals("1", js.getQryType());
        assertTrue(WebFlow.pageData("myMeal", js, "").contains("38元基础套餐"));
        // btn_3 switches qryType to "3", which returns the user's businesses without the base
        // package.
        a.findViewById(R.id.btn_3).performClick();
        assertEquals("3", js.getQryType());
        String biz = WebFlow.pageData("myMeal", js, "");
        assertTrue(biz, biz.contains("来电显示") && !biz.contains("38元基础套餐"));

        WebFlow.tile(main, "套餐余量").performClick();
        PackageInfoWebActivity p = WebFlow.open(main, PackageInfoWebActivity.class);
        assertEquals(PAGE + "mealReset.html", WebFlow.lastUrl(p));
        String allowance = WebFlow.pageData("mealReset", WebFlow.bridge(p), "");
        // The allowance data names the base package and includes "300" as one of its amounts.
        assertTrue(allowance, allowance.contains("\"planName\":\"38元基础套餐\"") && allowance.contains("\"300\""));
        WebFlow.bridge(p).sendMealName("38元基础套餐");
        AppDriver.settle(50);
        // sendMealName updates tv_packagename only after the looper runs, hence the settle before
        // the check.
        assertEquals("38元基础套餐", ((TextView) p.findViewById(R.id.tv_packagename)).getText().toString());
    }

    @Test
    public void orderABusinessFromTheList() {
        NewMainActivity main = WebFlow.loggedIn(WebFlow.PHONE);
        WebFlow.tile(main, "业务办理").performClick();
        PackageListWebActivity list = WebFlow.open(main, PackageListWebActivity.class);
        assertEquals(PAGE + "packageList.html", WebFlow.lastUrl(list));
        String offers = WebFlow.pageData("packageList", WebFlow.bridge(list), "");
        // The offer list leaves out "来电显示", which the user already has, as the qryType 3 query
        // above shows.
        assertTrue(offers, offers.contains("彩铃") && !offers.contains("来电显示"));

        String ring = "{\"id\":\"ring\",\"name\":\"彩铃\",\"kind\":\"business\"}";
        // toHandingHtml opens the handling screen, and getBusiness returns the same JSON text the
        // list passed in.
        WebFlow.bridge(list).toHandingHtml(ring);
        PackageHandleWebActivity handle = WebFlow.open(list, PackageHandleWebActivity.class);
        JSInterface js = WebFlow.bridge(handle);
        assertEquals(PAGE + "handBusiness.html", WebFlow.lastUrl(handle));
        assertEquals(ring, js.getBusiness());
        assertTrue(WebFlow.pageData("offer", js, "&id=ring").contains("月费：3.00 元"));

        // Ordering goes through the server, and a qryType 3 query of myMeal afterwards lists the
        // new business.
        assertTrue(WebFlow.post("order", "token=" + js.getToken() + "&id=ring").contains("\"code\":200"));
        assertTrue(AppDriver.fetch(PAGE + "c/page/myMeal?qryType=3&token=" + js.getToken()).contains("彩铃"));
        js.showMsg(200, "办理成功");
        assertEquals("办理成功", WebFlow.dialogText());
        WebFlow.pressOk();
        // A 200 message dialog finishes the handling screen once OK is pressed.
        assertTrue(handle.isFinishing());

        // goBack on the list's bridge finishes the list screen as well.
        WebFlow.bridge(list).goBack();
        AppDriver.settle(50);
        assertTrue(list.isFinishing());
    }

    @Test
    public void refusedOrderKeepsThePageOpen() {
        // Logs in as a seeded user with a negative balance, so ordering the ring is refused with
        // 302 and "余额不足".
        NewMainActivity main = WebFlow.loggedIn("13800138004"); // balance -5.00
        WebFlow.tile(main, "业务办理").performClick();
        PackageListWebActivity list = WebFlow.open(main, PackageListWebActivity.class);
        WebFlow.bridge(list).toHandingHtml("{\"id\":\"ring\"}");
        PackageHandleWebActivity handle = WebFlow.open(list, PackageHandleWebActivity.class);
        JSInterface js = WebFlow.bridge(handle);
        String answer = WebFlow.post("order", "token=" + js.getToken() + "&id=ring");
        assertTrue(answer, answer.contains("\"code\":302") && answer.contains("余额不足"));
        // Ordering "meeting", which this user already has, is refused as already handled.
        assertTrue(WebFlow.post("order", "token=" + js.getToken() + "&id=meeting").contains("您已办理该业务"));
        js.showMsg(302, "余额不足，请先充值");
        assertEquals("余额不足，请先充值", WebFlow.dialogText());
        WebFlow.pressOk();
        // Unlike 200, a 302 message leaves the handling screen open after OK.
        assertFalse(handle.isFinishing());
    }
}
