/*
 * Reads the key from the input with surrounding whitespace trimmed, and stores it under api_key,
 * even when it is empty. It then shows a toast, asks WidgetRefresher to redraw every widget, and
 * finishes the activity.
 */
package com.obsarel.app;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import api.ApiHelper;

/** Saves the entered API key, refreshes the widgets and closes settings. */
public final class SaveKeyClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final EditText keyInput;

    public SaveKeyClickListener(SettingsActivity activity, EditText keyInput) {
        this.activity = activity;
        this.keyInput = keyInput;
    }

    @Override
    public final void onClick(View v) {
        String key = keyInput.getText().toString().trim();
        // apply() writes to disk asynchronously, but the in-memory preferences hold the new key at
        // once, so the refresh that follows can read it.
        ApiHelper.prefs(activity).edit().putString("api_key", key).apply();
        Toast.makeText(activity, "Saved. Widgets refreshing.", Toast.LENGTH_SHORT).show();
        WidgetRefresher.refreshAll(activity);
        activity.finish();
    }
}
