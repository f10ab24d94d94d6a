/*
 * Overrides LinkWidgetProvider's three getters with fixed values: a marketing page URL, an "Ops
 * Room" title and an opaque colour.
 */
package com.obsarel.app;

public class OpsWidget extends LinkWidgetProvider {
    @Override
    public final String getUrl() {
        return "https://app-site.example/marketing/";
    }
    @Override
    public final String getTitle() {
        return "Ops Room";
    }
    @Override
    public final int getBackgroundColor() {
        return 0xFF00B4D8;
    }
}
