package com.ralvalor.android.app.ridejoy.util.api;

import a.d.a.a_2;
import a.d.a.b_2;
import a.d.b.e;
import a.g_2;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThreadKt;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 只处理 data 字段为一个 String 类的请求
 */
final class StringDataParser extends e implements b_2 {
    final b_2 onError;
    final b_2 onSuccess;

    /**
     * The first callback becomes onError and the second becomes onSuccess, which is the reverse of
     * the field order.
     */
    StringDataParser(b_2 resultCallback, b_2 resultCallback2) {
        super(1);
        this.onError = resultCallback;
        this.onSuccess = resultCallback2;
    }

    @Override
    public Object a(Object obj) {
        // Any argument that is not a String fails here with ClassCastException.
        handleResponse((String) obj);
        return g_2.a;
    }

    public final void handleResponse(String it) {
        try {
            String str;
            JSONObject json = new JSONObject(it);
            // On failure, the message field, or a fixed default, becomes an IOException for
            // onError.
            if (!CommonUtil.optBoolean(json, "success", false)) {
                str = CommonUtil.optString(json, "message", "\u672a\u77e5\u9519\u8bef");
                final class ErrorDelivery extends e implements a_2 {
                    ErrorDelivery() {
                        super(0);
                    }

                    @Override
                    public Object a() {
                        deliver();
                        return g_2.a;
                    }

                    public final void deliver() {
                        b_2 callback = onError;
                        callback.a(new IOException(str));
                    }
                }
                MainThreadKt.postOnMainThread(new ErrorDelivery());
            } else {
                // A missing data field throws JSONException here. It is rethrown unchecked, and no
                // callback is posted.
                final String data = json.getString("data");
                final class SuccessDelivery extends e implements a_2 {
                    SuccessDelivery() {
                        super(0);
                    }

                    @Override
                    public Object a() {
                        deliver();
                        return g_2.a;
                    }

                    public final void deliver() {
                        b_2 callback = onSuccess;
                        String value = data;
                        callback.a(value);
                    }
                }
                // The value is read before posting, so a read failure never reaches onSuccess.
                MainThreadKt.postOnMainThread(new SuccessDelivery());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // 受检的 JSONException 不经声明原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
