/*
 * Overrides LinkWidgetProvider's three getters with fixed values for this widget: a myco page URL,
 * "Myco Dex" title, opaque colour.
 */
package com.obsarel.app;

public class MycoWidget extends LinkWidgetProvider {
    @Override
    public final String getUrl() {
        return "https://app-site.example/myco/";
    }
    @Override
    public final String getTitle() {
        return "Myco Dex";
    }
    @Override
    public final int getBackgroundColor() {
        return 0xFF7B2CBF;
    }
}
