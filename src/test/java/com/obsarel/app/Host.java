package com.obsarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The test's launcher side: places widgets, reads what they show, and runs stubs/HomeHubStub. */
final class Host {
    static final String KEY = "test-key";
    private static Path data;

    /** Starts the stand-in once per test run and points api.base at it. */
    static synchronized void startStub() throws Exception {
        if (data != null) return;
        data = Files.createTempDirectory("homehub");
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/HomeHubStub.java", "0", data.toString(), KEY).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        System.setProperty("api.base", "http://127.0.0.1:" + line.split(" ")[1]);
    }

    /** Serves json at the given path of the stand-in; null removes it. */
    static void serve(String path, String json) throws Exception {
        startStub();
        Path f = data.resolve(path.substring(1) + ".json");
        Files.createDirectories(f.getParent());
        if (json == null) Files.deleteIfExists(f); else Files.writeString(f, json);
    }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    static void setKey(String key) { api.ApiHelper.prefs(app()).edit().putString("api_key", key).commit(); }

    static void cache(String name, String value) {
        app().getSharedPreferences("helo_widgets", Context.MODE_PRIVATE).edit().putString(name, value).commit();
    }

    static int place(Class<? extends AppWidgetProvider> provider, int layout) {
        return shadowOf(AppWidgetManager.getInstance(app())).createWidgets(provider, layout, 1)[0];
    }

    static View view(int widgetId) { return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId); }

    static TextView text(View v, int id) { return v.findViewById(id); }

    /** Runs the main looper until the bill widget shows this title, then returns its three lines. */
    static String awaitBill(int widgetId, String title) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View v = view(widgetId);
            if (text(v, R.id.line1).getText().toString().equals(title)) return texts(v, R.id.line1, R.id.line2, R.id.line3);
            Thread.sleep(20);
        }
        throw new AssertionError("bill widget did not show " + title);
    }

    /** The texts of the given views, joined by "|". */
    static String texts(View v, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? "|" : "").append(text(v, id).getText());
        return b.toString();
    }

    /** Binds the list service as the launcher does, for this widget. */
    static RemoteViewsFactory factory(Class<? extends RemoteViewsService> service, int widgetId) {
        Intent intent = new Intent(app(), service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
    }

    /** Loads the factory as the launcher does and inflates each row. */
    static List<View> rows(RemoteViewsFactory factory) {
        factory.onCreate();
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD); // as the launcher's list adapter marks rows
            rows.add(row.apply(app(), new FrameLayout(app())));
        }
        return rows;
    }

    /** Shows the rows in the widget's list, as a launcher does, taps one, and returns what it opens. */
    static Intent openRow(ListView list, List<View> rows, int position) {
        list.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return rows.size(); }
            @Override public Object getItem(int i) { return rows.get(i); }
            @Override public long getItemId(int i) { return i; }
            @Override public View getView(int i, View convert, ViewGroup parent) { return rows.get(i); }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        list.performItemClick(list.getChildAt(position), position, position);
        return opens(null);
    }

    /** Taps the view, checks that WebActivity takes what it starts, and returns that intent. */
    static Intent opens(View v) {
        Intent open = tap(v);
        org.junit.Assert.assertEquals(WebActivity.class.getName(), app().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        return open;
    }

    /** Taps the view and returns the activity intent that the tap started. */
    static Intent tap(View v) {
        if (v != null) v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
