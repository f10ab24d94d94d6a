/*
 * Picks the earliest unpaid bill due today or later and posts its biller, formatted amount and due
 * date to one widget through the provider. Bills come from the "bills" entry in the helo_widgets
 * preferences when present, otherwise from the bills endpoint fetched with the stored API key.
 * With no key it posts a prompt and stops. Any exception gives an "Error" title with the error
 * text. Every other path ends in one postColored call carrying the highlight flag.
 */
package com.obsarel.app;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiHelper;

public final class BillWidgetUpdater implements Runnable {

    public final BillWidgetProvider provider;
    public final Context cx;
    public final AppWidgetManager mgr;
    public final int widgetId;
    public final RemoteViews views;

    public BillWidgetUpdater(BillWidgetProvider provider, Context cx, AppWidgetManager mgr,
                             int widgetId, RemoteViews views) {
        this.provider = provider;
        this.cx = cx;
        this.mgr = mgr;
        this.widgetId = widgetId;
        this.views = views;
    }

    @Override
    public final void run() {
        String title;
        String amount = "";
        String due = "";
        boolean red = false;
        try {
            SharedPreferences wp = cx.getSharedPreferences("helo_widgets", Context.MODE_PRIVATE);
            String cached = wp.getString("bills", "");
            JSONArray bills;
            if (!cached.isEmpty()) {
                bills = new JSONArray(cached);
            } else {
                String key = ApiHelper.getApiKey(cx);
                // With no cache and no key, nothing is fetched; the return skips the final
                // postColored, so this post is the only update in this case.
                if (key.isEmpty()) { provider.post(cx, mgr, widgetId, views, "Open the app once to load bills", "", ""); return; }
                String body = ApiHelper.fetchJson("https://budget.homehub.example/bills", key);
                bills = new JSONObject(body).getJSONArray("bills");
            }
            // Fixed-width yyyy-MM-dd strings order the same way as the dates they name, so
            // compareTo below works as a date comparison, provided due_date uses this same format.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            JSONObject best = null;
            String bestDate = null;
            for (int i = 0; i < bills.length(); i++) {
                JSONObject b = bills.getJSONObject(i);
                boolean paid = "paid".equalsIgnoreCase(b.optString("status", ""));
                if (paid) continue;
                String d = b.optString("due_date", "");
                if (d.isEmpty() || d.compareTo(today) < 0) continue; // skip overdue
                // Only a strictly earlier date replaces the current best, so among bills due on
                // the same day the first one in array order wins.
                if (bestDate == null || d.compareTo(bestDate) < 0) { best = b; bestDate = d; }
            }
            if (best != null) {
                title = best.optString("biller", "Bill");
                // Example: an amount of 1234.5 shows as "$1,234.50"; a missing amount shows
                // "$0.00".
                amount = "$" + String.format(Locale.US, "%,.2f", best.optDouble("amount", 0));
                due = "Due " + bestDate;
                // Only bills at most three days away, by daysBetween from today, get the highlight
                // flag.
                red = BillWidgetProvider.daysBetween(today, bestDate) <= 3;
            } else {
                title = "No upcoming bills";
            }
        } catch (Exception e) {
            title = "Error";
            due = ApiHelper.errorText(e);
        }
        provider.postColored(cx, mgr, widgetId, views, title, amount, due, red);
    }
}
