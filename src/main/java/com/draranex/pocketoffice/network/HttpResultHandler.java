/*
 * Turns an HttpBase result into one of two outcomes: the result itself, or an app-wide broadcast
 * on the alarm action followed by null. A caller therefore continues only when it gets a non-null
 * value back. handleResult covers a missing result, the negative codes -1 to -3 and -6 to -9, and
 * the server codes 671, 674, 906 and 2000. handleLoginResult covers only those four server codes
 * and returns null without a broadcast for a missing result. Every broadcast is sent through
 * PofficeApp's application context, and a receiver tells the cases apart by the int "type" extra.
 */
package com.draranex.pocketoffice.network;

import android.content.Intent;

import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.domain.http.HttpBase;

/**
 * Turns an HTTP result into either the result itself or a broadcast on the
 * "com.draranex.pocketoffice.broadcast.alarm" action. Each broadcast carries an int "type" and a user
 * message, and the caller then gets null.
 */
public class HttpResultHandler {
    /**
     * Returns result unchanged only when it is non-null and its code matches no case. Any matched
     * case sends exactly one broadcast and returns null, so null tells the caller to stop rather
     * than that nothing happened. For example, code -1 yields type 515 with a retry message and
     * null, while code 200, or an unlisted code such as -4 or -5, falls through to return result.
     */
    public static <T extends HttpBase> T handleResult(T result){
        // A null result is handled like a failed request, with type 515 and a generic retry
        // message, since there is no code to inspect.
        if(result==null) {
            Intent intent = new Intent();
            intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
            intent.putExtra("type", 515);
            intent.putExtra("msg", "请求失败，请稍后再试！");
            PofficeApp.getAppContext().sendBroadcast(intent);
            return null;
        }
        // All negative codes map to type 515 and differ only in message text; -2 and -6 through -9
        // share the same message.
        switch (result.code){
            case -1:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 515);
                intent.putExtra("msg", "请求超时，请稍后再试！");
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
            case -2:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 515);
                intent.putExtra("msg", "请求出错，请稍后再试！");
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
            case -3:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 515);
                intent.putExtra("msg", "服务器请求超时，请稍后再试！");
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
            // Codes 671 and 674 both use type 513 with a message asking the user to log in again;
            // only the wording differs.
            case 671:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 513);
                intent.putExtra("msg", "您的帐号在别处登录，请重新登录！");
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
            case 674:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 513);
                intent.putExtra("msg", "登录信息已失效，请重新登录！");
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
            // Code 2000 is the only case with no "msg" extra: it sends result.packageInfo under
            // "model" with type 514, so its receiver must read that extra instead.
            case 2000:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 514);
                intent.putExtra("model", result.packageInfo);
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }

            // Code 906 uses type 520, with a message asking the user to reset an initial password.
            case 906:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 520);
                intent.putExtra("msg", "您正使用初始密码进行操作，请重置密码！");
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
            case -6: {
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 515);
                intent.putExtra("msg", "请求出错，请稍后再试！");
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
            case -7:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 515);
                intent.putExtra("msg", "请求出错，请稍后再试！");
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
            case -8:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 515);
                intent.putExtra("msg", "请求出错，请稍后再试！");
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
            case -9:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 515);
                intent.putExtra("msg", "请求出错，请稍后再试！");
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
        }
        // Any code not listed above, success codes included, reaches this point and is handed back
        // to the caller untouched.
        return result;
    }

    /**
     * Uses the same mapping as handleResult, restricted to 671, 674, 2000 and 906. Negative codes
     * are not handled here, so a result with code -1 comes back to the caller unchanged and must
     * be checked there.
     */
    public static <T extends HttpBase> T handleLoginResult(T result){
        // Unlike handleResult, a null result produces no broadcast, so the caller alone must
        // report the failure.
        if(result==null) return null;
        switch (result.code){
            case 671:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 513);
                intent.putExtra("msg", "您的帐号在别处登录，请重新登录！");
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
            case 674:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 513);
                intent.putExtra("msg", "登录信息已失效，请重新登录！");
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
            case 2000:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 514);
                intent.putExtra("model", result.packageInfo);
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
            case 906:{
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type", 520);
                intent.putExtra("msg", "您正使用初始密码进行操作，请重置密码！");
                PofficeApp.getAppContext().sendBroadcast(intent);
                return null;
            }
        }
        return result;
    }
}
