/*
 * Holds screen measurements and dial-pad sizes in static fields, filled by init, which also
 * creates a shared fixed thread pool. init takes the shorter screen side in pixels and picks the
 * first tier whose threshold it reaches. Each tier sets a density level and four fixed pixel sizes
 * for dial items, text and icons. init must run before these fields are read or dpToPx is called,
 * since density is zero until then.
 */
package com.draranex.pocketoffice.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScreenMetrics {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int dialItemWidth;
    public static int dialItemHeight;
    public static int dialTextSize;
    public static int dialIconSize;
    public static int densityLevel;
    /**
     * The only values init assigns to densityLevel; a higher value means a larger tier.
     */
    public static int densityLevelLow = 0;
    public static int densityLevelMedium = 1;
    public static int densityLevelHigh = 2;
    public static int densityLevelXHigh = 3;

    /**
     * Null until init runs; each call to init creates a new seven-thread pool and stores it here.
     */
    public static ExecutorService executor = null;
    private static int threadPoolSize = 7;

    /**
     * Adding 0.5 before truncation rounds positive results to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5, so 28 px.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public static void init(Context context) {
        executor = Executors.newFixedThreadPool(threadPoolSize);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        // Using the shorter side keeps the tier the same in portrait and landscape; for example,
        // 1080 by 2340 gives 1080 and selects the second tier.
        int standardSize;
        if (screenWidth < screenHeight) {
            standardSize = screenWidth;
        } else
            standardSize = screenHeight;
        Log.d("AppInitUtility", "screen standardSize is " + standardSize);
        // Thresholds are checked from the largest down, so each branch covers values from its
        // bound up to the next higher bound; every tier from 480 upward sets densityLevelXHigh.
        if (standardSize >= 1160) {
            densityLevel = densityLevelXHigh;
            dialItemWidth = 140;
            dialItemHeight = 188;
            dialTextSize = 116;
            dialIconSize = 172;
        } else if (standardSize >= 1080) {
            densityLevel = densityLevelXHigh;
            dialItemWidth = 132;
            dialItemHeight = 170;
            dialTextSize = 106;
            dialIconSize = 168;
        } else if (standardSize >= 960) {
            densityLevel = densityLevelXHigh;
            dialItemWidth = 124;
            dialItemHeight = 152;
            dialTextSize = 96;
            dialIconSize = 154;
        } else if (standardSize >= 880) {
            densityLevel = densityLevelXHigh;
            dialItemWidth = 116;
            dialItemHeight = 134;
            dialTextSize = 86;
            dialIconSize = 140;
        } else if (standardSize >= 800) {
            densityLevel = densityLevelXHigh;
            dialItemWidth = 108;
            dialItemHeight = 116;
            dialTextSize = 76;
            dialIconSize = 126;
        } else if (standardSize >= 720) {
            densityLevel = densityLevelXHigh;
            dialItemWidth = 100;
            dialItemHeight = 108;
            dialTextSize = 66;
            dialIconSize = 112;
        } else if (standardSize >= 640) {
            densityLevel = densityLevelXHigh;
            dialItemWidth = 92;
            dialItemHeight = 100;
            dialTextSize = 56;
            dialIconSize = 98;
        } else if (standardSize >= 560) {
            densityLevel = densityLevelXHigh;
            dialItemWidth = 84;
            dialItemHeight = 92;
            dialTextSize = 48;
            dialIconSize = 84;
        } else if (standardSize >= 480) {
            densityLevel = densityLevelXHigh;
            dialItemWidth = 72;
            dialItemHeight = 84;
            dialTextSize = 40;
            dialIconSize = 70;
        } else if (standardSize >= 400) {
            densityLevel = densityLevelHigh;
            dialItemWidth = 60;
            dialItemHeight = 76;
            dialTextSize = 32;
            dialIconSize = 56;
        } else if (standardSize >= 320) {
            densityLevel = densityLevelMedium;
            dialItemWidth = 48;
            dialItemHeight = 58;
            dialTextSize = 24;
            dialIconSize = 42;
        } else {
            densityLevel = densityLevelLow;
            dialItemWidth = 36;
            dialItemHeight = 40;
            dialTextSize = 18;
            dialIconSize = 28;
        }
    }
}
