/*
 * Performs a blocking HTTP GET with URL-encoded query parameters and parses the body as one JSON
 * object. It must run off the main thread; CKSDKAdapter calls it from doInBackground.
 */
package com.ck.sdk.utils.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUtil {

    public static JSONObject doHttpGetReturnJsonObject(Context context, String url, HashMap<String, String> params)
            throws IOException, JSONException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The first pair gets '?' and later ones '&', so {a=1, b=x y} gives ?a=1&b=x+y in
            // HashMap order. A null key or value makes URLEncoder throw.
            query.append(query.length() == 0 ? '?' : '&')
                    .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // getInputStream throws IOException for status 400 and above, so error bodies are never
        // parsed; a body that is not a JSON object throws JSONException.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}
