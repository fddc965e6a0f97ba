/*
 * Each screen implements this to handle the reply text of one request.
 */
package com.obtedor.aloremote.Util;

/**
 * Receives a server reply on the main thread, or "errordade" when the request failed.
 */
public interface ResponseCallback {
    void onResponse(String response);
}
