/*
 * Shows a settings screen whose text field starts with the API key from api.ApiHelper; the save
 * button goes to SaveKeyClickListener.
 */
package com.obsarel.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

public class SettingsActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // This lookup must come after setContentView, or the field would not exist yet.
        final EditText apiKeyInput = findViewById(R.id.api_key_input);
        apiKeyInput.setText(api.ApiHelper.getApiKey(this));

        findViewById(R.id.btn_save).setOnClickListener(new SaveKeyClickListener(this, apiKeyInput));
    }
}
