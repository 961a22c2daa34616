package com.ralvalor.android.app.ridejoy.util.api;

import a.a.g;
import a.a.t;
import a.d.a.b_2;
import a.d.b.d;
import a.d.b.e;
import a.g_2;

import com.ralvalor.android.app.ridejoy.article.ResourceCategory;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThreadKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses ResourceCategory entries and posts them to onSuccess. There is no error callback:
 * "success" is never checked, so a failed response still reaches onSuccess.
 */
final class OptionalItemListCallback
        extends e
        implements b_2 {
    final b_2 onSuccess;

    OptionalItemListCallback(final b_2 onSuccess) {
        super(1);
        this.onSuccess = onSuccess;
    }

    @Override
    public Object a(Object value) {
        this.parseOptionalItems((String) value);
        return g_2.a;
    }

    public final void parseOptionalItems(final String response) {
        try {
            final JSONObject json = new JSONObject(response);
            // The null default lets an absent "data" fall through to an empty list instead of
            // throwing.
            final JSONArray jsonArray = CommonUtil.optJSONArray(json, "data", (JSONArray) null);
            final List<ResourceCategory> items = (List) (new ArrayList<>());

            if (jsonArray != null) {
                Iterable<Integer> iterable = (Iterable) a.e.d.b(0,
                        jsonArray.length());
                int size = g.a(iterable, 10);
                Collection collection = (Collection) (new ArrayList<>(size));
                Iterator<Integer> iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    int i = ((t) iterator).b();
                    // A non-object element throws JSONException, which is rethrown, and onSuccess
                    // is then not called.
                    JSONObject element = jsonArray.getJSONObject(i);
                    collection.add(element);
                }

                for (JSONObject it : (List<JSONObject>) collection) {
                    d.a(it, "it");
                    items.add(new ResourceCategory(it));
                }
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
                    OptionalItemListCallback.this.onSuccess.a(items);
                }
            }
            // Posted for every body that parses, possibly with an empty list.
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
