/*
 * Holds an app version record parsed from JSON: a numeric version code, name, description,
 * download link, timestamp and status. Each is read through CommonUtil with 0 or null as the
 * fallback. Only the code, description and download link have getters.
 */
package com.ralvalor.android.app.ridejoy.model.calendar;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;

import org.json.JSONObject;

/**
 * 文件描述：软件版本信息
 */
public final class VersionInfo {
    private int versionCode;
    private String versionName;
    private String versionDesc;
    private String downloadUrl;
    private long timestamp;
    private int status;

    public VersionInfo() {
    }

    public VersionInfo(JSONObject json) {
        this();
        // When "versionCode" yields the passed default, the code is 0, which is lower than any
        // positive code it may be compared with.
        this.versionCode = CommonUtil.optInt(json, "versionCode", 0);
        this.versionName = CommonUtil.optString(json, "versionName", null);
        this.versionDesc = CommonUtil.optString(json, "versionDesc", null);
        this.downloadUrl = CommonUtil.optString(json, "downloadUrl", null);
        this.timestamp = CommonUtil.optLong(json, "timestamp", 0);
        this.status = CommonUtil.optInt(json, "status", 0);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionDesc() {
        return this.versionDesc;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }
}
