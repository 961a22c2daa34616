/*
 * Turns the brand opinion response body into a list of SeriesData or an IOException and defers the
 * matching caller callback through MainThread.postOnMainThread. invoke forwards the body to
 * onResponse, which parses in the calling thread and posts only the final callback. The failure
 * function is kept alongside success because a body reporting no success is turned into an
 * IOException here.
 */
package com.ralvalor.android.app.ridejoy.util.net.user;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.ralvalor.android.app.ridejoy.channel.SeriesData;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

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
final class BrandOpinionSuccessHandler extends Lambda<Unit> implements Function1<String, Unit> {
    final Function1 success;
    final Function1 failure;

    BrandOpinionSuccessHandler(
            Function1 failure, Function1 success) {
        super(1);
        this.failure = failure;
        this.success = success;
    }

    @Override
    public Unit invoke(String it) {
        onResponse(it);
        return Unit.INSTANCE;
    }

    public void onResponse(final String it) {
        try {
            JSONObject jsonObject = new JSONObject(it);
            // false is the fallback passed for success, so a body that does not affirm success
            // goes to failure.
            boolean ok = CommonUtil.optBoolean(jsonObject, "success", false);
            Function0<Unit> callback;
            if (!ok) {
                // The message text, or an empty string as the fallback, becomes the IOException
                // message.
                String message = CommonUtil.optString(jsonObject, "message", "");
                final IOException error = new IOException(message);
                callback = new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        failure.invoke(error);
                        return Unit.INSTANCE;
                    }
                };
            } else {
                // data must be a JSON array; getJSONArray throws otherwise, and that error escapes
                // through the catch instead of reaching failure.
                JSONArray list = jsonObject.getJSONArray("data");
                final List<SeriesData> results = new ArrayList<>();
                // For an array of length 2 the range is 0, 1; a length of 0 gives an empty range
                // and success gets an empty list.
                Iterable<Integer> indices = (Iterable) kotlin.ranges.RangesKt.until(0, list.length());
                // The size hint only sets initial capacity: the range's size if it is a
                // Collection, otherwise 10.
                Collection<JSONObject> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
                Iterator<Integer> iterator = indices.iterator();
                while (iterator.hasNext()) {
                    // nextInt on the IntIterator avoids boxing; getJSONObject throws when an
                    // element is not an object.
                    items.add(list.getJSONObject(((IntIterator) iterator).nextInt()));
                }
                for (JSONObject json : items) {
                    results.add(new SeriesData(json));
                }
                callback = new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        success.invoke(results);
                        return Unit.INSTANCE;
                    }
                };
            }
            MainThread.postOnMainThread(callback);
        } catch (Throwable e) {
            // Parse errors propagate unchanged to the invoker of this handler.
            throw VipApi.sneakyThrow(e);
        }
    }
}
