package com.obsarel.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/** Grocery list widget: binds each widget's list to GroceryWidgetService and its row taps. */
public class GroceryWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) {
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_grocery);

            Intent svc = new Intent(ctx, GroceryWidgetService.class);
            svc.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // The widget id in the data URI gives each widget its own factory.
            svc.setData(Uri.parse(svc.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.list, svc);
            views.setEmptyView(R.id.list, R.id.empty);

            // Mutable template: each row's fill-in intent adds the shopping list URL.
            Intent tpl = new Intent(Intent.ACTION_VIEW);
            tpl.setPackage(ctx.getPackageName());
            views.setPendingIntentTemplate(R.id.list, PendingIntent.getActivity(ctx, 40, tpl,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            mgr.updateAppWidget(id, views);
            mgr.notifyAppWidgetViewDataChanged(id, R.id.list);
        }
    }
}
