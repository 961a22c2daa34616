package com.ralvalor.android.app.ridejoy.util.api;

import a.a.g;
import a.a.t;
import a.d.a.b_2;
import a.d.b.d;
import a.d.b.e;
import a.g_2;

import com.ralvalor.android.app.ridejoy.article.ResourceDetail;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThreadKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a list response into ResourceDetail objects and posts either onError or onSuccess on the
 * main thread. Invalid JSON posts neither and is rethrown.
 */
final class SummaryListCallback
        extends e
        implements b_2 {
    final b_2 onError;
    final b_2 onSuccess;

    SummaryListCallback(final b_2 onError, final b_2 onSuccess) {
        super(1);
        this.onError = onError;
        this.onSuccess = onSuccess;
    }

    @Override
    public Object a(Object value) {
        this.parseSummaries((String) value);
        return g_2.a;
    }

    public final void parseSummaries(final String response) {
        try {
            final JSONObject json = new JSONObject(response);
            // A missing "success" field counts as failure, so only an explicit true reaches the
            // parsing below.
            if (!CommonUtil.optBoolean(json, "success", false)) {
                // The fallback message is used when the body has no "message" field.
                final String message = CommonUtil.optString(json, "message", "未知错误");
                final class ErrorNotifier extends e implements a.d.a.a_2 {
                    ErrorNotifier() {
                        super(0);
                    }

                    @Override
                    public Object a() {
                        this.notifyError();
                        return g_2.a;
                    }

                    public final void notifyError() {
                        SummaryListCallback.this.onError.a(new IOException(message));
                    }
                }
                MainThreadKt.postOnMainThread(
                        (a.d.a.a_2) (new ErrorNotifier())
                );
                // Returning here keeps the success path from also running after the error is
                // posted.
                return;
            }

            // With success true, a missing or non-array "data" throws JSONException, which is
            // rethrown without any callback.
            final JSONArray jsonArray = json.getJSONArray("data");
            final List<ResourceDetail> items = (List) new ArrayList<>();

            Iterable<Integer> iterable = (Iterable) a.e.d.b(0, jsonArray.length());
            int size = g.a(iterable, 10);
            Collection collection = (Collection) (new ArrayList<>(size));
            Iterator<Integer> iterator = iterable.iterator();
            while (iterator.hasNext()) {
                int i = ((t) iterator).b();
                // A non-object element throws, so no part of the list is delivered.
                JSONObject element = jsonArray.getJSONObject(i);
                collection.add(element);
            }
            for (JSONObject it : (List<JSONObject>) collection) {
                d.a(it, "it");
                items.add(new ResourceDetail(it));
            }


            final class ResultNotifier extends e implements a.d.a.a_2 {
                ResultNotifier() {
                    super(0);
                }

                @Override
                public Object a() {
                    this.notifyResult();
                    return g_2.a;
                }

                public final void notifyResult() {
                    SummaryListCallback.this.onSuccess.a(items);
                }
            }
            // Posted only after every element is converted; an empty "data" array posts an empty
            // list.
            MainThreadKt.postOnMainThread(
                    (a.d.a.a_2) (new ResultNotifier())
            );
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Propagates checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
