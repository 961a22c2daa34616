/*
 * Static helpers for reading JSON fields with defaults, turning numbers and Unix times into
 * display strings, showing toasts and loading images with Glide. The opt methods treat a missing
 * key and an explicit JSON null alike and return the default; otherwise they use the strict
 * getter, so a value of the wrong type raises JSONException, either declared or rethrown
 * unchecked. The date helpers accept seconds or milliseconds and read the fields through Calendar
 * in the device's default time zone.
 */
package com.ralvalor.android.app.ridejoy.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtil {

    public static final double optDouble(JSONObject json, String key, double defaultValue) throws JSONException {
        return json.isNull(key) ? defaultValue : json.getDouble(key);
    }

    public static final boolean optBoolean(JSONObject json, String key, boolean defaultValue) throws JSONException {
        return json.isNull(key) ? defaultValue : json.getBoolean(key);
    }

    /**
     * Unlike optDouble, this lets the checked JSONException from getInt escape without a throws
     * clause by way of rethrow, so the push receiver calls it without catching.
     */
    public static final int optInt(JSONObject json, String key, int defaultValue) {
        try {
            return json.isNull(key) ? defaultValue : json.getInt(key);
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public static final String optString(JSONObject json, String key, String defaultValue) {
        try {
            return json.isNull(key) ? defaultValue : json.getString(key);
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public static final JSONArray optJSONArray(JSONObject json, String key, JSONArray defaultValue) throws JSONException {
        return json.isNull(key) ? defaultValue : json.getJSONArray(key);
    }

    public static final JSONObject optJSONObject(JSONObject json, String key, JSONObject defaultValue) throws JSONException {
        return json.isNull(key) ? defaultValue : json.getJSONObject(key);
    }

    /**
     * Drops the fraction only when the value is whole: 3.0 becomes "3" while 3.25 stays "3.25".
     */
    public static final String doubleToString(double value) {
        long whole = (long)value;
        return whole - value == 0 ?
                String.valueOf(whole) : String.valueOf(value);
    }

    public static final void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static final void loadImage(ImageView view,
                                         String url,
                                         int placeholderResId) {
        // With no resource id given, the view's current drawable serves as the placeholder, so the
        // old image stays visible until the new one arrives.
        if (placeholderResId == 0){
            Glide.with(view.getContext())
                    .load(url)
                    .apply(new RequestOptions().placeholder(view.getDrawable()))
                    .into(view);
        }else{
            Glide.with(view.getContext())
                    .load(url)
                    .apply(new RequestOptions().placeholder(placeholderResId))
                    .into(view);
        }
    }

    public static final long optLong(JSONObject json, String key, long defaultValue) {
        try {
            return json.isNull(key) ? defaultValue : json.getLong(key);
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // Formats a yyyyMMdd number, e.g. 20180315, with the given separator.
    public static final String formatDate(int date,
                                            String separator) {
        // Values under 10000 have no month and day digits and give an empty string.
        if (date < 10000) return "";
        // The last two digits are the day, the two before them the month and the rest the year; a
        // number ending in 0305 gives month 03 and day 05 after padding.
        int day = date % 100;
        int month = date % 10000 / 100;
        int year = date / 10000;

        return year + separator +
                (month < 10 ? "0" + month : String.valueOf(month)) + separator +
                (day < 10 ? "0" + day : String.valueOf(day));
    }

    public static final String formatTimestamp(long rawTimestamp,
                                               String separator) {
        // Values above 10^10 are taken as milliseconds and smaller ones as seconds, so 1521072000
        // becomes 1521072000000.
        long timestamp = rawTimestamp > 10000000000L ? rawTimestamp : rawTimestamp * 1000;

        // Calendar months start at 0, hence the +1 below; the fields are read in the default time
        // zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)  + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return year + separator +
                (month < 10 ? "0" + month : String.valueOf(month)) + separator +
                (day < 10 ? "0" + day : String.valueOf(day));
    }

    public static final String formatTimeAgo(long rawTimestamp){
        // Normalises to seconds with the same 10^10 threshold as formatTimestamp, dividing
        // millisecond values by 1000.
        long timestamp = rawTimestamp > 10000000000L ? rawTimestamp / 1000 : rawTimestamp;

        long current = System.currentTimeMillis() / 1000;
        long duration = current - timestamp;
        // Up to 60 seconds counts as just now (刚刚), and so does a negative duration from a future
        // time.
        if (duration <= 60) {
            return "刚刚";
        }else if (duration < 3600) {
            // Whole minutes, rounded down: 150 seconds gives "2分钟前".
            return (int) (duration / 60) + "分钟前";
        }else if (duration < 86400) {
            // Whole hours, rounded down: anything from 7200 to 10799 seconds gives "2小时前".
            return (int) (duration / 3600) + "小时前";
        }else if (duration >= 86400){
            if (duration < 86400 * 3) {
                // Under three days the result is in whole days: 100000 seconds gives "1天前".
                return (int) (duration / 3600 / 24) + "天前";
            }else{
                // From three days on, an absolute zero-padded date is shown: month-day inside the
                // current year, year-month-day otherwise; the seconds are scaled back to
                // milliseconds for Calendar.
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);

                calendar.setTimeInMillis(timestamp * 1000);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH)  + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                if (currentYear == year){
                    return (month < 10 ? "0" + month : String.valueOf(month)) + "-" +
                            (day < 10 ? "0" + day : String.valueOf(day));
                }else{
                    return year + "-" +
                            (month < 10 ? "0" + month : String.valueOf(month)) + "-" +
                            (day < 10 ? "0" + day : String.valueOf(day));
                }
            }
        }else{
            return (int) (duration / 3600) + "小时前";
        }
    }

    // Rethrows the exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
