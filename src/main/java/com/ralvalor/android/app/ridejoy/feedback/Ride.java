/*
 * Holds one race entry parsed from a JSON object, with each key read through CommonUtil and 0 or
 * null as the fallback. The date and schedule status stay as the raw strings from the JSON, with
 * no parsing. The getters expose the title, area, leg, rackinger and the two links.
 */
package com.ralvalor.android.app.ridejoy.feedback;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;

import org.json.JSONObject;

/**
 * 文件描述：赛事情况
 */
public final class Ride {
    private int id;
    private String title;
    private String date;
    private int status;
    private String scheduleStatus;
    private String area;
    private String leg;
    private String rackinger;
    private String url;
    private String liveUrl;

    public Ride() {
    }

    public Ride(JSONObject json) {
        this();
        this.id = CommonUtil.optInt(json, "id", 0);
        this.title = CommonUtil.optString(json, "title", null);
        this.date = CommonUtil.optString(json, "date", null);
        // status is the numeric code from JSON, while scheduleStatus is read from a different key
        // and kept as text. The two are not reconciled here.
        this.status = CommonUtil.optInt(json, "status", 0);
        this.scheduleStatus = CommonUtil.optString(json, "scheduleStatus", null);
        this.area = CommonUtil.optString(json, "area", null);
        this.leg = CommonUtil.optString(json, "leg", null);
        this.rackinger = CommonUtil.optString(json, "rackinger", null);
        this.url = CommonUtil.optString(json, "url", null);
        this.liveUrl = CommonUtil.optString(json, "liveUrl", null);
    }

    public String getTitle() {
        return this.title;
    }

    public String getArea() {
        return this.area;
    }

    public String getLeg() {
        return this.leg;
    }

    public String getRackinger() {
        return this.rackinger;
    }

    public String getUrl() {
        return this.url;
    }

    public String getLiveUrl() {
        return liveUrl;
    }
}
