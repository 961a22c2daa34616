/*
 * Turns a JSON response whose data array holds date groups into a map from each date string to the
 * Ride objects of that group, then delivers the map on the main thread. handleResponse first
 * checks the success flag. On failure it posts an IOException with the server message to onError
 * and returns early. On success it walks the outer array, then each group's inner array, builds
 * one list per group and posts the whole map to onSuccess.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.ranges.RangesKt;

import com.ralvalor.android.app.ridejoy.feedback.Ride;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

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

    MonthlyMapParser(Function1 onError, Function1 onSuccess) {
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
            // An absent success key is read as false, so the error path runs.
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
                        onError.invoke(new IOException(message));
                    }
                }
                MainThread.postOnMainThread(new ErrorDelivery());
                // Returning here keeps the map-building code below from running after the error
                // has been posted.
                return;
            }

            // Keys are date strings and values are Ride lists; final so SuccessDelivery can
            // capture it.
            final HashMap ridesByDate = new HashMap();
            JSONArray groupArray = json.getJSONArray("data");
            Iterable<Integer> indexRange = RangesKt.until(0, groupArray.length());
            // A range is not a Collection, so 10 is the initial capacity whatever the array
            // length; the list grows as needed.
            int capacity = CollectionsKt.collectionSizeOrDefault(indexRange, 10);
            List<JSONObject> groups = new ArrayList<>(capacity);
            Iterator<Integer> groupIt = indexRange.iterator();
            while (groupIt.hasNext()) {
                groups.add(groupArray.getJSONObject(groupIt.next()));
            }

            for (JSONObject groupJSON : groups) {
                // Each group needs a date string and an array field named array; getString or
                // getJSONArray throws JSONException otherwise, ending parsing with no callback
                // posted.
                String date = groupJSON.getString("date");
                JSONArray rideArray = groupJSON.getJSONArray("array");
                List rides = new ArrayList();

                Iterable<Integer> rideRange = RangesKt.until(0, rideArray.length());
                int rideCapacity = CollectionsKt.collectionSizeOrDefault(rideRange, 10);
                List<JSONObject> rideObjects = new ArrayList<>(rideCapacity);
                Iterator<Integer> rideIt = rideRange.iterator();
                while (rideIt.hasNext()) {
                    rideObjects.add(rideArray.getJSONObject(rideIt.next()));
                }

                for (JSONObject rideJSON : rideObjects) {
                    rides.add(new Ride(rideJSON));
                }
                // If two groups share a date, put replaces the earlier list, so only the last
                // group's rides remain for that key: groups A:[r1] then A:[r2] give A -> [r2].
                ridesByDate.put(date, rides);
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
                    onSuccess.invoke(ridesByDate);
                }
            }
            // HashMap does not keep the order of the groups in data, so consumers cannot rely on
            // iteration order.
            MainThread.postOnMainThread(new SuccessDelivery());
        } catch (Throwable thrown) {
            // A parsing failure goes back to the caller unchanged, not to onError.
            throw sneakyThrow(thrown);
        }
    }

    // 受检的 JSONException 不经声明原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
