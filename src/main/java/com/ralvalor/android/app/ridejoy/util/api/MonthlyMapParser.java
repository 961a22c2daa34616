package com.ralvalor.android.app.ridejoy.util.api;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.ranges.RangesKt;

import com.ralvalor.android.app.ridejoy.feedback.Ride;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThreadKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按 date 分组的 Ride 列表解析，结果为 date 到列表的映射
 */
final class MonthlyMapParser extends Lambda implements Function1 {
    final Function1 onSuccess;
    final Function1 onError;

    /**
     * The first callback becomes onError and the second becomes onSuccess, which is the reverse of
     * the field order above.
     */
    MonthlyMapParser(Function1 resultCallback, Function1 resultCallback2) {
        super(1);
        this.onError = resultCallback;
        this.onSuccess = resultCallback2;
    }

    @Override
    public Object invoke(Object obj) {
        handleResponse((String) obj);
        return Unit.INSTANCE;
    }

    public final void handleResponse(String it) {
        try {
            String message;
            JSONObject json = new JSONObject(it);
            if (!CommonUtil.optBoolean(json, "success", false)) {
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
                        Function1 callback = onError;
                        String str = message;
                        callback.invoke(new IOException(str));
                    }
                }
                MainThreadKt.postOnMainThread(new ErrorDelivery());
                return;
            }

            // Keys are the date strings. HashMap keeps no order from the data array, so iteration
            // order of the delivered map is unrelated to the response.
            final HashMap hashMap = new HashMap();
            JSONArray mapJSONArray = json.getJSONArray("data");
            Iterable<Integer> indexRange = (Iterable) RangesKt.until(0, mapJSONArray.length());
            int capacity = CollectionsKt.collectionSizeOrDefault(indexRange, 10);
            List<JSONObject> groups = new ArrayList<>(capacity);
            Iterator<Integer> jsonIt = indexRange.iterator();
            while (jsonIt.hasNext()) {
                groups.add(mapJSONArray.getJSONObject(jsonIt.next()));
            }

            // Each group needs both date and array. If either is missing, JSONException is thrown
            // and nothing is posted.
            for (JSONObject levelGroupJSONObject : groups) {
                String str = levelGroupJSONObject.getString("date");
                JSONArray levelJSONArray = levelGroupJSONObject.getJSONArray("array");
                List list = new ArrayList();

                Iterable<Integer> levelRange = (Iterable) RangesKt.until(0, levelJSONArray.length());
                int levelCapacity = CollectionsKt.collectionSizeOrDefault(levelRange, 10);
                List<JSONObject> levels = new ArrayList<>(levelCapacity);
                Iterator<Integer> levelIt = levelRange.iterator();
                while (levelIt.hasNext()) {
                    levels.add(levelJSONArray.getJSONObject(levelIt.next()));
                }

                // An empty array still stores an empty list under its date.
                for (JSONObject levelJSONObject : levels) {
                    list.add(new Ride(levelJSONObject));
                }
                // A repeated date keeps only the last group's list. For example, two groups with
                // the same date holding 3 and 2 rides leave 2.
                hashMap.put(str, list);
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
                    onSuccess.invoke(hashMap);
                }
            }
            // The map is posted only after every group parses, so onSuccess never sees it partly
            // filled.
            MainThreadKt.postOnMainThread(new SuccessDelivery());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // 受检的 JSONException 不经声明原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
