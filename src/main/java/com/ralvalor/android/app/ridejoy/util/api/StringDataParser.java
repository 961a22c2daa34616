/*
 * Extracts the string data field from a JSON response and reports it on the main thread.
 * handleResponse parses the body. When success is false or absent, it posts an IOException built
 * from the message field to onError. Otherwise it reads data and posts it to onSuccess. At most
 * one callback is posted per call; none is posted if parsing throws.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 只处理 data 字段为一个 String 类的请求
 */
final class StringDataParser extends Lambda implements Function1 {
    final Function1 onError;
    final Function1 onSuccess;

    StringDataParser(Function1 onError, Function1 onSuccess) {
        super(1);
        this.onError = onError;
        this.onSuccess = onSuccess;
    }

    @Override
    public Object invoke(Object body) {
        handleResponse((String) body);
        return Unit.INSTANCE;
    }

    public final void handleResponse(String body) {
        try {
            String message;
            JSONObject json = new JSONObject(body);
            if (!CommonUtil.optBoolean(json, "success", false)) {
                // Without a message field, a fixed default text becomes the exception message.
                message = CommonUtil.optString(json, "message", "\u672a\u77e5\u9519\u8bef");
                final class ErrorDelivery extends Lambda implements Function0 {
                    ErrorDelivery() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        deliver();
                        return Unit.INSTANCE;
                    }

                    public final void deliver() {
                        onError.invoke(new IOException(message));
                    }
                }
                MainThread.postOnMainThread(new ErrorDelivery());
            } else {
                // getString throws JSONException when data is missing, and parsing then ends
                // without posting either callback.
                final String data = json.getString("data");
                final class SuccessDelivery extends Lambda implements Function0 {
                    SuccessDelivery() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        deliver();
                        return Unit.INSTANCE;
                    }

                    public final void deliver() {
                        onSuccess.invoke(data);
                    }
                }
                MainThread.postOnMainThread(new SuccessDelivery());
            }
        } catch (Throwable thrown) {
            // The parsing failure returns to the caller of handleResponse instead of being turned
            // into an onError call.
            throw sneakyThrow(thrown);
        }
    }

    // 受检的 JSONException 不经声明原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
