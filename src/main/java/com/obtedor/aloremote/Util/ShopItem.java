/*
 * ShopItem wraps one shop object of a contacts reply, as AppUtils.parseShops builds them, and
 * reads each field only when asked. Text fields come back empty when they are absent.
 */
package com.obtedor.aloremote.Util;

import org.json.JSONObject;

/**
 * One shop of the server's shops reply.
 */
public class ShopItem {
    private final JSONObject json;

    public ShopItem(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getImage() {
        return json.optString("image");
    }

    public String getAddress() {
        return json.optString("address");
    }

    public String getDeliveryTime() {
        return json.optString("deliveryTime");
    }

    public String getTimeLeft() {
        return json.optString("timeLeft");
    }

    public String getInfo() {
        return json.optString("info");
    }

    public String getLat() {
        return json.optString("lat");
    }

    public String getLon() {
        return json.optString("lon");
    }

    /**
     * optInt gives 0 when the key is missing or is not a number, so an unknown status reads as 0.
     * The same holds for the holiday and count getters below.
     */
    public int getOpenStatus() {
        return json.optInt("openStatus");
    }

    public int getHoliday() {
        return json.optInt("holiday");
    }

    public int getCommentCount() {
        return json.optInt("commentCount");
    }

    public int getLikes() {
        return json.optInt("likes");
    }

    public int getDislikes() {
        return json.optInt("dislikes");
    }
}
