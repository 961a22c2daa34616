package com.ralvalor.android.app.ridejoy.util.net.user;

import a.a.g;
import a.a.t;
import a.d.a.a_2;
import a.d.a.b_2;
import a.d.b.e;
import a.g_2;

import com.ralvalor.android.app.ridejoy.order.Product;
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
 * Handler of success fetch vip product list
 */
final class VipProListSuccessHandler extends e implements b_2<String, g_2> {
    final b_2 success;
    final b_2 failure;

    VipProListSuccessHandler(b_2 failure, b_2 success) {
        super(1);
        this.failure = failure;
        this.success = success;
    }

    @Override
    public g_2 a(String it) {
        onResponse(it);
        return g_2.a;
    }

    /**
     * Unlike the brand handlers, this accepts a successful reply without a "data" array: success
     * then receives an empty list. An unsuccessful reply becomes an IOException with the server
     * message, empty if none.
     */
    public void onResponse(final String it) {
        try {
            JSONObject jsonObject = new JSONObject(it);
            boolean ok = CommonUtil.optBoolean(jsonObject, "success", false);
            a_2<g_2> callback;
            if (!ok) {
                String message = CommonUtil.optString(jsonObject, "message", "");
                final IOException error = new IOException(message);
                callback = new a_2<g_2>() {
                    @Override
                    public g_2 a() {
                        failure.a(error);
                        return g_2.a;
                    }
                };
            } else {
                // null is the fallback and is checked below, so a missing "data" reaches that
                // check instead of throwing.
                JSONArray array = CommonUtil.optJSONArray(jsonObject, "data", null);
                final List<Product> results = new ArrayList<>();
                if (array != null) {
                    Iterable<Integer> indices = (Iterable) a.e.d.b(0, array.length());
                    Collection<JSONObject> items = new ArrayList<>(g.a(indices, 10));
                    Iterator<Integer> iterator = indices.iterator();
                    while (iterator.hasNext()) {
                        // Elements must be JSON objects. Any other element throws, and then no
                        // callback is posted.
                        items.add(array.getJSONObject(((t) iterator).b()));
                    }
                    for (JSONObject json : items) {
                        results.add(new Product(json));
                    }
                }
                callback = new a_2<g_2>() {
                    @Override
                    public g_2 a() {
                        success.a(results);
                        return g_2.a;
                    }
                };
            }
            // One post covers both branches, so either callback runs on the main thread.
            MainThreadKt.postOnMainThread(callback);
        } catch (Throwable e) {
            throw VipApi.sneakyThrow(e);
        }
    }
}
