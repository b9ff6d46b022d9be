/*
 * Turns each incoming Firebase data message into a system notification: onMessageReceived pulls
 * the "body" and "url" data entries and hands them to sendNotification, which builds a
 * notification that reopens MainActivity with both values as extras.
 */
package com.priterel.cubebox.service.Push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.priterel.cubebox.Activity.MainActivity;
import com.priterel.cubebox.R;

public class CubeBoxPush extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Reads only the data payload; a missing key yields null, which then travels on as the
        // notification text or extra.
        sendNotification(remoteMessage.getData().get("body"),remoteMessage.getData().get("url"));
    }

    private void sendNotification(String messageBody,String url) {
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP lets an already visible MainActivity receive the tap instead of stacking a
        // second copy.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("body",messageBody);
        intent.putExtra("url",url);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so a tap carries the latest body and url.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "cubebox";
        String channelName = this.getString(R.string.app_name);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this,channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(channelName)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new message replace the previous notification rather than add
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
