/*
 * Overrides LinkWidgetProvider's three getters with fixed values for this widget: a media page
 * URL, "Media" title and opaque colour.
 */
package com.obsarel.app;

public class MediaWidget extends LinkWidgetProvider {
    @Override
    public final String getUrl() {
        return "https://app-site.example/media/";
    }
    @Override
    public final String getTitle() {
        return "Media";
    }
    @Override
    public final int getBackgroundColor() {
        return 0xFFC2185B;
    }
}
