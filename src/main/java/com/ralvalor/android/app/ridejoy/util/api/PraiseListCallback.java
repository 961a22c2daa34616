/*
 * Parses a JSON response string into a list of ResourceDetail objects and delivers the outcome
 * through MainThread.postOnMainThread. When "success" is not true, onError receives an IOException
 * built from the response message, and the method returns. Otherwise every element of the "data"
 * array is read and converted to a ResourceDetail, and the whole list goes to onSuccess. Reading
 * and conversion run on the calling thread, and only the callback is deferred.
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

import com.ralvalor.android.app.ridejoy.article.ResourceDetail;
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
 * Parses a list response into ResourceDetail objects and posts either onError or onSuccess on the
 * main thread. Invalid JSON posts neither and is rethrown.
 */
final class PraiseListCallback
        extends Lambda
        implements Function1 {
    /**
     * Gets an IOException whose message is the response's "message" or the fallback text.
     */
    final Function1 onError;
    /**
     * Gets a List<ResourceDetail> in the order of the data array.
     */
    final Function1 onSuccess;

    PraiseListCallback(final Function1 onError, final Function1 onSuccess) {
        super(1);
        this.onError = onError;
        this.onSuccess = onSuccess;
    }

    /**
     * Function1 entry point; a non-String value fails the cast with ClassCastException before
     * parsing.
     */
    @Override
    public Object invoke(Object value) {
        this.parsePraiseList((String) value);
        return Unit.INSTANCE;
    }

    public final void parsePraiseList(final String response) {
        try {
            // Malformed JSON throws here on the calling thread and goes to the catch below.
            final JSONObject json = new JSONObject(response);
            // A missing "success" field counts as failure, so only an explicit true reaches the
            // parsing below.
            if (!CommonUtil.optBoolean(json, "success", false)) {
                // The fallback message is used when the body has no "message" field.
                final String message = CommonUtil.optString(json, "message", "未知错误");
                final class ErrorNotifier extends Lambda implements Function0 {
                    ErrorNotifier() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        this.notifyError();
                        return Unit.INSTANCE;
                    }

                    public final void notifyError() {
                        // message is captured when the notifier is created, so the posted task
                        // does not touch json.
                        PraiseListCallback.this.onError.invoke(new IOException(message));
                    }
                }
                MainThread.postOnMainThread(
                        new ErrorNotifier()
                );
                // Returning here keeps the success path from also running after the error is
                // posted.
                return;
            }

            // With success true, a missing or non-array "data" throws JSONException, which is
            // rethrown without any callback.
            final JSONArray jsonArray = json.getJSONArray("data");
            final List<ResourceDetail> items = new ArrayList<>();

            // Index range 0 until length: a 3-element array yields 0, 1, 2, and an empty one
            // yields nothing.
            Iterable<Integer> iterable = RangesKt.until(0, jsonArray.length());
            // An int range is not a Collection, so this returns the default 10, used only as the
            // starting capacity.
            int size = CollectionsKt.collectionSizeOrDefault(iterable, 10);
            Collection collection = new ArrayList<>(size);
            Iterator<Integer> iterator = iterable.iterator();
            while (iterator.hasNext()) {
                // The cast holds because an int range iterates with an IntIterator, which yields
                // unboxed ints.
                int i = ((IntIterator) iterator).nextInt();
                // A non-object element throws, so no part of the list is delivered.
                JSONObject element = jsonArray.getJSONObject(i);
                collection.add(element);
            }
            for (JSONObject item : (List<JSONObject>) collection) {
                // A null item throws here, aborting before onSuccess is posted.
                Intrinsics.checkExpressionValueIsNotNull(item, "it");
                // A throwing ResourceDetail constructor also reaches the catch, so no partial list
                // is delivered.
                items.add(new ResourceDetail(item));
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
                    PraiseListCallback.this.onSuccess.invoke(items);
                }
            }
            // Posted only after every element is converted; an empty "data" array posts an empty
            // list.
            MainThread.postOnMainThread(
                    new ResultNotifier()
            );
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword only tells Java this path ends.
            throw rethrow(thrown);
        }
    }

    // Propagates checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as unchecked at the call site, so a checked exception leaves without a
        // throws clause.
        throw (T) thrown;
    }
}
