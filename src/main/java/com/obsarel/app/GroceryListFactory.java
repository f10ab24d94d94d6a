/*
 * onDataSetChanged rebuilds the shared items list of header and item rows, and getCount and
 * getViewAt turn those rows into views for the collection widget, so positions always index the
 * list from the last refresh. Without a "grocery" cache, it fetches the plan list, uses
 * classifyWeek to pick the plan created in the current UTC week, falls back to the first plan, and
 * then fetches that plan's shopping_list. After the rows are built, it writes the item count into
 * the widget header with a partial update.
 */
package com.obsarel.app;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiHelper;

/**
 * Builds the Grocery list widget rows from the cached shopping list or,
 * without a cache, from this week's meal plan, grouped by category.
 */
public final class GroceryListFactory implements RemoteViewsService.RemoteViewsFactory {

    // categories shown first, in this order; any others follow
    public static final String[] CATEGORY_ORDER = {"Produce", "Protein", "Dairy", "Dry Goods", "Frozen", "Other"};
    // each item: {type (h=header,i=item), text}
    public final ArrayList<String[]> items = new ArrayList<>();
    public final Context context;
    /**
     * Used only to address the header count update; INVALID_APPWIDGET_ID skips that update.
     */
    public final int widgetId;

    public GroceryListFactory(Context ctx, int widgetId) {
        this.context = ctx;
        this.widgetId = widgetId;
    }

    @Override public void onCreate() {}

    /**
     * Classifies a timestamp against three boundaries in b: from b[0] up to b[1] is "this", from
     * b[1] up to b[2] is "next", and anything else, including a parse failure, is "old". b must
     * hold at least three values.
     */
    public static String classifyWeek(String createdAt, long[] b) {
        long t = -1;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            String s = createdAt;
            // Keeps only the date-and-seconds part the pattern describes, so any fractional
            // seconds or zone suffix is dropped and the time is read as UTC.
            if (s.length() > 19) s = s.substring(0, 19);
            t = f.parse(s).getTime();
        } catch (Exception e) {
            // An empty or malformed created_at throws while parsing, so such plans count as "old".
            return "old";
        }
        if (t >= b[0] && t < b[1]) return "this";
        if (t >= b[1] && t < b[2]) return "next";
        return "old";
    }

    @Override
    public void onDataSetChanged() {
        // Clearing first means a failed refresh shows only the rows added afterwards, never stale
        // ones.
        items.clear();
        // Counts item rows from the shopping list only; headers and placeholder messages leave it
        // at zero, so the header then shows no count.
        int count = 0;
        try {
            SharedPreferences wp = context.getSharedPreferences("helo_widgets", Context.MODE_PRIVATE);
            String cached = wp.getString("grocery", "");
            JSONObject shop;
            boolean none = false;
            if (cached.isEmpty()) {
                // Reached only without a cache; any fetch or parse failure here drops to the catch
                // and becomes a single error row.
                JSONArray plans = new JSONArray(ApiHelper.fetchJson("https://cookbook.homehub.example/api/plans", ""));
                // Week boundaries from Sunday 00:00 UTC: this week, next week, the week after
                Calendar sun = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // DAY_OF_WEEK is 1 for Sunday, so on a Wednesday (4) this steps back 3 days to the
                // week's Sunday.
                sun.add(Calendar.DAY_OF_MONTH, -(sun.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
                sun.set(Calendar.HOUR_OF_DAY, 0); sun.set(Calendar.MINUTE, 0);
                sun.set(Calendar.SECOND, 0); sun.set(Calendar.MILLISECOND, 0);
                long b0 = sun.getTimeInMillis();
                // 86400000 ms is one day, so the three values mark the starts of this week, next
                // week and the week after.
                long[] bounds = {b0, b0 + 7L * 86400000L, b0 + 14L * 86400000L};
                // prefer THIS week's plan; fall back to the first one only if none
                JSONObject chosen = null;
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject p = plans.getJSONObject(i);
                    if ("this".equals(classifyWeek(p.optString("created_at", ""), bounds))) { chosen = p; break; }
                }
                // An empty plan array leaves chosen null, which gives the "No meal plan yet" row.
                if (chosen == null && plans.length() > 0) chosen = plans.getJSONObject(0);
                if (chosen == null) {
                    none = true;
                    shop = null;
                } else {
                    // getString throws if the chosen plan has no id, which ends in the error row.
                    JSONObject full = new JSONObject(ApiHelper.fetchJson("https://cookbook.homehub.example/api/plans/" + chosen.getString("id"), ""));
                    // optJSONObject yields null when shopping_list is absent or not an object, so
                    // no category rows are built and the empty-list message appears.
                    shop = full.optJSONObject("shopping_list");
                }
            } else {
                shop = new JSONObject(cached);
            }
            if (none) {
                items.add(new String[]{"i", "No meal plan yet — generate one in HomeHub Meals"});
            } else if (shop != null) {
                ArrayList<String> cats = new ArrayList<>();
                // Known categories come first in CATEGORY_ORDER order, then any other keys in the
                // JSON's key order; contains() keeps a known category from being listed twice.
                // Example: keys Frozen, Snacks, Produce give Produce, Frozen, Snacks.
                for (String c : CATEGORY_ORDER) if (shop.has(c)) cats.add(c);
                java.util.Iterator<String> it = shop.keys();
                while (it.hasNext()) { String k = it.next(); if (!cats.contains(k)) cats.add(k); }
                for (String c : cats) {
                    JSONArray arr = shop.optJSONArray(c);
                    // A category that isn't an array, or is empty, gets no header row.
                    if (arr == null || arr.length() == 0) continue;
                    items.add(new String[]{"h", c});
                    for (int i = 0; i < arr.length(); i++) { items.add(new String[]{"i", arr.optString(i, "")}); count++; }
                }
            }
            // Covers both a shopping list whose categories are all empty and a null shop.
            if (items.isEmpty()) items.add(new String[]{"i", "Shopping list is empty"});
        } catch (Exception e) {
            // Drops any rows added before the failure, so the list holds only the error message.
            items.clear();
            items.add(new String[]{"i", "Error: " + ApiHelper.errorText(e)});
        }
        // Push the item count into the header so the widget can show "N items".
        try {
            // The header is only touched for a real widget.
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // This RemoteViews holds only the count text, and partiallyUpdateAppWidget merges
                // it into the current widget instead of replacing its layout. Example: 1 gives "1
                // item", 3 gives "3 items", 0 gives an empty text.
                RemoteViews hdr = new RemoteViews(context.getPackageName(), R.layout.widget_grocery);
                String txt = count > 0 ? (count + (count == 1 ? " item" : " items")) : "";
                hdr.setTextViewText(R.id.count, txt);
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, hdr);
            }
        } catch (Exception ignore) { }
    }

    @Override public void onDestroy() { items.clear(); }
    @Override public int getCount() { return items.size(); }

    @Override
    public RemoteViews getViewAt(int position) {
        // it[0] chooses the header or the row layout, which is why getViewTypeCount returns 2.
        String[] it = items.get(position);
        boolean header = "h".equals(it[0]);
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                header ? R.layout.widget_grocery_header : R.layout.widget_grocery_row);
        rv.setTextViewText(header ? R.id.cat : R.id.txt, it[1]);
        // Every row opens the shopping list through the collection click template.
        android.content.Intent fill = new android.content.Intent();
        fill.setData(android.net.Uri.parse("https://homehub.example/mealplan/?view=shopping"));
        // The fill-in only supplies the data URI; the host merges it into the collection's click
        // template intent.
        rv.setOnClickFillInIntent(header ? R.id.grocery_header_row : R.id.grocery_item_row, fill);
        return rv;
    }

    /**
     * Returning null lets the host use its default loading view.
     */
    @Override public RemoteViews getLoadingView() { return null; }
    @Override public int getViewTypeCount() { return 2; }
    @Override public long getItemId(int position) { return position; }
    /**
     * Ids are positions, and these shift whenever the list is rebuilt, so they are reported as
     * unstable.
     */
    @Override public boolean hasStableIds() { return false; }
}
