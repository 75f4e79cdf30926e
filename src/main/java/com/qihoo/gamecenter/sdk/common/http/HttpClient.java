/*
 * Sends GET or form POST requests with 15-second connect and read timeouts and returns the body as
 * UTF-8 text. Any failure, whether an I/O error or a status other than 200, comes back as null.
 * encode builds the form text used both as the POST body and as the GET query.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Requests to the pay back end. The system property "pay.server" (such as
 * http://127.0.0.1:8765) takes the place of the scheme and host of every URL.
 */
public class HttpClient {

    private static final HttpClient instance = new HttpClient();

    /**
     * The context is not used; every caller shares the one instance.
     */
    public static HttpClient getInstance(Context context) {
        return instance;
    }

    /**
     * Gives the answer's body, or null when the request fails.
     */
    public String get(String url) {
        return request(url, null);
    }

    public String post(String url, String body) {
        return request(url, body);
    }

    private String request(String url, String body) {
        String server = System.getProperty("pay.server");
        if (!TextUtils.isEmpty(server)) {
            int path = url.indexOf('/', url.indexOf("//") + 2);
            url = server + (path < 0 ? "/" : url.substring(path));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // A non-200 status returns null, just as an exception does, so callers cannot tell the
            // two apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                content.write(buffer, 0, n);
            }
            in.close();
            return content.toString("UTF-8");
        } catch (IOException e) {
            Log.w("HttpClient", url + ": " + e);
            return null;
        }
    }

    /**
     * The params as a form: key=value pairs joined with "&"; a null value is sent empty.
     */
    public static String encode(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            try {
                // Pairs follow the map's iteration order, so a TreeMap gives sorted output.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Only values are URL-encoded; keys are written as given. Example: {a: "x y"}
                    // gives "a=x+y".
                    query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (IOException e) {
                // UTF-8 is a charset every Java platform must support.
                throw new IllegalStateException(e);
            }
        }
        return query.toString();
    }
}
