/*
 * Parses a JSON response string into either an error or a list of Article objects and posts
 * exactly one notifier for it. invoke casts its argument to String and calls parseItemsOrError,
 * which checks the success flag, then builds either an ErrorNotifier that wraps the message in an
 * IOException for onError or a ResultNotifier that hands the parsed list to onSuccess. Only a
 * single MainThread.postOnMainThread call is made, after the branch has been chosen. A JSON
 * failure is rethrown to the caller, and neither callback runs.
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

import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ItemListOrErrorCallback
        extends Lambda
        implements Function1 {

    final Function1 onError;
    final Function1 onSuccess;

    ItemListOrErrorCallback(final Function1 onError, final Function1 onSuccess) {
        super(1);
        this.onError = onError;
        this.onSuccess = onSuccess;
    }

    @Override
    public Object invoke(Object value) {
        this.parseItemsOrError((String) value);
        return Unit.INSTANCE;
    }

    public final void parseItemsOrError(final String response) {
        try {
            // Holds whichever notifier the branch picks, so the single post below covers both
            // outcomes.
            Lambda action;
            final JSONObject json = new JSONObject(response);
            if (!CommonUtil.optBoolean(json, "success", false)) {
                // The fixed string is passed as the default for a response that lacks a message
                // field.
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
                        ItemListOrErrorCallback.this.onError.invoke(new IOException(message));
                    }
                }
                action = new ErrorNotifier();
            } else {
                final List<Article> items = new ArrayList<>();
                final JSONArray dataArray = json.getJSONArray("data");

                Iterable<Integer> iterable = RangesKt.until(0, dataArray.length());
                // IntRange is not a Collection, so this returns the default 10, used only as the
                // initial capacity.
                int size = CollectionsKt.collectionSizeOrDefault(iterable, 10);
                Collection collection = new ArrayList<>(size);
                Iterator<Integer> iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    int i = ((IntIterator) iterator).nextInt();
                    JSONObject element = dataArray.getJSONObject(i);
                    collection.add(element);
                }
                // All elements are fetched first, so a non-object entry throws before any Article
                // exists and action is never posted. Example: data holding two objects gives
                // indices 0 and 1 and a two-item list; an empty data array still posts an empty
                // list to onSuccess.
                for (JSONObject item : (List<JSONObject>) collection) {
                    Intrinsics.checkExpressionValueIsNotNull(item, "it");
                    items.add(new Article(item));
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
                        ItemListOrErrorCallback.this.onSuccess.invoke(items);
                    }
                }
                action = new ResultNotifier();
            }
            MainThread.postOnMainThread(
                    (Function0) action
            );
        } catch (Throwable thrown) {
            // rethrow never returns; the throw lets the compiler treat this path as ending.
            throw rethrow(thrown);
        }
    }

    // Propagates checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
