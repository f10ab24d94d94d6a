/*
 * A base provider for launcher widgets. Each subclass supplies a title, a URL and a background
 * color. onUpdate gives every widget id the same launcher layout with those values, and a tap
 * opens the URL as a VIEW intent limited to this app's package. onUpdate is final, so subclasses
 * can change only those three values.
 */
package com.obsarel.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

public abstract class LinkWidgetProvider extends AppWidgetProvider {

    public abstract String getTitle();
    public abstract String getUrl();
    public abstract int getBackgroundColor();

    @Override
    public final void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_launcher);
            views.setTextViewText(R.id.launcher_title, getTitle());
            // RemoteViews calls setBackgroundColor on launcher_float by method name, so that view
            // must offer the method.
            views.setInt(R.id.launcher_float, "setBackgroundColor", getBackgroundColor());

            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl()));
            // setPackage limits resolution of the VIEW intent to this app's own activities that
            // handle the URL.
            open.setPackage(context.getPackageName());
            PendingIntent pi = PendingIntent.getActivity(
                    context,
                    getUrl().hashCode(), // request code unique per URL
                    open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.launcher_touch, pi);

            mgr.updateAppWidget(id, views);
        }
    }
}
