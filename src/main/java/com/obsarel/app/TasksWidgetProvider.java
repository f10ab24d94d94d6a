/*
 * Sets up each agenda widget: binds its list to TasksWidgetService, sets the empty view, and
 * chooses the header tap by whether an API key is stored. With a key, the header opens the daily
 * page, and row taps go through a mutable template that each row's fill-in intent completes.
 * Without a key, the header opens SettingsActivity and rows get no template. Each pass pushes the
 * views and then tells the list to reload its data.
 */
package com.obsarel.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import api.ApiHelper;

/**
 * Agenda widget — today's open tasks in a scrollable list. Taps open
 * Daily Tasks.
 */
public class TasksWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        // The key is checked once per call, so every widget in ids gets the same header behaviour.
        boolean cfg = !ApiHelper.getApiKey(ctx).isEmpty();
        for (int id : ids) {
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_tasks);

            // List adapter
            Intent svc = new Intent(ctx, TasksWidgetService.class);
            svc.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // Setting the intent's own URI as its data makes each widget id's service intent
            // distinct, because extras are ignored when intents are compared.
            svc.setData(Uri.parse(svc.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.list, svc);
            views.setEmptyView(R.id.list, R.id.empty);

            // Header tap. When configured it opens Daily Tasks; unconfigured
            // taps go to Settings.
            PendingIntent header;
            if (cfg) {
                Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://homehub.example/daily/"));
                open.setPackage(ctx.getPackageName());
                // Request codes 10, 11 and 12 keep the three PendingIntents from being matched to
                // one another.
                header = PendingIntent.getActivity(ctx, 10, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Mutable browser template for row taps
                Intent tpl = new Intent(Intent.ACTION_VIEW);
                tpl.setPackage(ctx.getPackageName());
                // FLAG_MUTABLE lets the host merge each row's fill-in data into this template; an
                // immutable template would not take it.
                views.setPendingIntentTemplate(R.id.list, PendingIntent.getActivity(ctx, 11, tpl,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            } else {
                Intent s = new Intent(ctx, SettingsActivity.class);
                header = PendingIntent.getActivity(ctx, 12, s, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            views.setOnClickPendingIntent(R.id.header, header);

            mgr.updateAppWidget(id, views);
            // Makes the factory run onDataSetChanged again, so the list reloads even for a widget
            // that already exists.
            mgr.notifyAppWidgetViewDataChanged(id, R.id.list);
        }
    }
}
