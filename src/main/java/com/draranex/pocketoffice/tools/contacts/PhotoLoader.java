/*
 * Loads contact photos into ImageViews keyed by phone number, showing a placeholder at once and
 * filling in a circular avatar after a background thread finds it. loadPhoto first tries the
 * shared BitmapCache; on a miss the view is parked in pendingViews and a request is posted to this
 * loader's handler, which lazily starts PhotoLoaderThread. That thread claims every uncached
 * number, queries the contact photo, caches the result, then posts back so showLoadedPhotos can
 * retry the parked views on the handler's thread. Cache entries move through value 0 (wanted), 1
 * (claimed by the loader) and 2 (done, with or without a bitmap).
 */
package com.draranex.pocketoffice.tools.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.tools.ScreenMetrics;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoLoader implements Handler.Callback {
    private static PhotoLoader instance;
    private static Context appContext;
    private int placeholderRes;
    /**
     * Maps each waiting view to the number it should show; keyed by view, so a recycled view
     * rebound to another number keeps only the latest one.
     */
    private final ConcurrentHashMap<ImageView, String> pendingViews = new ConcurrentHashMap();
    /**
     * Built without a Looper argument, so it delivers on the looper of the thread that first calls
     * getInstance; both message types are handled there.
     */
    private final Handler handler = new Handler(this);
    private PhotoLoaderThread loaderThread;
    /**
     * Set while a MESSAGE_REQUEST_LOADING is queued, so repeated requests before it is handled
     * collapse into one message.
     */
    private boolean loadingRequested;
    private boolean paused;
    private static final int MESSAGE_REQUEST_LOADING = 1;
    private static final int MESSAGE_PHOTOS_LOADED = 2;

    private PhotoLoader(Context context, int placeholderResId) {
        this.placeholderRes = placeholderResId;
        appContext = context.getApplicationContext();
    }

    /**
     * Creates the singleton on first call with the default portrait placeholder; every call
     * refreshes appContext, which the loader thread later uses for contact queries.
     */
    public static synchronized PhotoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoLoader(context, R.drawable.centre_ic_unknown_portrait);
        }
        appContext = context.getApplicationContext();
        return instance;
    }

    /**
     * Runs on the loader thread. Marks the entry done (value 2) even when bitmap is null, so a
     * number with no photo is not queried again and shows the placeholder; the avatar sits behind
     * a SoftReference so memory pressure can reclaim it.
     */
    private void cacheBitmap(String jid, Bitmap bitmap) {
        if (this.paused) {
            Log.d("PhotoLoader", "photo cache mPaused @cacheBitmap ");
        } else {
            CacheEntry entry = new CacheEntry();
            entry.value = 2;
            if (bitmap != null) {
                Bitmap scaled = ContactUtils.makeCircleAvatar(bitmap, null);
                entry.bitmap = new SoftReference(scaled);
            }
            BitmapCache.put(jid, entry);
        }
    }

    /**
     * Refills list with numbers whose entry is in state 0 and moves them to 1 in the same pass, so
     * a number shared by two views is listed once and a later pass does not claim it again.
     */
    private void collectPendingPhones(java.util.ArrayList<String> list) {
        list.clear();
        for (String phone : this.pendingViews.values()) {
            CacheEntry entry = BitmapCache.get(phone);
            Log.d("PhotoLoader", "Gender phone: " + phone);
            if (entry != null && entry.value == 0) {
                Log.d("PhotoLoader", "Gender add phone: " + phone);
                entry.value = 1;
                list.add(phone);
            }
        }
    }

    private void requestLoading() {
        if (!this.loadingRequested) {
            this.loadingRequested = true;
            this.handler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
        } else {
            Log.d("PhotoLoader", "photo cache mLoadingRequested");
        }
    }

    /**
     * Returns true only when the entry is done: either the cached bitmap is shown or, for a number
     * with no photo, the placeholder. Otherwise it shows the placeholder, creates the entry if
     * absent and resets it to 0 so the next loader pass picks it up; a bitmap reclaimed from the
     * SoftReference therefore triggers a reload.
     */
    private boolean showCachedPhoto(ImageView imageView, String phone) {
        Log.d("PhotoLoader", "jid:" + phone);
        CacheEntry entry = BitmapCache.get(phone);
        if (entry == null) {
            entry = new CacheEntry();
            BitmapCache.put(phone, entry);
        } else if (entry.value == 2) {
            if (entry.bitmap == null) {
                Log.d("PhotoLoader", "photo cache bitmapRef null ");
                imageView.setImageResource(this.placeholderRes);
                return true;
            }
            Bitmap bitmap = entry.bitmap.get();
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
            Log.d("PhotoLoader", "photo cache bitmap null ");
            entry.bitmap = null;
        }
        imageView.setImageResource(this.placeholderRes);
        entry.value = 0;
        return false;
    }

    /**
     * Retries every parked view against the cache, removing shown ones through the iterator during
     * the walk. Views still waiting, such as a number added after the loader collected its list,
     * trigger another request.
     */
    private void showLoadedPhotos() {
        Iterator<ImageView> iterator = ((AbstractMap<ImageView, String>) this.pendingViews).keySet().iterator();
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            String phone = this.pendingViews.get(view);
            if (phone != null && showCachedPhoto(view, phone)) {
                iterator.remove();
            }
        }
        if (!this.pendingViews.isEmpty()) {
            requestLoading();
        }
    }

    /**
     * A hit shows the photo and unparks the view so a stale pending number cannot overwrite it
     * later; a miss parks the view and asks for loading unless paused.
     */
    public void loadPhoto(ImageView imageView, String phone) {
        if (showCachedPhoto(imageView, phone)) {
            this.pendingViews.remove(imageView);
            return;
        }
        this.pendingViews.put(imageView, phone);
        if (!this.paused) {
            requestLoading();
        } else {
            Log.d("PhotoLoader", "photo cache mPaused @loadPhoto ");
        }
    }

    /**
     * MESSAGE_REQUEST_LOADING clears the coalescing flag, starts the loader thread on first use
     * and hands it a load request; MESSAGE_PHOTOS_LOADED comes back from that thread after each
     * finished pass.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MESSAGE_REQUEST_LOADING: {
                this.loadingRequested = false;
                if (!this.paused) {
                    if (this.loaderThread == null) {
                        this.loaderThread = new PhotoLoaderThread(appContext.getContentResolver());
                        this.loaderThread.start();
                    }
                    this.loaderThread.requestLoad();
                } else {
                    Log.d("PhotoLoader", "photo cache mPaused @MESSAGE_REQUEST_LOADING ");
                }
                return true;
            }
            case MESSAGE_PHOTOS_LOADED: {
                if (!this.paused) {
                    showLoadedPhotos();
                } else {
                    Log.d("PhotoLoader", "photo cache mPaused @MESSAGE_PHOTOS_LOADED ");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Background HandlerThread doing the contact lookups; each message it receives runs one full
     * pass over the numbers waiting at that moment.
     */
    private class PhotoLoaderThread extends HandlerThread implements Handler.Callback {
        private final java.util.ArrayList<String> phones = new java.util.ArrayList();
        private Handler handler;

        public PhotoLoaderThread(ContentResolver contentResolver) {
            super("PhotoLoader");
        }

        /**
         * For each claimed number, looks up the contact id and, when positive, the contact photo,
         * scales it to a square of ScreenMetrics.dialItemWidth and caches it; a lookup that finds
         * nothing still caches null so the entry becomes done.
         */
        private void loadPhotos() {
            collectPendingPhones(this.phones);
            int count = this.phones.size();
            if (count != 0) {
                Log.d("PhotoLoader", "count:" + count);
                for (int i = 0; i < count; i++) {
                    String phone = this.phones.get(i);
                    Log.d("PhotoLoader", "Gender Staff no: " + phone);
                    Bitmap photo = null;
                    if (phone != null) {
                        long contactId = ContactUtils.getContactIdByPhone(PhotoLoader.appContext, phone);
                        if (contactId > 0L) {
                            photo = ContactUtils.getContactPhoto(PhotoLoader.appContext, contactId);
                        }
                    }
                    if (photo != null) {
                        photo = Bitmap.createScaledBitmap(photo, ScreenMetrics.dialItemWidth, ScreenMetrics.dialItemWidth, true);
                    }
                    cacheBitmap(phone, photo);
                }
            }
        }

        /**
         * getLooper waits until the thread's looper exists, so this must follow start(), as the
         * outer handleMessage ensures; the handler is created once and reused.
         */
        public void requestLoad() {
            if (this.handler == null) {
                this.handler = new Handler(getLooper(), this);
            }
            this.handler.sendEmptyMessage(0);
        }

        /**
         * Notifies the outer handler after every pass, even an empty one, so parked views get
         * re-checked.
         */
        @Override
        public boolean handleMessage(Message message) {
            loadPhotos();
            PhotoLoader.this.handler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
            return true;
        }
    }

}
