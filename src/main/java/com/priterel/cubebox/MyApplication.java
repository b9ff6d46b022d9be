/*
 * Counts the app's activities between onStart and onStop to tell whether the app is in the
 * background, and manages one repeating wakeup alarm that broadcasts ACTION_ALARM to
 * MyBroadcastReceiver. setAlarm and cancelAlarm both build their PendingIntent through
 * getAlarmIntent, so cancelAlarm removes the alarm that setAlarm placed. The counter only tracks
 * activities once onCreate has registered the lifecycle callbacks.
 */
package com.priterel.cubebox;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.priterel.cubebox.service.MyBroadcastReceiver;

public class MyApplication extends Application {

    // repeat period of the background trip upload alarm
    private static final long ALARM_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    // number of activities between onStart and onStop
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * True while none of the app's activities is visible.
     */
    public boolean isBackground() {
        // The count is zero before the first onStart, so the app counts as background until an
        // activity starts.
        return startedActivities <= 0;
    }

    /**
     * Sets (or replaces) the repeating alarm that makes MyBroadcastReceiver start the background
     * upload.
     */
    public void setAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first broadcast comes one interval after the call, e.g. fifteen minutes, and then
        // every fifteen minutes; the wakeup type wakes a sleeping device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + ALARM_INTERVAL, ALARM_INTERVAL, getAlarmIntent());
    }

    public void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent());
    }

    private PendingIntent getAlarmIntent() {
        Intent intent = new Intent(this, MyBroadcastReceiver.class);
        intent.setAction(MyBroadcastReceiver.ACTION_ALARM);
        // Request code 0, the same component and the same action give the same PendingIntent on
        // each call, which is what lets cancel match the alarm that setRepeating placed.
        return PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
