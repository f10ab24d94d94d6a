/*
 * Overrides LinkWidgetProvider's three getters with constants for this widget: the radar page URL,
 * "SENTRY Radar" title and background colour.
 */
package com.obsarel.app;

public class RadarWidget extends LinkWidgetProvider {
    @Override
    public final String getUrl() {
        return "https://app-site.example/radar/";
    }
    @Override
    public final String getTitle() {
        return "SENTRY Radar";
    }
    @Override
    public final int getBackgroundColor() {
        return 0xFF84CC16;
    }
}
