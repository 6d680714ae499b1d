// Stand-in for ShareSDK's one-key-share dialog (not served by any registry): records the settings it gets; show()
// displays nothing, as no share platform is reachable, and only remembers this share for tests, which may look at
// its settings with get() and press a custom logo with clickCustomerLogo().
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class OnekeyShare {
    private static OnekeyShare lastShown;
    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private final LinkedHashMap<String, View.OnClickListener> customerLogos = new LinkedHashMap<String, View.OnClickListener>();
    private Context context;

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setTheme(OnekeyShareTheme theme) {
        params.put("theme", theme);
    }

    public void setDialogMode() {
        params.put("dialogMode", true);
    }

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
        customerLogos.put(label, listener);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        params.put("callback", callback);
    }

    public void show(Context context, String platform) {
        this.context = context;
        params.put("platform", platform);
        synchronized (OnekeyShare.class) {
            lastShown = this;
        }
    }

    /** Test hook: the share last passed to show(), or null. */
    public static synchronized OnekeyShare getLastShown() {
        return lastShown;
    }

    /** Test hook: a recorded setting by its setter's name without "set" (e.g. "title", "theme", "callback"). */
    public Object get(String key) {
        return params.get(key);
    }

    /** Test hook: presses the custom logo with this label; false if there is none. */
    public boolean clickCustomerLogo(String label) {
        View.OnClickListener listener = customerLogos.get(label);
        if (listener == null) {
            return false;
        }
        listener.onClick(new View(context));
        return true;
    }
}
