/*
 * Answers each view-factory request from the plant list widget with a new PlantsFactory built on
 * the application context.
 */
package com.obsarel.app;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class PlantWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new PlantsFactory(getApplicationContext());
    }
}
