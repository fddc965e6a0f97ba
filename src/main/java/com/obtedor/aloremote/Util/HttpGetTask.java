/*
 * Each call to execute starts a new thread that opens the url, lets send write any request body,
 * and reads the whole reply as UTF-8 text. The text, or the failure sentinel, is then posted to
 * the main looper, so callbacks may touch views. Subclasses change only send, as HttpPostTask
 * does.
 */
package com.obtedor.aloremote.Util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GETs a url on a background thread and hands the reply to the callback on the main thread.
 * Any failure (no connection, an error status) is reported as "errordade".
 */
public class HttpGetTask {
    private final ResponseCallback callback;

    /**
     * showProgress and message are the callers' waiting indicator; no indicator is shown.
     */
    public HttpGetTask(ResponseCallback callback, boolean showProgress, Activity activity, String message) {
        this.callback = callback;
    }

    public void execute(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Each limit is 15 seconds, so an unreachable server fails after at most 15 s
                    // of connecting, plus up to 15 s for any read that stalls.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    send(connection);
                    // For HTTP error statuses getInputStream throws, and that is how those
                    // statuses end up reported as the sentinel.
                    reply = read(connection.getInputStream());
                } catch (Exception e) {
                    reply = "errordade";
                }
                // The reply is copied into a final variable so the posted Runnable can capture it.
                final String response = reply;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the request before the reply is read; a GET sends nothing.
     */
    void send(HttpURLConnection connection) throws IOException {
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop reads until the stream reports its end, appending only the bytes each read
        // actually filled.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
