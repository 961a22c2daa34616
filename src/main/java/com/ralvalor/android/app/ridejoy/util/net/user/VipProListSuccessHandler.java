/*
 * Turns the VIP product list response body into a list of Product or an IOException and defers the
 * matching caller callback through MainThread.postOnMainThread. invoke forwards the body to
 * onResponse, which parses in the calling thread and posts once at the end. It differs from the
 * brand handlers in tolerating a missing data array, which yields an empty product list instead of
 * an exception. A body that does not report success is routed to failure here, so both caller
 * functions are kept.
 */
package com.ralvalor.android.app.ridejoy.util.net.user;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.ralvalor.android.app.ridejoy.order.Product;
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
 * Handler of success fetch vip product list
 */
final class VipProListSuccessHandler extends Lambda<Unit> implements Function1<String, Unit> {
    final Function1 success;
    final Function1 failure;

    VipProListSuccessHandler(Function1 failure, Function1 success) {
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
            // The fallback passed for success is false, so anything but an affirmed success goes
            // to the failure branch.
            boolean ok = CommonUtil.optBoolean(jsonObject, "success", false);
            Function0<Unit> callback;
            if (!ok) {
                // The server message, or an empty string as the fallback, becomes the IOException
                // text.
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
                // null is the fallback passed for data, so a body with success but no data array
                // skips the loop and success receives an empty list.
                JSONArray array = CommonUtil.optJSONArray(jsonObject, "data", null);
                final List<Product> results = new ArrayList<>();
                if (array != null) {
                    // For an array of 3 objects the range is 0, 1, 2, producing three Products in
                    // array order; a length of 0 also leaves the list empty.
                    Iterable<Integer> indices = (Iterable) kotlin.ranges.RangesKt.until(0, array.length());
                    // The size hint only sets initial capacity: the range's size if it is a
                    // Collection, otherwise 10.
                    Collection<JSONObject> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
                    Iterator<Integer> iterator = indices.iterator();
                    while (iterator.hasNext()) {
                        // The IntIterator cast lets nextInt read each index unboxed; getJSONObject
                        // throws if an element is not an object, ending in the catch.
                        items.add(array.getJSONObject(((IntIterator) iterator).nextInt()));
                    }
                    for (JSONObject json : items) {
                        results.add(new Product(json));
                    }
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
            // Parse and construction errors are rethrown unchanged to the invoker; failure is not
            // called for them.
            throw VipApi.sneakyThrow(e);
        }
    }
}
