package com.ralvalor.android.app.ridejoy.util.api;

import a.d.a.a_2;
import a.d.a.b_2;
import a.d.b.e;
import a.g_2;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThreadKt;

import org.json.JSONObject;

/**
 * 只处理 success 结果标志的请求
 */
final class SuccessFlagParser extends e implements b_2 {
    final b_2 onResult;

    SuccessFlagParser(b_2 resultCallback) {
        super(1);
        this.onResult = resultCallback;
    }

    @Override
    public Object a(Object obj) {
        handleResponse((String) obj);
        return g_2.a;
    }

    public final void handleResponse(String it) {
        try {
            // Only the success flag is read, and message and data are ignored. Malformed JSON
            // throws here instead of delivering false.
            final boolean optBoolean = CommonUtil.optBoolean(new JSONObject(it), "success", false);
            final class ResultDelivery extends e implements a_2 {
                ResultDelivery() {
                    super(0);
                }

                @Override
                public Object a() {
                    deliver();
                    return g_2.a;
                }

                public final void deliver() {
                    onResult.a(optBoolean);
                }
            }
            // A failed response arrives as false on onResult and never reaches an error callback.
            MainThreadKt.postOnMainThread(new ResultDelivery());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // 受检的 JSONException 不经声明原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
