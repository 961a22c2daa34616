/*
 * Parses a JSON response string into a list of ResourceCategory objects and posts it to a single
 * success callback. Unlike the other parsers here it ignores any success flag and has no error
 * callback: a missing data field yields an empty list, and onSuccess is posted through
 * MainThread.postOnMainThread whenever the response parses. A malformed response or non-object
 * element is rethrown to the caller, and nothing is posted.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.ranges.RangesKt;

import com.ralvalor.android.app.ridejoy.article.ResourceCategory;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class OptionalItemListCallback
        extends Lambda
        implements Function1 {
    final Function1 onSuccess;

    OptionalItemListCallback(final Function1 onSuccess) {
        super(1);
        this.onSuccess = onSuccess;
    }

    @Override
    public Object invoke(Object value) {
        this.parseOptionalItems((String) value);
        return Unit.INSTANCE;
    }

    public final void parseOptionalItems(final String response) {
        try {
            final JSONObject json = new JSONObject(response);
            // null is passed as the default argument, so the check below covers a response without
            // data.
            final JSONArray jsonArray = CommonUtil.optJSONArray(json, "data", null);
            final List<ResourceCategory> items = new ArrayList<>();

            // A null array skips parsing, so onSuccess receives an empty list rather than an
            // exception.
            if (jsonArray != null) {
                Iterable<Integer> iterable = RangesKt.until(0,
                        jsonArray.length());
                // IntRange is not a Collection, so this yields the default 10, used only as
                // initial capacity.
                int size = CollectionsKt.collectionSizeOrDefault(iterable, 10);
                Collection collection = new ArrayList<>(size);
                Iterator<Integer> iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    int i = ((IntIterator) iterator).nextInt();
                    JSONObject element = jsonArray.getJSONObject(i);
                    collection.add(element);
                }

                // Elements are all fetched first, so a bad element throws before any
                // ResourceCategory is built. Example: a data array of two objects gives indices 0
                // and 1 and a two-item list.
                for (JSONObject item : (List<JSONObject>) collection) {
                    Intrinsics.checkExpressionValueIsNotNull(item, "it");
                    items.add(new ResourceCategory(item));
                }
            }

            final class ResultNotifier extends Lambda implements Function0 {
                ResultNotifier() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    this.notifyResult();
                    return Unit.INSTANCE;
                }

                public final void notifyResult() {
                    OptionalItemListCallback.this.onSuccess.invoke(items);
                }
            }
            MainThread.postOnMainThread(
                    new ResultNotifier()
            );
        } catch (Throwable thrown) {
            // rethrow never returns; the throw only marks this path as ending for the compiler.
            throw rethrow(thrown);
        }
    }

    // Propagates checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
