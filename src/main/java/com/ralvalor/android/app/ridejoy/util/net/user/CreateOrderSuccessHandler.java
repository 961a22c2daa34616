/*
 * Reads the create order response body and defers either failure with an IOException or success
 * with two strings, orderId and result, through MainThread.postOnMainThread. invoke forwards the
 * body to onResponse, where parsing happens in the calling thread. Unlike the list handlers, each
 * branch posts its own callback.
 */
package com.ralvalor.android.app.ridejoy.util.net.user;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Handler of success create order task
 */
final class CreateOrderSuccessHandler extends Lambda<Unit> implements Function1<String, Unit> {
    final Function2 success;
    final Function1 failure;

    CreateOrderSuccessHandler(Function1 failure, Function2 success) {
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
            // false is the fallback for success, so anything other than an affirmed success goes
            // to failure.
            boolean ok = CommonUtil.optBoolean(jsonObject, "success", false);
            Function0<Unit> callback;
            if (!ok) {
                // The server message, or an empty string if none, becomes the exception text.
                String message = CommonUtil.optString(jsonObject, "message", "");
                final IOException error = new IOException(message);
                callback = new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        failure.invoke(error);
                        return Unit.INSTANCE;
                    }
                };
                MainThread.postOnMainThread(callback);
            } else {
                // data must be a JSON object; getJSONObject throws otherwise, and the exception
                // leaves through the catch.
                JSONObject data = jsonObject.getJSONObject("data");
                // result and orderId are both required strings; getString throws if either key is
                // missing.
                final String result = data.getString("result");
                final String orderId = data.getString("orderId");
                callback = new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Arguments are passed as orderId first, then result, which is the order
                        // the caller's Function2 receives.
                        success.invoke(orderId, result);
                        return Unit.INSTANCE;
                    }
                };
                MainThread.postOnMainThread(callback);
            }
        } catch (Throwable e) {
            // A parse error is rethrown unchanged to the invoker, and failure is not called for
            // it.
            throw VipApi.sneakyThrow(e);
        }
    }
}
