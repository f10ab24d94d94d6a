/*
 * Writes a bill's title, amount and due text into three lines of a widget view, colors the amount
 * line by the highlighted flag, and pushes the view to one widget id. All values are fixed at
 * construction, so run() only applies them.
 */
package com.obsarel.app;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

public final class BillViewUpdater implements Runnable {

    public final RemoteViews views;
    public final String title;
    public final String amount;
    public final String dueText;
    public final boolean highlighted;
    public final AppWidgetManager mgr;
    public final int widgetId;

    public BillViewUpdater(RemoteViews views, String title, String amount, String dueText,
                           boolean highlighted, AppWidgetManager mgr, int widgetId) {
        this.views = views;
        this.title = title;
        this.amount = amount;
        this.dueText = dueText;
        this.highlighted = highlighted;
        this.mgr = mgr;
        this.widgetId = widgetId;
    }

    @Override
    public final void run() {
        views.setTextViewText(R.id.line1, title);
        views.setTextViewText(R.id.line2, amount);
        views.setTextViewText(R.id.line3, dueText);
        // highlighted = due within 3 days: red; otherwise teal
        views.setTextColor(R.id.line2, highlighted ? 0xFFEF4444 : 0xFF2A9D8F);
        // updateAppWidget replaces the widget's whole view with this RemoteViews, so all three
        // texts and the color must be set before this call.
        mgr.updateAppWidget(widgetId, views);
    }
}
