/*
 * Holds one channel read from a JSON object, with a selection flag that callers set and read
 * themselves. The JSON constructor reads "id", "name" and "status", passing 0, null and 0 as the
 * fallback values to CommonUtil.
 */
package com.ralvalor.android.app.ridejoy.channel;

import kotlin.jvm.internal.Intrinsics;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;

import org.json.JSONObject;

public final class Channel {
    /**
     * Never read from JSON. It starts false and changes only through setSelected.
     */
    private boolean selected;
    private int id;
    private String name;
    private int status;

    public Channel() {
    }

    public Channel(JSONObject json) {
        this();
        // A null json throws here, before any field is read.
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.id = CommonUtil.optInt(json, "id", 0);
        this.name = CommonUtil.optString(json, "name", null);
        this.status = CommonUtil.optInt(json, "status", 0);
    }

    public final int getId() {
        return this.id;
    }

    public final void setId(int v) {
        this.id = v;
    }

    public final void setSelected(boolean v) {
        this.selected = v;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isSelected() {
        return this.selected;
    }
}
