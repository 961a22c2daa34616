package com.ralvalor.android.app.ridejoy.util.api;

import a.d.a.a_2;
import a.d.a.b_2;
import a.d.b.e;
import a.d.b.f;
import a.g_2;

import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThreadKt;

import org.json.JSONObject;

/**
 * 只处理 data 字段为一个 0/1 结果标志的请求
 */
final class ResultFlagParser extends e implements b_2 {
    final b_2 onResult;

    ResultFlagParser(b_2 resultCallback) {
        super(1);
        this.onResult = resultCallback;
    }

    @Override
    public Object a(Object obj) {
        // Any argument that is not a String fails here with ClassCastException.
        handleResponse((String) obj);
        return g_2.a;
    }

    public final void handleResponse(String it) {
        try {
            JSONObject json = new JSONObject(it);
            boolean optBoolean = CommonUtil.optBoolean(json, "success", false);
            final f.a_2 booleanRef = new f.a_2();
            booleanRef.a = false;
            // The flag ends true only when success is true and data equals 1. Data 2, or success
            // false with data 1, both deliver false.
            if (optBoolean && CommonUtil.optInt(json, "data", 0) == 1) {
                booleanRef.a = true;
            }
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
                    onResult.a(booleanRef.a);
                }
            }
            // A failed response still goes to onResult as false and never reaches an error
            // callback.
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
