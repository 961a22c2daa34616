package com.ralvalor.android.app.ridejoy.util.api;

import a.a.g;
import a.a.t;
import a.d.a.b_2;
import a.d.b.d;
import a.d.b.e;
import a.g_2;

import com.ralvalor.android.app.ridejoy.article.Article;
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
 * Parses Article entries. Both branches only build an action, and one shared post runs it, so
 * exactly one of onError or onSuccess runs for each body that parses.
 */
final class ItemListOrErrorCallback
        extends e
        implements b_2 {

    final b_2 onError;
    final b_2 onSuccess;

    ItemListOrErrorCallback(final b_2 onError, final b_2 onSuccess) {
        super(1);
        this.onError = onError;
        this.onSuccess = onSuccess;
    }

    @Override
    public Object a(Object value) {
        this.parseItemsOrError((String) value);
        return g_2.a;
    }

    public final void parseItemsOrError(final String response) {
        try {
            // Assigned on every branch; the single post below relies on that.
            e action;
            final JSONObject json = new JSONObject(response);
            // A missing "success" field counts as failure.
            if (!CommonUtil.optBoolean(json, "success", false)) {
                // The fallback text is used when "message" is absent.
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
                        ItemListOrErrorCallback.this.onError.a(new IOException(message));
                    }
                }
                action = new ErrorNotifier();
            } else {
                final List<Article> items = (List) new ArrayList<>();
                // A missing or non-array "data" throws JSONException, and then nothing is posted.
                final JSONArray dataArray = json.getJSONArray("data");

                Iterable<Integer> iterable = (Iterable) a.e.d.b(0, dataArray.length());
                int size = g.a(iterable, 10);
                Collection collection = (Collection) (new ArrayList<>(size));
                Iterator<Integer> iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    int i = ((t) iterator).b();
                    // A non-object element throws and discards the whole list.
                    JSONObject element = dataArray.getJSONObject(i);
                    collection.add(element);
                }
                for (JSONObject it : (List<JSONObject>) collection) {
                    d.a(it, "it");
                    items.add(new Article(it));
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
                        ItemListOrErrorCallback.this.onSuccess.a(items);
                    }
                }
                action = new ResultNotifier();
            }
            // Reached only after the list is fully built, so onSuccess never sees a partial
            // result.
            MainThreadKt.postOnMainThread(
                    (a.d.a.a_2) action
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
