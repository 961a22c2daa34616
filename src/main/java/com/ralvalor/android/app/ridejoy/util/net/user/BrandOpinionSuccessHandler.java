package com.ralvalor.android.app.ridejoy.util.net.user;

import a.a.g;
import a.a.t;
import a.d.a.a_2;
import a.d.a.b_2;
import a.d.b.e;
import a.g_2;

import com.ralvalor.android.app.ridejoy.channel.SeriesData;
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
 * Handler of success get brand opinion
 */
final class BrandOpinionSuccessHandler extends e implements b_2<String, g_2> {
    final b_2 success;
    final b_2 failure;

    BrandOpinionSuccessHandler(
            b_2 failure, b_2 success) {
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
     * Parses the opinion reply and posts exactly one callback to the main thread: failure with the
     * server message, or success with the full SeriesData list. If parsing itself throws, the
     * error propagates and neither callback runs.
     */
    public void onResponse(final String it) {
        try {
            JSONObject jsonObject = new JSONObject(it);
            // false is the fallback, so a reply without the flag takes the failure branch.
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
                // getJSONArray throws if "data" is absent or not an array, even when success is
                // true.
                JSONArray list = jsonObject.getJSONArray("data");
                final List<SeriesData> results = new ArrayList<>();
                Iterable<Integer> indices = (Iterable) a.e.d.b(0, list.length());
                Collection<JSONObject> items = new ArrayList<>(g.a(indices, 10));
                Iterator<Integer> iterator = indices.iterator();
                while (iterator.hasNext()) {
                    // Each element must be a JSON object, or getJSONObject throws.
                    items.add(list.getJSONObject(((t) iterator).b()));
                }
                for (JSONObject json : items) {
                    results.add(new SeriesData(json));
                }
                callback = new a_2<g_2>() {
                    @Override
                    public g_2 a() {
                        success.a(results);
                        return g_2.a;
                    }
                };
            }
            MainThreadKt.postOnMainThread(callback);
        } catch (Throwable e) {
            throw VipApi.sneakyThrow(e);
        }
    }
}
