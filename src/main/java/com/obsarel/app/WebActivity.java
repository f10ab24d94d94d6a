package com.obsarel.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page of a widget tap: the intent's URL in a WebView. */
public class WebActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        web.loadUrl(getIntent().getDataString());
    }
}
