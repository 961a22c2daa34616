/*
 * Parses a JSON response body into a list of Article objects and reports the outcome on the main
 * thread. invoke casts the body to String and calls handleResponse, which reads the success flag.
 * When the flag is false, an IOException carrying the server message goes to onError. Otherwise
 * each element of the data array becomes an Article, and the finished list goes to onSuccess. Both
 * callbacks run later, inside functions posted through MainThread.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.ranges.RangesKt;

import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Article 文章列表解析
 */
final class ArticleListParser extends Lambda implements Function1 {
    final Function1 onSuccess;
    final Function1 onError;

    ArticleListParser(Function1 onError, Function1 onSuccess) {
        super(1);
        this.onError = onError;
        this.onSuccess = onSuccess;
    }

    @Override
    public Object invoke(Object body) {
        handleResponse((String) body);
        return Unit.INSTANCE;
    }

    public final void handleResponse(String body) {
        try {
            String message;
            JSONObject json = new JSONObject(body);
            // A missing success key counts as failure because the default passed is false.
            if (!CommonUtil.optBoolean(json, "success", false)) {
                // Falls back to a fixed default text when the body has no message field.
                message = CommonUtil.optString(json, "message", "\u672a\u77e5\u9519\u8bef");
                final class ErrorDelivery extends Lambda implements Function0 {
                    ErrorDelivery() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        deliver();
                        return Unit.INSTANCE;
                    }

                    public final void deliver() {
                        onError.invoke(new IOException(message));
                    }
                }
                MainThread.postOnMainThread(new ErrorDelivery());
            } else {
                // Final so SuccessDelivery can capture it; it is filled completely before posting,
                // so the callback never sees a partial list.
                final List<Article> list = new ArrayList();

                // getJSONArray throws JSONException when data is missing or not an array; that
                // ends parsing before any callback is posted.
                JSONArray array = json.getJSONArray("data");

                Iterable<Integer> indexRange = RangesKt.until(0, array.length());
                // The range is not a Collection, so the default 10 is used as the initial
                // capacity; the list still grows past it, e.g. to 25 for 25 items.
                int capacity = CollectionsKt.collectionSizeOrDefault(indexRange, 10);
                List<JSONObject> items = new ArrayList<>(capacity);
                Iterator<Integer> iterator = indexRange.iterator();
                while (iterator.hasNext()) {
                    items.add(array.getJSONObject(iterator.next()));
                }

                // Conversion keeps order, so list index i matches data[i]; an empty data array
                // yields an empty list that is still delivered to onSuccess.
                for (JSONObject item : items) {
                    list.add(new Article(item));
                }

                final class SuccessDelivery extends Lambda implements Function0 {
                    SuccessDelivery() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        deliver();
                        return Unit.INSTANCE;
                    }

                    public final void deliver() {
                        onSuccess.invoke(list);
                    }
                }
                MainThread.postOnMainThread(new SuccessDelivery());
            }
        } catch (Throwable thrown) {
            // Any parsing failure goes back to the caller of handleResponse rather than to
            // onError.
            throw sneakyThrow(thrown);
        }
    }

    // 受检的 JSONException 不经声明原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
