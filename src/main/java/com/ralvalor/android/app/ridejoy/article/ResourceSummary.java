/*
 * Holds a short view of a resource (its id, title, creation time and images), parsed from JSON the
 * same way as ResourceDetail. Each "imageVos" entry becomes a ResourceImage, and a non-object
 * entry makes the constructor throw JSONException.
 */
package com.ralvalor.android.app.ridejoy.article;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：资源摘要
 */
public final class ResourceSummary {
    private int resourceId;
    private String resourceTitle;
    private long createdAt;
    private List<ResourceImage> images;

    public int getResourceId() {
        return resourceId;
    }

    public String getResourceTitle() {
        return resourceTitle;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public List<ResourceImage> getImages() {
        return images;
    }

    public ResourceSummary() {
    }

    public ResourceSummary(JSONObject json) throws JSONException {
        this();
        this.resourceId = CommonUtil.optInt(json, "resourceId", 0);
        this.resourceTitle = CommonUtil.optString(json, "resourceTitle", null);
        this.createdAt = CommonUtil.optLong(json, "createdAt", 0);
        JSONArray array = CommonUtil.optJSONArray(json, "imageVos", null);
        if (null != array) {
            ArrayList<ResourceImage> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(new ResourceImage(array.getJSONObject(i)));
            }
            // An empty "imageVos" array is treated like a missing one: images stays null, so
            // callers check getImages for null rather than for emptiness.
            if (list.size() > 0) {
                this.images = new ArrayList<>(list);
            }
        }
    }
}
