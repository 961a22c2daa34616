/*
 * Holds one product parsed from a JSON object. The constructor reads seven keys, passing 0 for
 * ints, 0.0 for doubles and null for strings as fallbacks to CommonUtil. Only id, name, days and
 * discountPrice have getters. description, status and price are stored but not exposed here.
 */
package com.ralvalor.android.app.ridejoy.order;

import kotlin.jvm.internal.Intrinsics;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class Product {
    private int id;
    private String name;
    private String description;
    private int days;
    private int status;
    private double price;
    private double discountPrice;

    public Product() {
    }

    /**
     * A null json throws before any field is read. The constructor also declares JSONException.
     */
    public Product(JSONObject json) throws JSONException {
        this();
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.id = CommonUtil.optInt(json, "id", 0);
        this.name = CommonUtil.optString(json, "name", (String) null);
        this.description = CommonUtil.optString(json, "description", (String) null);
        this.days = CommonUtil.optInt(json, "days", 0);
        this.status = CommonUtil.optInt(json, "status", 0);
        // price and discountPrice are read on their own. Nothing here checks that the discount is
        // lower than the price.
        this.price = CommonUtil.optDouble(json, "price", 0.0d);
        this.discountPrice = CommonUtil.optDouble(json, "discountPrice", 0.0d);
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final int getDays() {
        return this.days;
    }

    public final double getDiscountPrice() {
        return this.discountPrice;
    }
}
