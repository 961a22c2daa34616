/*
 * Parses a JSON object into a series name and a read-only list of DataPoint values, one per object
 * in its "array" field, kept in array order. Missing fields fall back to the defaults passed to
 * CommonUtil. DataPoint is an inner class, so each point keeps a reference to the SeriesData that
 * built it.
 */
package com.ralvalor.android.app.ridejoy.channel

import com.ralvalor.android.app.ridejoy.util.CommonUtil
import org.json.JSONObject

class SeriesData {
    var name: String? = null
        private set

    var points: List<DataPoint> = listOf()
        private set

    constructor()

    constructor(json: JSONObject) : this() {
        name = CommonUtil.optString(json, "name", null)
        val array = CommonUtil.optJSONArray(json, "array", null)
        if (array != null) {
            val points = ArrayList<DataPoint>()
            for (dict in (0 until array.length()).map { array.getJSONObject(it) }) {
                val point = DataPoint(dict)
                points.add(point)
            }
            // An absent or empty array leaves points as the empty list, never null.
            if (points.isNotEmpty()) {
                this.points = points.toList()
            }
        }
    }

    inner class DataPoint {

        private var id: Int = 0
        var num: Double = 0.0
            private set
        var fullNum: Double = 0.0
            private set
        private var nameCn: String? = null
        var day: String? = null
            private set
        private var name: String? = null

        constructor()

        constructor(json: JSONObject) : this() {
            id = CommonUtil.optInt(json, "id", 0)
            num = CommonUtil.optDouble(json, "num", 0.0)
            fullNum = CommonUtil.optDouble(json, "fullNum", 0.0)
            nameCn = CommonUtil.optString(json, "name_cn", null)
            val dayKey = CommonUtil.optString(json, "day", null)
            // Only the first 10 characters are kept, so a 16-character value is cut to 10. A value
            // shorter than 10 leaves day null.
            if (dayKey != null && dayKey.length >= 10) {
                day = dayKey.substring(0, 10)
            }
            name = CommonUtil.optString(json, "name", null)
        }
    }
}
