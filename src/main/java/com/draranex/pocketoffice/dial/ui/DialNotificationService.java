/*
 * Keeps a foreground notification with a chronometer that can be started or paused, driven by
 * start intents with the action poffice_action_notification_control and a cmd_key of
 * show_notification, update_notification or remove_notification. Tapping the notification, or the
 * broadcast poffice_action_resume_dialcontrolactivity, opens DialControlActivity with ReloadUI
 * set.
 */
package com.draranex.pocketoffice.dial.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.draranex.pocketoffice.R;

public class DialNotificationService extends Service {
    private Notification notification = null;
    /**
     * Chronometer base in elapsedRealtime milliseconds; 0 until the notification is first built.
     */
    private long startTime = 0;

    /**
     * Show and update take the same path, so the commands differ only in name.
     */
    private void showNotification(boolean isStart) {
        startForegroundNotification(isStart);
    }

    private void updateNotification(boolean isStart) {
        startForegroundNotification(isStart);
    }

    /**
     * Removes the notification, clears the base time and ends the service.
     */
    public void removeNotification() {
        stopForeground(true);
        startTime = 0;
        stopSelf();
    }

    public void startForegroundNotification(boolean isStart) {
        // The notification and its RemoteViews are built once and reused, so startTime keeps its
        // first value and the timer counts from the first show rather than restarting on each
        // update.
        if (notification == null) {
            notification = new Notification();
            notification.icon = R.drawable.cc_dial_setting_ic;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            Intent intent = new Intent(this, DialControlActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ReloadUI", true);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            notification.contentIntent = contentIntent;
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.dial_notification_layout);
            views.setImageViewResource(R.id.icon, R.drawable.cc_dial_setting_ic);
            notification.contentView = views;
            startTime = SystemClock.elapsedRealtime();
        }
        // isStart decides whether the chronometer ticks or stands still; reposting with the same
        // id 100 replaces the shown notification.
        notification.contentView.setChronometer(R.id.text1, startTime, null, isStart);
        notification.contentView.setTextViewText(R.id.text2, "通话控制界面");
        startForeground(100, notification);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("poffice_action_resume_dialcontrolactivity");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // service.
        registerReceiver(resumeReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resumeReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent throws here and ends in the catch block, so nothing is shown.
            String action = intent.getAction();

            if ("poffice_action_notification_control".equals(action)) {
                String cmd = intent.getStringExtra("cmd_key");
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

    BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("poffice_action_resume_dialcontrolactivity".equals(action)) {
                System.out.println("----ACTION_RESUME_DIALCONTROLACTIVITY----");
                try {
                    // Waits one second on the main thread, where the receiver runs, before
                    // launching the activity.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(DialNotificationService.this, DialControlActivity.class);
                i.putExtra("ReloadUI", true);
                // NEW_TASK is needed to start an activity from a service context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    };
}
