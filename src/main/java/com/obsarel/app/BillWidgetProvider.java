package com.obsarel.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Bill widget: each update fetches off the main thread, and the result is posted back to it.
 */
public class BillWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context cx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) {
            RemoteViews views = new RemoteViews(cx.getPackageName(), R.layout.widget_bill);
            new Thread(new BillWidgetUpdater(this, cx, mgr, id, views)).start();
        }
    }

    public void post(Context cx, AppWidgetManager mgr, int widgetId, RemoteViews views,
                     String title, String amount, String due) {
        postColored(cx, mgr, widgetId, views, title, amount, due, false);
    }

    public void postColored(Context cx, AppWidgetManager mgr, int widgetId, RemoteViews views,
                            String title, String amount, String due, boolean red) {
        new Handler(Looper.getMainLooper()).post(
                new BillViewUpdater(views, title, amount, due, red, mgr, widgetId));
    }

    /** Whole days from one yyyy-MM-dd date to another, negative when {@code to} is earlier. */
    public static int daysBetween(String from, String to) {
        return (int) ChronoUnit.DAYS.between(LocalDate.parse(from), LocalDate.parse(to));
    }
}
