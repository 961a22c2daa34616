/*
 * Formats chart x-axis values as day labels taken from the last series passed to setSeriesList,
 * and falls back to the raw number otherwise.
 */
package com.ralvalor.android.app.ridejoy.lib.mpchart

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.ralvalor.android.app.ridejoy.channel.SeriesData

class AxisDateFormatter: IAxisValueFormatter {

    private var seriesList: List<SeriesData>? = null

    override fun getFormattedValue(value: Float, axis: AxisBase?): String? {
        if (seriesList != null && seriesList!!.isNotEmpty()) {
            val series = seriesList!!.last()
            // The float is truncated to a point index, so 2.9 reads point 2. An index outside the
            // points list, or a short day, returns the fallback "2.9".
            val index = value.toInt()
            val point = series.points.getOrNull(index)
            val day = point?.day
            if (day != null && day.length >= 10) {
                return day.substring(5, 10)
            }
        }
        return "" + value
    }

    fun setSeriesList(value: List<SeriesData>?) {
        this.seriesList = value
    }
}
