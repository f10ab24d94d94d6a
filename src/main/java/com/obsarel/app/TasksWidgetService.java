/*
 * The service hands the agenda widget a TasksFactory. The factory loads tasks from the "tasks"
 * cache or, without a cache, from the tasks endpoint using the stored API key. onDataSetChanged
 * keeps undone tasks whose deadline is today's date, sorts them by time string, and stores title
 * and time pairs that getViewAt turns into rows. A missing key or any failure leaves a single
 * message row instead.
 */
package com.obsarel.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiHelper;

/** Builds the scrollable list of today's tasks for the agenda widget. */
public class TasksWidgetService extends RemoteViewsService {

    /**
     * items is rebuilt by onDataSetChanged and read by getCount and getViewAt, so positions refer
     * to the last refresh.
     */
    public static class TasksFactory implements RemoteViewsFactory {
        private final Context ctx;
        private final List<String[]> items = new ArrayList<>(); // {title,time}

        public TasksFactory(Context ctx) { this.ctx = ctx; }

        @Override public void onCreate() {}

        @Override
        public void onDataSetChanged() {
            items.clear();
            try {
                SharedPreferences wp = ctx.getSharedPreferences("helo_widgets", Context.MODE_PRIVATE);
                String cached = wp.getString("tasks", "");
                JSONArray tasks;
                if (!cached.isEmpty()) {
                    tasks = new JSONArray(cached);
                } else {
                    String key = ApiHelper.getApiKey(ctx);
                    // With neither a cache nor a key, a single prompt row stands in for the list,
                    // and the return skips the filtering.
                    if (key.isEmpty()) { items.add(new String[]{"Open the app once to load tasks", ""}); return; }
                    tasks = new JSONArray(ApiHelper.fetchJson("https://daily.homehub.example/tasks", key));
                }
                // today uses the device's default time zone and must equal the deadline exactly,
                // so a deadline that carries a time part never matches.
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                List<JSONObject> todays = new ArrayList<>();
                for (int i = 0; i < tasks.length(); i++) {
                    JSONObject t = tasks.getJSONObject(i);
                    if (t.optBoolean("done", false)) continue;
                    if (today.equals(t.optString("deadline", ""))) todays.add(t);
                }
                // sort by time
                Collections.sort(todays, new Comparator<JSONObject>() {
                    @Override public int compare(JSONObject a, JSONObject b) {
                        // Times compare as plain strings, so zero-padded values order correctly:
                        // "08:30" < "14:00" < "99:99". A task with no time uses "99:99" and sorts
                        // after all timed tasks.
                        return a.optString("time", "99:99").compareTo(b.optString("time", "99:99"));
                    }
                });
                for (JSONObject t : todays) {
                    // Untimed tasks show an empty time text, even though they were sorted as
                    // "99:99".
                    items.add(new String[]{ t.optString("title", "(untitled)"), t.optString("time", "") });
                }
            } catch (Exception e) {
                items.clear();
                // Drops any rows added before the failure, so only the error row shows.
                items.add(new String[]{"Error: " + ApiHelper.errorText(e), ""});
            }
        }

        @Override public void onDestroy() { items.clear(); }
        @Override public int getCount() { return items.size(); }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews row = new RemoteViews(ctx.getPackageName(), R.layout.widget_task_row);
            String[] it = items.get(position);
            row.setTextViewText(R.id.r_title, it[0]);
            row.setTextViewText(R.id.r_time, it[1]);
            // Fill-in data for the row-tap template: opens Daily Tasks.
            Intent fill = new Intent();
            fill.setData(Uri.parse("https://homehub.example/daily/"));
            // The fill-in is attached to r_check, so a tap there completes the provider's mutable
            // row template with the daily page URL.
            row.setOnClickFillInIntent(R.id.r_check, fill);
            return row;
        }

        @Override public RemoteViews getLoadingView() { return null; }
        @Override public int getViewTypeCount() { return 1; }
        @Override public long getItemId(int position) { return position; }
        @Override public boolean hasStableIds() { return false; }
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) { return new TasksFactory(getApplicationContext()); }
}
