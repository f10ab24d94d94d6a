package com.obsarel.app;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules, branches and error paths that the widgets rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    static String day(int fromToday) { return LocalDate.now().plusDays(fromToday).toString(); }

    static String bill(String biller, String due, String extra) {
        return "{\"biller\":\"" + biller + "\"" + (due == null ? "" : ",\"due_date\":\"" + due + "\"") + extra + "}";
    }

    @Test
    public void billChoiceSkipsPaidPastAndUndatedKeepsTheEarliestAndMarksItWithinThreeDays() throws Exception {
        Host.cache("bills", "[" + bill("Paid", day(0), ",\"status\":\"PAID\"") + "," + bill("Past", day(-1), "") + ","
                + bill("Undated", null, "") + "," + bill("Later", day(5), ",\"amount\":10") + ","
                + bill("Soon", day(3), "") + "," + bill("SameDay", day(3), "") + "]");
        int id = Host.place(BillWidgetProvider.class, R.layout.widget_bill);
        assertEquals("Soon|$0.00|Due " + day(3), Host.awaitBill(id, "Soon"));
        assertEquals(0xFFEF4444, Host.text(Host.view(id), R.id.line2).getCurrentTextColor());

        Host.cache("bills", "[" + bill("Paid", day(4), ",\"status\":\"paid\"") + "]");
        assertEquals("No upcoming bills||", Host.awaitBill(Host.place(BillWidgetProvider.class, R.layout.widget_bill), "No upcoming bills"));

        Host.cache("bills", "");
        String placeholder = "Open the app once to load bills";
        assertEquals(placeholder + "||", Host.awaitBill(Host.place(BillWidgetProvider.class, R.layout.widget_bill), placeholder));
    }

    @Test
    public void tasksWithoutKeyOpenSettingsAndShowAPlaceholderACacheOrAnError() throws Exception {
        int id = Host.place(TasksWidgetProvider.class, R.layout.widget_tasks);
        assertEquals(SettingsActivity.class.getName(), Host.tap(Host.view(id).findViewById(R.id.header)).getComponent().getClassName());
        assertEquals(List.of("Open the app once to load tasks|"), taskRows());

        Host.cache("tasks", "[{\"title\":\"Cached\",\"deadline\":\"" + day(0) + "\"},{\"title\":\"Timed\",\"time\":\"23:00\",\"deadline\":\"" + day(0) + "\"}]");
        assertEquals(List.of("Timed|23:00", "Cached|"), taskRows());

        Host.cache("tasks", "");
        Host.setKey(Host.KEY);
        Host.serve("/tasks", null);
        assertEquals(List.of("Error: HTTP 404|"), taskRows());
    }

    static List<String> taskRows() {
        return Host.rows(new TasksWidgetService.TasksFactory(Host.app())).stream().map(r -> Host.texts(r, R.id.r_title, R.id.r_time)).toList();
    }

    static List<View> plantRows() { return Host.rows(new PlantsFactory(Host.app())); }

    static String plants(int count) {
        StringBuilder b = new StringBuilder("[{\"id\":\"a\",\"name\":\"A\",\"due_in_days\":2,\"status\":\"ok\"},"
                + "{\"id\":\"b\",\"name\":\"B\",\"due_in_days\":3},{\"id\":\"c\",\"name\":\"C\",\"due_in_days\":5,\"status\":\"due\"}");
        for (int i = 3; i < count; i++) b.append(",{\"name\":\"P").append(i).append("\",\"due_in_days\":9}");
        return b.append("]").toString();
    }

    @Test
    public void plantsCacheIsShiftedByItsAsofWithinSixtyDaysAndCappedAtTenRows() throws Exception {
        Host.cache("plants", plants(3));
        Host.cache("asof", day(-3));
        List<View> rows = plantRows();
        assertEquals(List.of("A|Overdue by 1 day", "B|Water today", "C|in 2 days"),
                rows.stream().map(r -> Host.texts(r, R.id.plant_name, R.id.plant_due)).toList());
        assertEquals(0xFFEF4444, Host.text(rows.get(0), R.id.plant_due).getCurrentTextColor());
        assertEquals(0xFFFFC107, Host.text(rows.get(1), R.id.plant_due).getCurrentTextColor());
        assertEquals(0xFF8A8F98, Host.text(rows.get(2), R.id.plant_due).getCurrentTextColor());

        Host.cache("asof", day(-61));
        rows = plantRows();
        assertEquals("in 2 days", Host.text(rows.get(0), R.id.plant_due).getText().toString());
        assertEquals(0xFFFFC107, Host.text(rows.get(2), R.id.plant_due).getCurrentTextColor());

        Host.cache("plants", plants(12));
        assertEquals(10, plantRows().size());

        Host.cache("plants", "");
        Host.serve("/api/widget/plants", null);
        assertEquals("Error: HTTP 404", Host.text(plantRows().get(0), R.id.plant_name).getText().toString());
    }

    @Test
    public void classifyWeekReadsTheFirstNineteenCharactersAsUtc() {
        long[] bounds = {0, 10_000, 20_000};
        assertEquals("this", GroceryListFactory.classifyWeek("1970-01-01T00:00:09.999Z", bounds));
        assertEquals("next", GroceryListFactory.classifyWeek("1970-01-01T00:00:10+05:00", bounds));
        assertEquals("old", GroceryListFactory.classifyWeek("1970-01-01T00:00:20", bounds));
        assertEquals("old", GroceryListFactory.classifyWeek("", bounds));
    }

    static List<String> groceryRows(int widgetId) {
        return WidgetJobsTest.groceryTexts(Host.rows(Host.factory(GroceryWidgetService.class, widgetId)));
    }

    @Test
    public void groceryFallsBackToTheFirstPlanAndShowsCacheEmptyAndErrorRows() throws Exception {
        int id = Host.place(GroceryWidgetProvider.class, R.layout.widget_grocery);
        Host.serve("/api/plans", "[{\"id\":\"9\",\"created_at\":\"2000-01-01T00:00:00Z\"},{\"id\":\"8\",\"created_at\":\"2000-01-09T00:00:00Z\"}]");
        Host.serve("/api/plans/9", "{\"shopping_list\":{\"Other\":[\"Foil\"],\"Frozen\":[\"Peas\"],\"Bakery\":[]}}");
        assertEquals(List.of("Frozen", "Peas", "Other", "Foil"), groceryRows(id));
        assertEquals("2 items", Host.text(Host.view(id), R.id.count).getText().toString());

        Host.serve("/api/plans/9", "{}");
        assertEquals(List.of("Shopping list is empty"), groceryRows(id));
        assertEquals("", Host.text(Host.view(id), R.id.count).getText().toString());

        Host.serve("/api/plans", "[]");
        assertEquals(List.of("No meal plan yet — generate one in HomeHub Meals"), groceryRows(id));

        Host.serve("/api/plans", null);
        assertEquals(List.of("Error: HTTP 404"), groceryRows(id));

        Host.cache("grocery", "{\"Dairy\":[\"Milk\"]}");
        assertEquals(List.of("Dairy", "Milk"), groceryRows(id));
        assertEquals("1 item", Host.text(Host.view(id), R.id.count).getText().toString());
    }

    @Test
    public void daysBetweenCountsWholeCalendarDays() {
        assertEquals(2, BillWidgetProvider.daysBetween("2024-02-28", "2024-03-01"));
        assertEquals(-2, BillWidgetProvider.daysBetween("2024-03-01", "2024-02-28"));
        assertEquals(1, BillWidgetProvider.daysBetween("2023-12-31", "2024-01-01"));
    }
}
