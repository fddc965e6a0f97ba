/*
 * HttpPostTask adds a body to HttpGetTask's request. Its send switches the request to POST and
 * writes the query as UTF-8 bytes; the caller must have url-encoded the query already. Threading
 * and reply handling are inherited unchanged.
 */
package com.obtedor.aloremote.Util;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * POSTs an url-encoded query, with the same replies as HttpGetTask.
 */
public class HttpPostTask extends HttpGetTask {
    private final String query;

    public HttpPostTask(ResponseCallback callback, boolean showProgress, Activity activity, String message, String query) {
        super(callback, showProgress, activity, message);
        this.query = query;
    }

    @Override
    void send(HttpURLConnection connection) throws IOException {
        // The method and the output flag must be set before getOutputStream, which opens the
        // request.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(query.getBytes(StandardCharsets.UTF_8));
        out.close();
    }
}
