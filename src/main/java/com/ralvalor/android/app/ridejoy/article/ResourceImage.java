/*
 * Holds one image of a resource, read from a JSON object with 0 or null as each key's default.
 * Besides the URL it keeps an id and the integer "length" and "height" values, which have no
 * getters.
 */
package com.ralvalor.android.app.ridejoy.article;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文件描述：资源相关图片
 */
public final class ResourceImage implements Serializable {
    private int id;
    private String url;
    private int length;
    private int height;

    public ResourceImage() {
    }

    public ResourceImage(JSONObject json) {
        this();
        this.id = CommonUtil.optInt(json, "id", 0);
        this.url = CommonUtil.optString(json, "url", null);
        this.length = CommonUtil.optInt(json, "length", 0);
        this.height = CommonUtil.optInt(json, "height", 0);
    }

    public String getUrl() {
        return this.url;
    }
}
