package com.ralvalor.android.app.ridejoy.util.net.user;

import a.d.a.a_2;
import a.d.a.b_2;
import a.d.a.c;
import a.d.b.e;
import a.g_2;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThreadKt;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Handler of success create order task
 */
final class CreateOrderSuccessHandler extends e implements b_2<String, g_2> {
    final c success;
    final b_2 failure;

    CreateOrderSuccessHandler(b_2 failure, c success) {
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
     * On success, "data" must hold both "result" and "orderId", or getString throws and no
     * callback is posted. An unsuccessful reply becomes an IOException with the server message,
     * empty if none.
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
                MainThreadKt.postOnMainThread(callback);
            } else {
                JSONObject data = jsonObject.getJSONObject("data");
                final String result = data.getString("result");
                final String orderId = data.getString("orderId");
                callback = new a_2<g_2>() {
                    @Override
                    public g_2 a() {
                        // The order is orderId then result, the reverse of the order they are read
                        // in. Swapping them changes what the success callback of createOrder
                        // receives.
                        success.a(orderId, result);
                        return g_2.a;
                    }
                };
                MainThreadKt.postOnMainThread(callback);
            }
        } catch (Throwable e) {
            throw VipApi.sneakyThrow(e);
        }
    }
}
