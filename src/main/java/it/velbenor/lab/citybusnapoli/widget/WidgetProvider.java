/*
 * Wires each home-screen widget instance to two buttons, one opening WidgetCercaActivity and one
 * opening WidgetPreferitiActivity, and pushes the layout to the widget manager.
 */
package it.velbenor.lab.citybusnapoli.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import it.velbenor.lab.citybusnapoli.R;

public class WidgetProvider extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {

            // Creo un Pending Intent da assegnare alla view.
            PendingIntent cercaPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, WidgetCercaActivity.class), PendingIntent.FLAG_MUTABLE);
            // Both intents use request code 0, but their target classes differ, so the system
            // keeps them as separate pending intents.
            PendingIntent preferitiPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, WidgetPreferitiActivity.class), PendingIntent.FLAG_MUTABLE);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            remoteViews.setOnClickPendingIntent(R.id.ButtonWidgetCerca, cercaPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.ButtonWidgetPreferiti, preferitiPendingIntent);

            // Every widget id gets the same layout and the same two intents.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
