package com.obsarel.app;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiHelper;

/** Builds the plant-care rows: {id, name, hint, status}. */
public final class PlantsFactory implements RemoteViewsService.RemoteViewsFactory {

    public final Context context;
    public final java.util.ArrayList<String[]> items = new java.util.ArrayList<>(); // {id,name,hint,status}

    public PlantsFactory(Context ctx) { this.context = ctx; }

    @Override public void onCreate() {}

    /**
     * Within this many days of its snapshot, a cached list is shifted by the
     * elapsed days; older (or future-dated) snapshots are shown unshifted.
     */
    private static final int MAX_CACHE_DAYS = 60;

    @Override
    public void onDataSetChanged() {
        items.clear();
        try {
            JSONArray plants;
            // Stays 0 for a fresh fetch, whose due_in_days are already current.
            int elapsed = 0;
            String cached = context.getSharedPreferences("helo_widgets", Context.MODE_PRIVATE).getString("plants", "");
            if (!cached.isEmpty()) {
                // Cache carries `asof` (due_in_days is snapshot-relative):
                // shift countdowns by the elapsed whole days.
                plants = new JSONArray(cached);
                String asof = context.getSharedPreferences("helo_widgets", Context.MODE_PRIVATE).getString("asof", "");
                if (!asof.isEmpty()) {
                    // Counts days from the snapshot to today. Outside 0..MAX_CACHE_DAYS, elapsed
                    // stays 0.
                    int d = BillWidgetProvider.daysBetween(asof, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                    if (d >= 0 && d <= MAX_CACHE_DAYS) elapsed = d;
                    // else: out of range — elapsed stays 0
                }
            } else {
                JSONObject root = new JSONObject(ApiHelper.fetchJson("https://plants.homehub.example/api/widget/plants", ""));
                plants = root.getJSONArray("plants");
            }
            // At most 10 rows are built. The error row replaces all of them.
            for (int i = 0; i < plants.length() && items.size() < 10; i++) {
                JSONObject p = plants.getJSONObject(i);
                // shift days-until by however long the snapshot has been sitting
                int d = p.optInt("due_in_days", 0) - elapsed;
                // When the snapshot is from an earlier day, the server's baked
                // `status` ("due"/"overdue") is stale too — recompute from the
                // shifted days.
                String st;
                // Unshifted rows keep the server status, or "ok" when it is missing.
                if (elapsed == 0) st = p.optString("status", "ok");
                else st = (d < 0) ? "overdue" : (d == 0 ? "due" : "ok");
                // Plural only when the count is not 1: "in 1 day", "in 2 days".
                String hint = (d < 0) ? ("Overdue by " + (-d) + " day" + (-d == 1 ? "" : "s"))
                             : (d == 0) ? "Water today" : ("in " + d + " day" + (d == 1 ? "" : "s"));
                items.add(new String[]{p.optString("id", ""), p.optString("name", "(unnamed)"), hint, st});
            }
        } catch (Exception e) {
            items.clear();
            // The empty id makes a tap open the plant list, and the "ok" status gives the neutral
            // colors.
            items.add(new String[]{"", "Error: " + ApiHelper.errorText(e), "", "ok"});
        }
    }

    @Override public void onDestroy() { items.clear(); }
    @Override public int getCount() { return items.size(); }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_plant_row);
        String[] it = items.get(position);
        rv.setTextViewText(R.id.plant_name, it[1]);
        rv.setTextViewText(R.id.plant_due, it[2]);
        // Any status other than overdue or due gets the neutral colors.
        if ("overdue".equals(it[3]))      { rv.setTextColor(R.id.plant_name, 0xFFEF4444); rv.setTextColor(R.id.plant_due, 0xFFEF4444); }
        else if ("due".equals(it[3]))     { rv.setTextColor(R.id.plant_name, 0xFFFFC107); rv.setTextColor(R.id.plant_due, 0xFFFFC107); }
        else                              { rv.setTextColor(R.id.plant_name, 0xFFE8E8ED); rv.setTextColor(R.id.plant_due, 0xFF8A8F98); }
        // Per-row dispatch: fill-in carries the plant id so a tap opens its detail.
        android.content.Intent fill = new android.content.Intent();
        String id = it[0];
        fill.setData(android.net.Uri.parse(id.isEmpty() ? "https://homehub.example/plants/"
                                                        : "https://homehub.example/plants/?id=" + android.net.Uri.encode(id)));
        rv.setOnClickFillInIntent(R.id.plant_row, fill);
        return rv;
    }

    @Override public RemoteViews getLoadingView() { return null; }
    @Override public int getViewTypeCount() { return 1; }
    @Override public long getItemId(int position) { return position; }
    @Override public boolean hasStableIds() { return false; }
}
