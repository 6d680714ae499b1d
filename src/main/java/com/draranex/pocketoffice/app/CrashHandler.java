/*
 * Installs one process-wide handler for uncaught exceptions that logs the throwable to logcat and
 * through LogHelper, then ends the process. init must run before a crash, both to register the
 * handler and so that context is set when LogHelper is called.
 */
package com.draranex.pocketoffice.app;

import android.content.Context;
import android.util.Log;

import com.draranex.pocketoffice.tools.LogHelper;
import com.draranex.pocketoffice.tools.upload.LogFileStore;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance ;
    private Context context;
    private LogFileStore exceptionLogger;

    private CrashHandler() {

    }

    /**
     * Creates the shared instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler() ;
        }
        return instance ;
    }

    public void init(Context context) {
        this.context = context;
        exceptionLogger = new LogFileStore(context);


        // Replacing the default handler means any handler that was the default before is no longer
        // called.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("EIM - AndroidRuntime", "FATAL EXCEPTION: " + Thread.currentThread().getName(), ex);

        LogHelper.getInstance(context).logCrash("AndroidRuntime", ""+ ex.getClass(), ex);

        // Kills the process right after logging so the app does not keep running after the
        // failure; System.exit with status 10 follows as a second stop.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
