/*
 * Builds the one ongoing notification that carries the stop's predictions, and creates its channel
 * on first use. Each prediction becomes both an inbox row and a part of the comma-joined collapsed
 * text. The Notification is returned whether or not it is posted, and posting again under the same
 * id replaces the one shown.
 */
package it.lumilab.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Previsione;

import java.util.List;

/**
 * The stop alarm's notification: one line per prediction, on the channel named by
 * R.string.notification_channel_id.
 */
public final class NotificationUtils {
    public static final int NOTIFICATION_ID = 999999;

    private NotificationUtils() {
    }

    /**
     * Builds the ongoing notification with title and one "line in N minutes" row per prediction.
     * With post set, it is also shown (or updated) under NOTIFICATION_ID.
     */
    public static Notification buildNotification(Context context, String title, List<Previsione> previsioni, boolean post) {
        String channelId = context.getString(R.string.notification_channel_id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The null check means the channel is created only on the
        // first call for its id and reused after that.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().setBigContentTitle(title);
        String text = "";
        for (Previsione previsione : previsioni) {
            String row = previsione.getLinea() + " in " + previsione.getTimeMin() + " " + context.getString(R.string.tts_minuti);
            style.addLine(row);
            // The collapsed text joins the rows with commas, so rows A and B give "A, B". An empty
            // list leaves both the text and the inbox empty.
            text = text.isEmpty() ? row : text + ", " + row;
        }
        // Updates under the same id stay silent after the first alert because of setOnlyAlertOnce,
        // and setOngoing keeps the notification from being swiped away.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_logo_gira)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(style)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        // With post false nothing is shown, but the channel may still have been created above.
        if (post) {
            manager.notify(NOTIFICATION_ID, notification);
        }
        return notification;
    }
}
