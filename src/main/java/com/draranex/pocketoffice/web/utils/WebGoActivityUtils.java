/*
 * Turns navigation requests from a web page into native screens. goActivity parses the JSON into a
 * GoActivityDomain and branches on its type string. Each supported type first calls isLogin, which
 * opens the login screen and returns false when no user id is stored. The target screen therefore
 * opens only once a user is registered. isSameOrigin decides whether a link stays in the page's
 * view, and openInBrowser hands any other link to an external viewer.
 */
package com.draranex.pocketoffice.web.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.dial.domain.RechargeActionDomain;
import com.draranex.pocketoffice.dial.ui.DialControlActivity;
import com.draranex.pocketoffice.dial.ui.DialMeetingSelectFragmentActivity;
import com.draranex.pocketoffice.dial.ui.InterDialConfSelectActivity;
import com.draranex.pocketoffice.domain.GoActivityDomain;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;
import com.draranex.pocketoffice.ui.ChangePasswordActivity;
import com.draranex.pocketoffice.ui.FillRechargeNumberActivity;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.ui.RechargePayActivity;
import com.draranex.pocketoffice.ui.ResetInitPasswdActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class WebGoActivityUtils {
    /**
     * True when url has the page's scheme, host and port, so it may load in the view that holds the
     * script bridge. Either being null gives false.
     */
    public static boolean isSameOrigin(String pageUrl, String url) {
        if (pageUrl == null || url == null) {
            return false;
        }
        Uri base = Uri.parse(pageUrl);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /** Hands url to the browser, for a link that isSameOrigin keeps out of the page's view. */
    public static void openInBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goActivity(Activity context, String json) {
        Gson gson = new Gson();
        GoActivityDomain activityDomain = null;
        try {
            // On a parse failure the warning is logged and activityDomain stays null. Gson also
            // returns null for null input, and in both cases nothing is started.
            activityDomain = gson.fromJson(json,GoActivityDomain.class);
        }catch (JsonParseException e ){
            Log.w(WebGoActivityUtils.class.getSimpleName(), "无法解析跳转数据", e);
        }
        if (activityDomain != null) {
            String type = activityDomain.getType();
            if (TextUtils.equals(type, "1")) {
                // When isLogin returns false it has already started LoginActivity, so returning
                // here just drops the request.
                if (!isLogin(context))
                    return;

                // A non-empty PofficeApp.currentProcessName reopens DialControlActivity in a new
                // task with ReloadUI. An empty one opens DialMeetingSelectFragmentActivity
                // instead.
                if (!TextUtils.isEmpty(PofficeApp.currentProcessName)) {
                    Intent intent = new Intent(context, DialControlActivity.class);
                    intent.putExtra("ReloadUI", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, DialMeetingSelectFragmentActivity.class);
                    intent.putExtra("fromActivity", "seachContactActivity");
                    context.startActivity(intent);
                }

            } else if (TextUtils.equals(type, "2")) {
                if (!isLogin(context))
                    return;

                context.startActivity(new Intent(context, InterDialConfSelectActivity.class));
            } else if (TextUtils.equals(type, "3")) {        //充值
                if (!isLogin(context))
                    return;

                String userId = activityDomain.getUserId();
                // Amount, user id and payment mode are taken from the JSON as given. The user id
                // here is not the one held by RegistrationStore.
                context.startActivity(RechargePayActivity.newIntent(context, activityDomain.getPaymentAmount(), userId, activityDomain.getPaymentMode()));

            } else if (TextUtils.equals(type, "4")) {         //为远特卡充值
                if (!isLogin(context))
                    return;

                StatisticsReporter.getInstance(context).reportAction("12070000");
                // The action is reported before the screen opens. The recharge action and the
                // trailing argument are fixed values, not taken from the JSON.
                context.startActivity(FillRechargeNumberActivity.createIntent(context, new RechargeActionDomain("0", "远特卡充值", 1, 0, String.valueOf(8), 1), 8));

            } else if (TextUtils.equals(type, "6")) {            //修改密码
                if (!isLogin(context))
                    return;

                // This is the only branch that asks for a result, with request code 1. The result
                // comes back to the calling Activity's onActivityResult.
                context.startActivityForResult(new Intent(context, ChangePasswordActivity.class), 1);
            } else if (TextUtils.equals(type, "7")) {           //重置初始密码
                if (!isLogin(context))
                    return;

                context.startActivity(ResetInitPasswdActivity.newIntent(context, true, WebGoActivityUtils.class.getSimpleName()));
            } else {
                // Any other type, including "5" and null, is only logged.
                Log.d(context.getClass().getSimpleName(), "暂不支持的跳转界面");
            }
        }
    }

    /**
     * 判断是否已经登录
     */
    public static boolean isLogin(Context context) {
        RegistrationInfo loginInfo = RegistrationStore.loadRegistration(context);

        // An empty user id counts as not logged in, the same as no registration.
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getUserId())) {
            StatisticsReporter.getInstance(context).reportAction("11010000");
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the login screen start even when the Context passed in
            // is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            return false;
        }

        return true;
    }
}
