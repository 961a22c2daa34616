/*
 * Describes one resource category parsed from JSON and decides its resource type, letting the
 * category id override the type sent by the server for a few ids. The enabled flag is not read
 * from JSON: it starts false and changes only through setEnabled.
 */
package com.ralvalor.android.app.ridejoy.article;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;

import org.json.JSONObject;

/**
 * 文件描述：资源分类
 */
public final class ResourceCategory {
    private int id;
    private String name;
    private String description;
    private boolean enabled;

    private int resourceType;

    public ResourceCategory() {
    }

    public ResourceCategory(JSONObject json) {
        this();
        this.id = CommonUtil.optInt(json, "id", 0);
        this.name = CommonUtil.optString(json, "name", null);
        this.description = CommonUtil.optString(json, "description", null);
        // 部分分类的资源类型固定，其余取自 JSON
        int type;
        // For example, id 15 gives type 6 whatever "resourceType" holds. An id such as 3 takes the
        // JSON value, with 0 passed as the fallback.
        switch (this.id) {
            case 15:
                type = 6;
                break;
            case 16:
                type = 7;
                break;
            case 12:
                type = 5;
                break;
            default:
                type = CommonUtil.optInt(json, "resourceType", 0);
                break;
        }
        this.resourceType = type;
    }

    public int getId() {
        return this.id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return this.name;
    }

    public int getResourceType() {
        return resourceType;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
