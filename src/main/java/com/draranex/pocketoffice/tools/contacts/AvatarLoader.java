/*
 * Keeps one process-wide source of contact avatars that returns a bitmap stored under a contact
 * id, or a portrait decoded from a drawable resource when that id has none. getInstance builds the
 * single object on its first call and keeps the context from that call. The constructor decodes
 * the portraits and then calls resetCache, which replaces the readiness map and calls
 * DataManager.getInstance with the same context.
 */
package com.draranex.pocketoffice.tools.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.storage.DataManager;

import java.util.HashMap;

public class AvatarLoader {
    private static AvatarLoader instance;
    private Context context;
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    private HashMap<String, Boolean> cacheReady = null;

    private Bitmap defaultPortrait;
    private Bitmap fallbackPortrait;
    private Bitmap currentBitmap;

    private AvatarLoader(Context context) {
        this.context = context;
        defaultPortrait = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.centre_ic_unknown_portrait);

        // 暂时与 defaultPortrait 使用同一张图
        fallbackPortrait = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.centre_ic_unknown_portrait);

        resetCache();
    }

    public static synchronized AvatarLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AvatarLoader(context);
        }
        return instance;
    }

    /**
     * An id with no entry yields defaultPortrait, and so does null, because HashMap accepts a null
     * key. The returned bitmap is also left in currentBitmap, which every call overwrites.
     */
    public Bitmap getAvatar(String id) {
        // 根据联系人ID从缓存中取头像，没有则使用默认头像
        currentBitmap = defaultPortrait;
        Bitmap bitmap = bitmapCache.get(id);
        if (bitmap != null) {
            currentBitmap = bitmap;
        }
        return currentBitmap;
    }

    public synchronized void resetCache() {
        cacheReady = new HashMap<>();
        DataManager.getInstance(context);
    }

}
