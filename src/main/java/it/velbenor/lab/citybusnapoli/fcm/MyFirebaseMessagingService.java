/*
 * Turns each incoming push message that carries a notification payload into a local notification
 * whose tap opens MainActivity with the message's data pairs as extras. The title and body come
 * from the notification part. The data map is copied into an intent, wrapped in a pending intent
 * and attached to a builder that posts on the channel named by R.string.notification_channel_id,
 * which is created first on API 26 and up.
 */
package it.velbenor.lab.citybusnapoli.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with only a data payload have no notification part, so they skip this block and
        // nothing is shown.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String message = remoteMessage.getNotification().getBody();
            Map<String, String> params = remoteMessage.getData();
            Intent intent = new Intent(this, MainActivity.class);
            // The data payload is passed on to the activity as extras
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    intent.putExtra(key, params.get(key));
                }
            }
            // If MainActivity is already in the task, the activities above it are finished, so the
            // tap returns to that instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE is required when targeting Android 12 or later. FLAG_ONE_SHOT lets
            // the intent fire only once; FLAG_UPDATE_CURRENT gives it the newest message's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel id passed here must match the one created below, or on API 26 and up the
            // notification is not shown.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                    .setSmallIcon(R.drawable.ic_stat_logo_gira)
                    .setContentTitle(title)
                    .setContentText(message).setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26 a notification shows only on an existing channel.
            if (Build.VERSION.SDK_INT >= 26) notificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.notification_channel_id), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

            // The fixed id 0 makes each new message replace the previous notification instead of
            // adding another one.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
