/*
 * Sets up shared static state on startup: the application context, cached device info, package
 * info and a DataManager connection. The heavy setup runs only when the current process name
 * equals the app package name, so other processes of the app skip it. The crash handler is
 * installed in every process. Static getters expose the context and device info, and connect swaps
 * the connection to a DataManager for a given user. getDeviceInfo and connect read appContext,
 * which onCreate assigns first.
 */
package com.draranex.pocketoffice.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.domain.DeviceInfo;
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.NetworkUtils;
import com.draranex.pocketoffice.tools.ScreenMetrics;

import java.util.List;

public class PofficeApp extends Application {
    public static String currentProcessName = "";
    private static Context appContext;
    public static PackageInfo packageInfo = null;
    private static DataManager connection;
    private static DeviceInfo deviceInfo;

    /**
     * Builds DeviceInfo once from the build model, the OS release, the app version code and the
     * network type, with osType fixed at 2. Later calls reuse the same object but refresh net,
     * since the network can change between calls.
     */
    public static DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
            deviceInfo.phoneType = android.os.Build.MODEL;
            deviceInfo.osversion = Build.VERSION.RELEASE;
            deviceInfo.appVersion = NetworkUtils.getAppVersionCode(appContext);
            deviceInfo.net = NetworkUtils.getNetworkType(appContext);
            deviceInfo.osType = 2;
            System.out.println("Device info : " + deviceInfo.toString());
        } else {
            deviceInfo.net = NetworkUtils.getNetworkType(appContext);
        }
        return deviceInfo;
    }

    /**
     * Scans the running app processes for the given pid and returns its name. Returns null if the
     * list is null, if no entry matches, or if the lookup throws.
     */
    public static String getProcessName(Context cxt, int pid) {
        try {
            ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the shared connection with the DataManager obtained for this user name; appContext
     * must already be set by onCreate.
     */
    public static void connect(String userName) {
        connection = DataManager.getInstance(appContext, userName);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Gets the default DataManager and commits its server records; onCreate calls this after
     * initServices.
     */
    private void initConnection() {
        connection = DataManager.getInstance(appContext);
        connection.commitServerRecords();
    }

    /**
     * Resets server state on the DataManager, then builds the cached device info, then loads
     * package info.
     */
    private void initServices() {
        DataManager manager = DataManager.getInstance(this);
        manager.resetServerState();
        getDeviceInfo();
        loadPackageInfo();
    }

    /**
     * If the lookup fails, packageInfo stays null, so readers must handle null.
     */
    private void loadPackageInfo() {
        try {
            packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // getProcessName may return null, and equals treats that as no match, so the setup block
        // is skipped.
        if ("com.draranex.pocketoffice".equals(getProcessName(appContext, android.os.Process.myPid()))) {
            initServices();
            initConnection();
            ScreenMetrics.init(this);
            ContactCallLogManager.getInstance(appContext);
        }
        // Installed after the optional setup, so an exception thrown inside that setup is not
        // handled by it.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

    }

}
