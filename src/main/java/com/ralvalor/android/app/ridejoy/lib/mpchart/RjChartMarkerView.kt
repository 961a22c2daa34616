/*
 * Fills the chart marker popup with the highlighted entry's value. The label comes either from a
 * "name==day" string in the entry's data or from the x-axis formatter. The entry data must be a
 * String, because the cast throws for anything else.
 */
package com.ralvalor.android.app.ridejoy.lib.mpchart

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.ralvalor.android.app.ridejoy.R
import java.text.DecimalFormat

class RjChartMarkerView(
        context: Context,
        private val xAxisValueFormatter: IAxisValueFormatter): MarkerView(context, R.layout.chart_marker_view) {

    private var tvContent: TextView? = null

    /**
     * Rounds to one decimal place, so 12.34 shows as "12.3".
     */
    private val decimalFormat = DecimalFormat("###.0")

    init {
        tvContent = findViewById(R.id.tvContent)
    }

    // updates the marker text for the highlighted entry; a "name==day" label shows both parts
    @SuppressLint("SetTextI18n")
    override fun refreshContent(e: Entry, highlight: com.github.mikephil.charting.highlight.Highlight?) {
        val label = e.data as String
        val parts = label.split("==")
        if (parts.size >= 2) {
            val name = parts[0]
            var day = parts[1]
            if (day.length >= 10) {
                day = day.substring(0, 10)
            }
            tvContent!!.text = name + ":\n" + day + " : " + decimalFormat.format(e.y)
        } else {
            // Without a "==" separator, the label comes from the formatter applied to e.x.
            tvContent!!.text = xAxisValueFormatter.getFormattedValue(e.x, null) + " : " + decimalFormat.format(e.y)
        }

        // Called after the text is set so that the base class works with the updated view.
        super.refreshContent(e, highlight)
    }
}
