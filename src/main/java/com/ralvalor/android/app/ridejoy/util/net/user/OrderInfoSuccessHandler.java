package com.ralvalor.android.app.ridejoy.util.net.user;

import a.d.a.a_2;
import a.d.a.b_2;
import a.d.b.e;
import a.g_2;

import com.ralvalor.android.app.ridejoy.order.Order;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThreadKt;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Handler of success get order info task
 */
final class OrderInfoSuccessHandler extends e implements b_2<String, g_2> {
    final b_2 success;
    final b_2 failure;

    OrderInfoSuccessHandler(b_2 failure, b_2 success) {
        super(1);
        this.failure = failure;
        this.success = success;
    }

    @Override
    public g_2 a(String it) {
        onResponse(it);
        return g_2.a;
    }

    /**
     * Builds the Order from "data" before posting, so a missing or non-object "data" throws here
     * and neither callback runs. An unsuccessful reply becomes an IOException carrying the server
     * message, empty if none.
     */
    public void onResponse(final String it) {
        try {
            JSONObject jsonObject = new JSONObject(it);
            boolean ok = CommonUtil.optBoolean(jsonObject, "success", false);
            a_2<g_2> callback;
            if (!ok) {
                String message = CommonUtil.optString(jsonObject, "message", "");
                final IOException error = new IOException(message);
                callback = new a_2<g_2>() {
                    @Override
                    public g_2 a() {
                        failure.a(error);
                        return g_2.a;
                    }
                };
            } else {
                final Order order = new Order(jsonObject.getJSONObject("data"));
                callback = new a_2<g_2>() {
                    @Override
                    public g_2 a() {
                        success.a(order);
                        return g_2.a;
                    }
                };
            }
            // One post covers both branches, so either callback runs on the main thread.
            MainThreadKt.postOnMainThread(callback);
        } catch (Throwable e) {
            throw VipApi.sneakyThrow(e);
        }
    }
}
