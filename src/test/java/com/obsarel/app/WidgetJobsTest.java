package com.obsarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** One test a job, each started where the launcher or the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    static final String TODAY = LocalDate.now().toString();

    static List<String> rowTexts(List<View> rows, int... ids) {
        return rows.stream().map(r -> Host.texts(r, ids)).toList();
    }

    static List<String> groceryTexts(List<View> rows) {
        return rows.stream().map(r -> Host.text(r, r.getId() == R.id.grocery_header_row ? R.id.cat : R.id.txt).getText().toString()).toList();
    }

    @Test
    public void settingsSavesTheTrimmedKeyAndRefreshesTheWidgets() throws Exception {
        Host.serve("/bills", "{\"bills\":[{\"biller\":\"Water\",\"amount\":20,\"due_date\":\"2099-01-01\"}]}");
        Host.setKey("wrong");
        int bill = Host.place(BillWidgetProvider.class, R.layout.widget_bill);
        assertEquals("Error||HTTP 401", Host.awaitBill(bill, "Error"));

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        EditText input = settings.get().findViewById(R.id.api_key_input);
        assertEquals("wrong", input.getText().toString());
        input.setText("  " + Host.KEY + " ");
        settings.get().findViewById(R.id.btn_save).performClick();

        assertEquals(Host.KEY, api.ApiHelper.getApiKey(Host.app()));
        assertEquals("Saved. Widgets refreshing.", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.get().isFinishing());
        assertEquals("Water|$20.00|Due 2099-01-01", Host.awaitBill(bill, "Water"));
    }

    @Test
    public void billWidgetShowsTheNextUnpaidBill() throws Exception {
        String due = LocalDate.now().plusDays(10).toString();
        Host.serve("/bills", "{\"bills\":[{\"biller\":\"Rent\",\"amount\":900,\"due_date\":\"" + TODAY + "\",\"status\":\"paid\"},"
                + "{\"biller\":\"Power\",\"amount\":1234.5,\"due_date\":\"" + due + "\"}]}");
        Host.setKey(Host.KEY);
        int id = Host.place(BillWidgetProvider.class, R.layout.widget_bill);
        assertEquals("Power|$1,234.50|Due " + due, Host.awaitBill(id, "Power"));
        assertEquals(0xFF2A9D8F, Host.text(Host.view(id), R.id.line2).getCurrentTextColor());
    }

    @Test
    public void tasksWidgetListsTodaysOpenTasksByTime() throws Exception {
        Host.serve("/tasks", "[{\"title\":\"Call\",\"time\":\"10:00\",\"deadline\":\"" + TODAY + "\"},"
                + "{\"title\":\"Gym\",\"time\":\"07:30\",\"deadline\":\"" + TODAY + "\"},"
                + "{\"title\":\"Done\",\"time\":\"08:00\",\"deadline\":\"" + TODAY + "\",\"done\":true},"
                + "{\"title\":\"Later\",\"time\":\"08:00\",\"deadline\":\"2000-01-01\"}]");
        Host.setKey(Host.KEY);
        int id = Host.place(TasksWidgetProvider.class, R.layout.widget_tasks);
        assertEquals("https://homehub.example/daily/", Host.opens(Host.view(id).findViewById(R.id.header)).getDataString());
        List<View> rows = Host.rows(Host.factory(TasksWidgetService.class, id));
        assertEquals(List.of("Gym|07:30", "Call|10:00"), rowTexts(rows, R.id.r_title, R.id.r_time));
    }

    @Test
    public void plantsWidgetListsWateringAndRefreshesItself() throws Exception {
        Host.serve("/api/widget/plants", "{\"plants\":[{\"id\":\"p 1\",\"name\":\"Fern\",\"due_in_days\":2,\"status\":\"ok\"},"
                + "{\"id\":\"p2\",\"name\":\"Cactus\",\"due_in_days\":0,\"status\":\"due\"}]}");
        int id = Host.place(PlantWidgetProvider.class, R.layout.widget_plants);
        View widget = Host.view(id);
        assertEquals("https://app-site.example/plants/", Host.opens(widget.findViewById(R.id.plant_header)).getDataString());
        widget.findViewById(R.id.plant_refresh_button).performClick();
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(PlantWidgetProvider.class.getName(), refresh.getComponent().getClassName());
        assertEquals(id, refresh.getIntArrayExtra("appWidgetIds")[0]);

        List<View> rows = Host.rows(Host.factory(PlantWidgetService.class, id));
        assertEquals(List.of("Fern|in 2 days", "Cactus|Water today"), rowTexts(rows, R.id.plant_name, R.id.plant_due));
        assertEquals(0xFFFFC107, Host.text(rows.get(1), R.id.plant_due).getCurrentTextColor());
        assertEquals("https://homehub.example/plants/?id=p%201", Host.openRow(widget.findViewById(R.id.list_view), rows, 0).getDataString());
    }

    @Test
    public void groceryWidgetListsThisWeeksShoppingListByCategory() throws Exception {
        Host.serve("/api/plans", "[{\"id\":\"1\",\"created_at\":\"2000-01-01T00:00:00Z\"},{\"id\":\"2\",\"created_at\":\"" + Instant.now() + "\"}]");
        Host.serve("/api/plans/2", "{\"shopping_list\":{\"Snacks\":[\"Chips\"],\"Dairy\":[\"Milk\"],\"Produce\":[\"Apples\",\"Kale\"]}}");
        int id = Host.place(GroceryWidgetProvider.class, R.layout.widget_grocery);
        List<View> rows = Host.rows(Host.factory(GroceryWidgetService.class, id));
        assertEquals(List.of("Produce", "Apples", "Kale", "Dairy", "Milk", "Snacks", "Chips"), groceryTexts(rows));
        assertEquals("4 items", Host.text(Host.view(id), R.id.count).getText().toString());
    }

    @Test
    public void launcherWidgetsOpenTheirPages() throws Exception {
        Object[][] launchers = {
            {MediaWidget.class, "Media", 0xFFC2185B, "https://app-site.example/media/"},
            {MycoWidget.class, "Myco Dex", 0xFF7B2CBF, "https://app-site.example/myco/"},
            {OpsWidget.class, "Ops Room", 0xFF00B4D8, "https://app-site.example/marketing/"},
            {RadarWidget.class, "SENTRY Radar", 0xFF84CC16, "https://app-site.example/radar/"}};
        for (Object[] l : launchers) {
            @SuppressWarnings("unchecked")
            View v = Host.view(Host.place((Class<? extends LinkWidgetProvider>) l[0], R.layout.widget_launcher));
            assertEquals(l[1], Host.text(v, R.id.launcher_title).getText().toString());
            assertEquals(l[2], ((ColorDrawable) v.findViewById(R.id.launcher_float).getBackground()).getColor());
            Intent open = Host.opens(v.findViewById(R.id.launcher_touch));
            assertEquals(l[3], open.getDataString());
            WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(l[3], shadowOf(web).getLastLoadedUrl());
        }
    }
}
