package com.obsarel.app;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/** Sends an update to every widget of every widget provider that this app declares. */
public final class WidgetRefresher {

    private WidgetRefresher() {}

    public static void refreshAll(Context cx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(cx);
        Intent query = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(cx.getPackageName());
        for (ResolveInfo ri : cx.getPackageManager().queryBroadcastReceivers(query, 0)) {
            ComponentName provider = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider);
            // A data URI of its own keeps the update to this provider also where a host matches the
            // other providers' filters too (Robolectric does), as PlantWidgetProvider's refresh does.
            update.setData(Uri.parse("widgetrefresh://" + provider.getClassName()));
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mgr.getAppWidgetIds(provider));
            cx.sendBroadcast(update);
        }
    }
}
