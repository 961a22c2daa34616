/*
 * Reports only whether a JSON response's success field is true, passing that boolean to onResult
 * on the main thread. The body is parsed once, and the flag is read with false as its default. The
 * value is captured by the posted ResultDelivery. No separate error callback exists, so a failed
 * request shows up only as false.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import org.json.JSONObject;

/**
 * 只处理 success 结果标志的请求
 */
final class SuccessFlagParser extends Lambda implements Function1 {
    final Function1 onResult;

    SuccessFlagParser(Function1 onResult) {
        super(1);
        this.onResult = onResult;
    }

    @Override
    public Object invoke(Object body) {
        handleResponse((String) body);
        return Unit.INSTANCE;
    }

    public final void handleResponse(String body) {
        try {
            // A body with no success key yields false; a body that is not a JSON object throws,
            // and the catch below sends that failure back to the caller without posting any
            // result.
            final boolean succeeded = CommonUtil.optBoolean(new JSONObject(body), "success", false);
            final class ResultDelivery extends Lambda implements Function0 {
                ResultDelivery() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    deliver();
                    return Unit.INSTANCE;
                }

                public final void deliver() {
                    onResult.invoke(succeeded);
                }
            }
            MainThread.postOnMainThread(new ResultDelivery());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // 受检的 JSONException 不经声明原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
