package com.ralvalor.android.app.ridejoy.order;

import kotlin.jvm.internal.Intrinsics;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one order parsed from JSON. Of the parsed values, only orderId and payStatus are kept.
 */
public final class Order {
    public static final OrderCompanion companion = new OrderCompanion(null);
    private int payStatus;
    private String orderId;

    public Order() {
    }

    public Order(JSONObject json) throws JSONException {
        this();
        Intrinsics.checkParameterIsNotNull(json, "json");
        // orderId is given a null fallback, so callers must handle an order that has no id.
        this.orderId = CommonUtil.optString(json, "orderId", (String) null);
        // The remaining values, except payStatus, are read but not kept.
        CommonUtil.optDouble(json, "totalPrice", 0.0d);
        this.payStatus = CommonUtil.optInt(json, "payStatus", 0);
        CommonUtil.optInt(json, "userId", 0);
        CommonUtil.optLong(json, "timestamp", 0L);
        CommonUtil.optLong(json, "createdAt", 0L);
        CommonUtil.optLong(json, "updatedAt", 0L);
    }

    public final int getPayStatus() {
        return this.payStatus;
    }

    public static final class OrderCompanion {
        private OrderCompanion() {
        }

        public OrderCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
