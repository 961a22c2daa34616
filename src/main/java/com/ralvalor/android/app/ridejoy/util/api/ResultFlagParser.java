/*
 * Reduces a JSON response to a single boolean and hands it to onResult on the main thread. The
 * flag is true only when success is true and the integer data field equals 1. Every other body
 * that parses gives false, including a body whose success flag is false. No error callback exists.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import org.json.JSONObject;

/**
 * 只处理 data 字段为一个 0/1 结果标志的请求
 */
final class ResultFlagParser extends Lambda implements Function1 {
    final Function1 onResult;

    ResultFlagParser(Function1 onResult) {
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
            JSONObject json = new JSONObject(body);
            boolean succeeded = CommonUtil.optBoolean(json, "success", false);
            // The BooleanRef lets the posted ResultDelivery read the value decided here. For
            // example, success true with data 1 gives true; success true with data 2, or success
            // false with data 1, gives false.
            final Ref.BooleanRef flag = new Ref.BooleanRef();
            flag.element = false;
            if (succeeded && CommonUtil.optInt(json, "data", 0) == 1) {
                flag.element = true;
            }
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
                    onResult.invoke(flag.element);
                }
            }
            MainThread.postOnMainThread(new ResultDelivery());
        } catch (Throwable thrown) {
            // Only a body that cannot be parsed escapes, and it reaches the caller with no result
            // posted.
            throw sneakyThrow(thrown);
        }
    }

    // 受检的 JSONException 不经声明原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
