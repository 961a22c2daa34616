/*
 * Turns the order info response body into one Order or an IOException and defers the matching
 * caller callback through MainThread.postOnMainThread. invoke forwards the body to onResponse,
 * which parses in the calling thread and posts once at the end. A body that reports no success is
 * sent to failure from here.
 */
package com.ralvalor.android.app.ridejoy.util.net.user;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.ralvalor.android.app.ridejoy.order.Order;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Handler of success get order info task
 */
final class OrderInfoSuccessHandler extends Lambda<Unit> implements Function1<String, Unit> {
    final Function1 success;
    final Function1 failure;

    OrderInfoSuccessHandler(Function1 failure, Function1 success) {
        super(1);
        this.failure = failure;
        this.success = success;
    }

    @Override
    public Unit invoke(String it) {
        onResponse(it);
        return Unit.INSTANCE;
    }

    public void onResponse(final String it) {
        try {
            JSONObject jsonObject = new JSONObject(it);
            // false is the fallback for success, so a body without an affirmed success takes the
            // failure branch.
            boolean ok = CommonUtil.optBoolean(jsonObject, "success", false);
            Function0<Unit> callback;
            if (!ok) {
                // The message, or an empty string as the fallback, becomes the IOException text.
                String message = CommonUtil.optString(jsonObject, "message", "");
                final IOException error = new IOException(message);
                callback = new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        failure.invoke(error);
                        return Unit.INSTANCE;
                    }
                };
            } else {
                // data must be an object; getJSONObject throws if it is missing, and the Order is
                // built before posting, so its construction errors also land in the catch.
                final Order order = new Order(jsonObject.getJSONObject("data"));
                callback = new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        success.invoke(order);
                        return Unit.INSTANCE;
                    }
                };
            }
            MainThread.postOnMainThread(callback);
        } catch (Throwable e) {
            // Errors here are rethrown unchanged to the invoker of this handler and never reach
            // failure.
            throw VipApi.sneakyThrow(e);
        }
    }
}
