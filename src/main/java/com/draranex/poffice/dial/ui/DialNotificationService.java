/*
 * Keeps an ongoing foreground notification with a call timer while the call control screen is in
 * use. Commands arrive as start intents that carry the control action and a cmd_key extra. Show
 * and update both post the notification, while remove takes it down and stops the service. The
 * notification object and its start time are created on the first post, so later updates keep the
 * same timer base. A receiver for the resume action lives from onCreate to onDestroy.
 */
package com.draranex.poffice.dial.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.draranex.pocketoffice.R;

public class DialNotificationService extends Service {
    private Notification notification;
    private long startTime;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding returns no interface; the service is driven by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("poffice_action_resume_dialcontrolactivity");
        // Must stay paired with unregisterReceiver in onDestroy.
        registerReceiver(controlReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(controlReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception is caught and logged, including the NullPointerException a null intent
        // causes at getAction, so a bad command does not crash the service.
        try {
            String action = intent.getAction();
            if ("poffice_action_notification_control".equals(action)) {
                String cmd = intent.getStringExtra("cmd_key");
                // time_key chooses whether the chronometer runs (true) or stays frozen (false); if
                // the extra is missing, it stays frozen.
                boolean isStart = intent.getBooleanExtra("time_key", false);
                Log.i("NotificationService", "[onStartCommand] action:" + action + ",cmd:" + cmd + ",isStart:" + isStart);
                if ("show_notification".equals(cmd)) {
                    showNotification(isStart);
                } else if ("update_notification".equals(cmd)) {
                    updateNotification(isStart);
                } else if ("remove_notification".equals(cmd)) {
                    removeNotification();
                }
            } else {
                Log.e("NotificationService", "illegality action:" + action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void showNotification(boolean isStart) {
        startForegroundNotification(isStart);
    }

    private void updateNotification(boolean isStart) {
        startForegroundNotification(isStart);
    }

    public void removeNotification() {
        // Passing true also removes the notification, and stopSelf then ends the service.
        this.stopForeground(true);
        startTime = 0;
        this.stopSelf();
    }

    public void startForegroundNotification(boolean isStart) {
        // Built only on the first call; later calls just refresh the chronometer and text on the
        // same RemoteViews.
        if (null == notification) {
            notification = new Notification();
            notification.icon = R.drawable.cc_dial_setting_ic;

            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            Intent notificationIntent = new Intent(this, DialControlActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra("ReloadUI", true);

            // Uses request code 0 and no flags; tapping the notification opens DialControlActivity
            // in a new task with ReloadUI set.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            notification.contentIntent = pendingIntent;

            RemoteViews rv = new RemoteViews(getPackageName(), R.layout.dial_notification_layout);
            rv.setImageViewResource(R.id.icon, R.drawable.cc_dial_setting_ic);
            notification.contentView = rv;
            // The timer base is in elapsed-realtime milliseconds and is fixed when the
            // notification is first built, so an update 90 s later still counts from that moment.
            startTime = SystemClock.elapsedRealtime();
        }

        long timeSpan = startTime;

        notification.contentView.setChronometer(R.id.text1, timeSpan, null, isStart);
        notification.contentView.setTextViewText(R.id.text2, "通话控制界面");

        // The fixed id 100 makes each call replace the shown notification rather than add another.
        startForeground(100, notification);
    }

    BroadcastReceiver controlReceiver = new ResumeDialControlReceiver(this);

}
