package com.obtedor.aloremote.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of the server's lists: {"id", "name", "image", "subCount", "parentId"}.
 */
public class Category {
    private final JSONObject json;

    public Category(JSONObject json) {
        this.json = json;
    }

    /**
     * The categories of a reply {"contacts": [category, ...]}; none for a reply that is not such JSON.
     */
    public static List<Category> parseList(String response) {
        List<Category> list = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(response).getJSONArray("contacts");
            for (int i = 0; i < data.length(); i++) {
                list.add(new Category(data.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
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
