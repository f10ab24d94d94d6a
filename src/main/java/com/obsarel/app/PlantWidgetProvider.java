package com.obsarel.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Binds each widget's list, header link, refresh button and item-click template.
 */
public class PlantWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // An empty ID array updates nothing.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            // Refresh targets only this widget, not every instance.
            int[] ids = new int[]{appWidgetId};
            
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_plants);

            // Set up the intent that starts the PlantWidgetService, which provides the views for the ListView.
            Intent serviceIntent = new Intent(context, PlantWidgetService.class);
            // Extras alone don't make intents distinct, since Intent.filterEquals ignores them.
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Unique data URI per widget, built from the intent itself
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.list_view, serviceIntent);
            // The empty view is displayed when the collection has no items
            views.setEmptyView(R.id.list_view, R.id.empty_view);

            // Open the plants page from the header
            Intent baseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/plants/"));
            baseIntent.setPackage(context.getPackageName());
            // Fixed request code is fine: every widget opens the same page.
            PendingIntent openBase = PendingIntent.getActivity(context, 30, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.plant_header, openBase);

            // Refresh
            Intent refresh = new Intent(context, PlantWidgetProvider.class);
            refresh.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            // Per-widget data URI keeps the refresh intents distinct
            refresh.setData(Uri.parse("plantwidget://refresh/" + appWidgetId));
            // Code 31 is shared, so only the data URI separates widgets; FLAG_UPDATE_CURRENT
            // replaces extras of a match.
            PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 31, refresh, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.plant_refresh_button, refreshPendingIntent);

            // Template for clicks on list items
            Intent intentForTemplate = new Intent(Intent.ACTION_VIEW);
            intentForTemplate.setPackage(context.getPackageName());
            // Must be mutable so each item's fill-in intent can merge its own data into this
            // template.
            PendingIntent pi = PendingIntent.getActivity(context, 32, intentForTemplate, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(R.id.list_view, pi);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);

            // Trigger listview data refresh so that it loads new items
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
        }
    }

}
