/*
 * Adapts OkHttp's callback to two Kotlin functions, routing each outcome either to success with
 * the body text or to failure with an IOException.
 */
package com.ralvalor.android.app.ridejoy.util.http;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ResponseCallback implements Callback {
    final Function1 failure;
    final Function1 success;

    ResponseCallback(Function1 failure, Function1 success) {
        this.failure = failure;
        this.success = success;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A null exception is replaced, so failure receives a non-null IOException.
        if (e != null) {
            this.failure.invoke(e);
        } else {
            this.failure.invoke(new IOException("Unexpected response"));
        }

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response == null) {
            this.failure.invoke(new IOException("response is null"));
        } else {
            ResponseBody body = response.body();
            // Success needs both a body and a 2xx status; a 404, for example, goes to failure.
            if (body != null && response.isSuccessful()) {
                this.success.invoke(body.string());
            } else {
                // The body is not read on this path, so the response is closed here before failure
                // runs.
                response.close();
                this.failure.invoke(new IOException("Unexpected code " + response));
            }
        }
    }
}
