/*
 * Category wraps one JSON object from a list reply and reads each field only when asked.
 * org.json's optString returns an empty value for a missing key instead of throwing, so an absent
 * subCount never fails.
 */
package com.obtedor.aloremote.Util;

import org.json.JSONObject;

/**
 * One category of the server's lists: {"id", "name", "image", "subCount", "parentId"}.
 */
public class Category {
    private final JSONObject json;

    public Category(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id");
    }

    public String getTitle() {
        return json.optString("name");
    }

    public String getImage() {
        return json.optString("image");
    }

    public String getSubCount() {
        return json.optString("subCount");
    }

    public String getParentId() {
        return json.optString("parentId");
    }
}
