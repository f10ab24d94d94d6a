package api;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The settings preferences, the stored API key and the JSON fetch that the widgets share. */
public final class ApiHelper {

    private ApiHelper() {}

    public static SharedPreferences prefs(Context cx) {
        return cx.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The saved API key, or "" when none is set. */
    public static String getApiKey(Context cx) {
        return prefs(cx).getString("api_key", "");
    }

    /**
     * GETs the URL and returns the body. The system property api.base (for example
     * http://127.0.0.1:8765) takes the place of the URL's scheme and host.
     */
    public static String fetchJson(String url, String key) throws IOException {
        String base = System.getProperty("api.base");
        if (base != null) url = base + new URL(url).getFile();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            if (!key.isEmpty()) c.setRequestProperty("Authorization", "Bearer " + key);
            int status = c.getResponseCode();
            if (status < 200 || status > 299) throw new IOException("HTTP " + status);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            c.disconnect();
        }
    }

    /** A short readable reason: the exception's message, or its class name when it has none. */
    public static String errorText(Exception e) {
        String m = e.getMessage();
        return m == null || m.isEmpty() ? e.getClass().getSimpleName() : m;
    }
}
