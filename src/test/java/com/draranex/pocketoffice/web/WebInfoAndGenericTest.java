/*
 * Tests three kinds of screen: the my-info page, the generic page that shows tariffs, and the
 * coming-soon screens. The first two are reached through MoreActivity after login, and their
 * bridge calls, stored values and page data are checked against the seeded stub server. The
 * coming-soon screens are built directly from an intent, and each must show the title and picture
 * the intent names.
 */
package com.draranex.pocketoffice.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;


import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.ui.MoreActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.web.js.JSInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: my info page, the generic page (tariffs), the coming-soon screens. */
@RunWith(RobolectricTestRunner.class)
public class WebInfoAndGenericTest {
    @Rule
    public final TestRule seeded = AppDriver.seededServer();

    @Test
    public void myInfoPageStoresTheStarLevel() {
        NewMainActivity main = WebFlow.loggedIn(WebFlow.PHONE);
        WebFlow.tile(main, "我的").performClick();
        MoreActivity more = WebFlow.open(main, MoreActivity.class);
        more.findViewById(R.id.rl_my_info).performClick();
        MyInfoWebActivity a = WebFlow.open(more, MyInfoWebActivity.class);
        assertEquals("http://server.example:8080/eas/myInfo.html", WebFlow.lastUrl(a));
        JSInterface js = WebFlow.bridge(a);
        String info = WebFlow.pageData("myInfo", js, "");
        // The info data carries the star level as "1", and the page script passes r.starLevel back
        // through upDateStarLevel.
        assertTrue(info, info.contains("姓名：张三") && info.contains("品牌：示例品牌") && info.contains("\"starLevel\":\"1\""));
        assertTrue(AppDriver.fetch(WebFlow.lastUrl(a)).contains("Android.upDateStarLevel(r.starLevel)"));
        // Calling it with "3" overwrites the stored star level on the local user row once the
        // looper runs.
        js.upDateStarLevel("3");
        AppDriver.settle(50);
        assertEquals("3", WebFlow.user(WebFlow.PHONE).getStarLevel());
        assertEquals("0755", js.getCityCode());
    }

    @Test
    public void tariffPageFromMore() {
        NewMainActivity main = WebFlow.loggedIn(WebFlow.PHONE);
        WebFlow.tile(main, "我的").performClick();
        MoreActivity more = WebFlow.open(main, MoreActivity.class);
        more.findViewById(R.id.rl_zifei).performClick();
        CommonWebActivity a = WebFlow.open(more, CommonWebActivity.class);
        String url = WebFlow.lastUrl(a);
        // The page URL ends in a time query of digits, so each opening asks for a fresh copy.
        assertTrue(url, url.matches("http://server\\.example:8080/eas/meetingBill\\.html\\?time=\\d+"));
        assertEquals("资费信息", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // Once the page finishes loading, the client calls the script's action function with the
        // bridge's token.
        shadowOf(WebFlow.webView(a)).getWebViewClient().onPageFinished(WebFlow.webView(a), url);
        JSInterface js = WebFlow.bridge(a);
        assertEquals("javascript:action(" + js.getToken() + ")", WebFlow.lastUrl(a));
        assertTrue(AppDriver.fetch(url).contains("function action(t)"));
        String tariff = WebFlow.pageData("meetingBill", js, "&type=1");
        // With type 1 the tariff data marks the business as already taken, "（您已办理）", for this
        // logged-in user.
        assertTrue(tariff, tariff.contains("每方每分钟 0.20 元") && tariff.contains("（您已办理）") && tariff.contains("\"type\":\"1\""));
    }

    @Test
    public void comingSoonScreensShowTheirPicture() {
        Class<?>[] screens = {CommingSoonWebActivity.class, ChangePasswordWebActivity.class, ResetPassWordWebActivity.class};
        for (Class<?> c : screens) {
            // Every one of these screens takes the same extras: "url" holds a drawable resource
            // id, not an address, and "titleContent" holds the title.
            Intent i = new Intent(AppDriver.app(), c)
                    .putExtra("url", R.drawable.more_ic_change_password).putExtra("titleContent", "修改密码");
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) c, i).setup().get();
            assertEquals("修改密码", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
            ImageView picture = a.findViewById(R.id.iv_content);
            // The picture must come from exactly that resource id.
            assertEquals(R.drawable.more_ic_change_password, shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }
}
