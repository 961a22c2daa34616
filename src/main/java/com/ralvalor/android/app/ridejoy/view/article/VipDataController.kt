/*
 * Shows two tabs of line charts of brand opinion indices, one ChartPanel per tab, which share a
 * single FrameLayout. Tapping a tab card calls selectTab, which clears the container and attaches
 * that panel's root view. Each panel keeps its own brand list and time index. When the panel is
 * built, or a time button or brand pick changes, renderBrands sends both to
 * VipApi.fetchBrandOpinions and rebuilds the chart from the returned series. The two panels differ
 * only in their description text and in valueSelector, which plots fullNum on the brand tab and
 * num on the platform tab.
 */
package com.ralvalor.android.app.ridejoy.view.article

import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Context

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.channel.Channel
import com.ralvalor.android.app.ridejoy.channel.SeriesData
import com.ralvalor.android.app.ridejoy.lib.mpchart.AxisDateFormatter
import com.ralvalor.android.app.ridejoy.lib.mpchart.RjChartMarkerView
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.prefs.AppPreferences
import com.ralvalor.android.app.ridejoy.util.http.MainThread.postDelayedOnMainThread
import com.ralvalor.android.app.ridejoy.util.net.user.VipApi
import com.ralvalor.android.app.ridejoy.view.base.PageHolder
import com.ralvalor.android.app.ridejoy.view.dialog.LoadingDialog
import com.ralvalor.android.app.ridejoy.view.dialog.MessageDialog
import com.ralvalor.android.app.ridejoy.view.home.vip.RjBrandSelectDialog

import java.io.IOException

import org.json.JSONArray

class VipDataController(private val context: Context) : PageHolder {

    /**
     * Inflated without a parent, so nothing is attached here; whatever displays pageView supplies
     * the parent.
     */
    private val view : View = LayoutInflater.from(context).inflate(R.layout.controller_vip_data, null)

    private val brandInfoButton = view.findViewById<CardView>(R.id.brand_info_btn)
    private val platformInfoButton = view.findViewById<CardView>(R.id.lingqi_info_btn)
    private val containerView  = view.findViewById<FrameLayout>(R.id.container_view)

    /**
     * Both panels use containerView only as the parent for layout params (attachToRoot is false),
     * so neither is on screen until selectTab adds its rootLayout.
     */
    private val brandPanel = ChartPanel(context, containerView)
    private val platformPanel = ChartPanel(context, containerView)
    private var selectedTab = 0

    init {
        brandInfoButton.setOnClickListener {  selectTab(0) }
        platformInfoButton.setOnClickListener {  selectTab(1) }

        brandPanel.rootLayout.findViewById<TextView>(R.id.internet_title).text = "互联网自行车品牌舆情指数"
        brandPanel.descriptionProvider = {
            "关于品牌舆情：悦行网利用自身研发的独特数据模型，统计国内主流搜索引擎和相关媒体对自行车整车品牌的曝光频次，并生成指数，借此反应品牌在国内互联网的影响力和知名度，方便品牌在宣传上进行品牌建设和优化。\n\n注：经过上线前半年对近两百个品牌的数据调研，能进入我们收录的品牌说明在中国有一定的品牌曝光，未收录的品牌数据较低。如果贵单位希望获取更为详尽的数据或者能进入我们数据收录平台，请联系悦行。"
        }
        // The brand tab plots each point's fullNum; the platform tab below plots num.
        brandPanel.valueSelector = { dataPoint ->
            dataPoint.fullNum
        }

        platformPanel.rootLayout.findViewById<TextView>(R.id.internet_title).text = "悦行网平台舆情指数"
        platformPanel.descriptionProvider = {
            "关于悦行舆情：悦行网利用自身研发的独特数据模型，统计悦行网各个平台对自行车整车品牌的曝光频次，并生成指数，借此反应该品牌在悦行各平台的传播影响。"
        }
        platformPanel.valueSelector = { dataPoint ->
            dataPoint.num
        }

        // Runs after both panels are configured, so the brand panel is the first one shown.
        selectTab(0)
    }

    /**
     * Highlights the chosen card, makes the other transparent and swaps the container's single
     * child. An index other than 0 or 1 leaves both cards transparent and the container empty.
     */
    private fun selectTab(tabIndex: Int) {

        selectedTab = tabIndex

        brandInfoButton.setCardBackgroundColor(if (tabIndex == 0) Color.parseColor("#ff3D5AFE") else ContextCompat.getColor(context, android.R.color.transparent))
        platformInfoButton.setCardBackgroundColor(if (tabIndex == 1) Color.parseColor("#ff3D5AFE") else ContextCompat.getColor(context, android.R.color.transparent))

        // Needed before adding: a view that already has a parent cannot be added again, so
        // switching back to a tab would fail if the old child stayed.
        containerView.removeAllViews()
        when(tabIndex){
            0 -> {
                containerView.addView(brandPanel.rootLayout)
            }
            1 -> {
                containerView.addView(platformPanel.rootLayout)
            }
        }
    }

    companion object {
    }

    override val pageView: View get() = view

    /**
     * Empty because each ChartPanel starts its own loading from its init block.
     */
    override fun ensureLoaded() {

    }

    /**
     * One chart page: time-range buttons, a brand picker, a description button and a LineChart.
     * All requests go through renderBrands, which reads timeIndex, valueSelector and the list
     * passed in when it is called.
     */
    class ChartPanel(private val context: Context, container: ViewGroup) {

        /**
         * When null, the description button does nothing.
         */
        var descriptionProvider: (() -> String)? = null
        /**
         * When null, renderBrands falls back to the point's fullNum.
         */
        var valueSelector: ((SeriesData.DataPoint) -> Double)? = null

        val rootLayout = LayoutInflater.from(context).inflate(R.layout.layout_vip_data_chart, container, false) as ConstraintLayout

        /**
         * Buttons 1 to 5 set timeIndex 0 to 4 and call updateTimeRange with 1 to 5.
         */
        val time1Button = rootLayout.findViewById<Button>(R.id.time_1_btn)
        val time2Button = rootLayout.findViewById<Button>(R.id.time_2_btn)
        val time3Button = rootLayout.findViewById<Button>(R.id.time_3_btn)
        val time4Button = rootLayout.findViewById<Button>(R.id.time_4_btn)
        val time5Button = rootLayout.findViewById<Button>(R.id.time_5_btn)

        /**
         * Divider k sits between buttons k and k+1 and is hidden when either is selected; for
         * example, range 3 hides line2 and line3.
         */
        val line1 = rootLayout.findViewById<View>(R.id.line_1)
        val line2 = rootLayout.findViewById<View>(R.id.line_2)
        val line3 = rootLayout.findViewById<View>(R.id.line_3)
        val line4 = rootLayout.findViewById<View>(R.id.line_4)

        val addBrandButton = rootLayout.findViewById<LinearLayout>(R.id.add_brand_btn)

        val lineChart = rootLayout.findViewById<LineChart>(R.id.line_chart)
        val descButton = rootLayout.findViewById<ImageButton>(R.id.desc_btn)

        /**
         * Sent to fetchBrandOpinions. Since updateTimeRange runs only on clicks, no button gets
         * the selected style until one is tapped.
         */
        private var timeIndex = 0
        /**
         * Series take colors by index modulo 3, so the fourth series reuses the first color.
         */
        private val colors = intArrayOf(
            Color.parseColor("#FFB200FF"),
            Color.parseColor("#FF00BBFF"),
            Color.parseColor("#FF00FFCA"))
        /**
         * Filled from preferences in init and replaced by fetchBrands; updateTimeRange re-renders
         * from it.
         */
        private val brands = mutableListOf<Channel>()

        init {

            // Each listener sets timeIndex before updateTimeRange, because the render that follows
            // reads it.
            time1Button.setOnClickListener {
                timeIndex = 0
                updateTimeRange(1)
            }

            time2Button.setOnClickListener {
                timeIndex = 1
                updateTimeRange(2)
            }

            time3Button.setOnClickListener {
                timeIndex = 2
                updateTimeRange(3)
            }

            time4Button.setOnClickListener {
                timeIndex = 3
                updateTimeRange(4)
            }

            time5Button.setOnClickListener {
                timeIndex = 4
                updateTimeRange(5)
            }

            addBrandButton.setOnClickListener {
                fetchBrands()
            }

            descButton.setOnClickListener {
                showDescription()
            }

            // An empty no-data text leaves the chart blank while no brands are loaded.
            lineChart.setNoDataText("")
            lineChart.setDrawGridBackground(false)
            lineChart.description.isEnabled = false
            lineChart.setDrawBorders(false)
            lineChart.axisLeft.isEnabled = true
            lineChart.axisRight.isEnabled = false
            lineChart.axisLeft.textColor = ContextCompat.getColor(context, android.R.color.white)
            lineChart.axisRight.setDrawAxisLine(true)
            lineChart.axisRight.setDrawGridLines(false)
            lineChart.xAxis.setDrawAxisLine(true)
            lineChart.xAxis.setDrawGridLines(true)
            lineChart.xAxis.textColor = ContextCompat.getColor(context, android.R.color.white)
            lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM

            lineChart.setTouchEnabled(true)
            lineChart.setDragEnabled(true)
            lineChart.setScaleEnabled(true)
            lineChart.setPinchZoom(false)

            // The same instance serves the x axis and the marker, so the single setSeriesList call
            // in renderBrands updates both.
            val dateFormatter = AxisDateFormatter()

            val xAxis = lineChart.xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawGridLines(false)
            xAxis.labelCount = 4
            // Granularity 1 keeps labels on whole numbers, which match the point indices used as
            // Entry x values.
            xAxis.granularity = 1f
            xAxis.valueFormatter = dateFormatter

            val legend = lineChart.legend
            legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
            legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
            legend.orientation = Legend.LegendOrientation.HORIZONTAL
            legend.textColor = Color.parseColor("#ffCCCCCC")
            legend.setWordWrapEnabled(true)


            val markerView = RjChartMarkerView(context, dateFormatter)
            markerView.chartView = lineChart
            lineChart.marker = markerView

            brands.clear()

            val pref = AppPreferences.PrefsInstance.getPreferences()
            // Expects a JSON array of integer brand ids. A non-integer element makes getInt throw
            // JSONException, and nothing here catches it.
            val prefString = pref!!.getString("brand", null)
            if (!prefString.isNullOrEmpty()){
                val array = JSONArray(prefString)
                for(i in 0 until array.length()){
                    // 按偏好设置中保存的品牌 id 恢复品牌列表
                    val channel = Channel()
                    // Only the id is set; every other Channel field keeps its default.
                    channel.id = array.getInt(i)
                    brands.add(channel)
                }
            }
            if (brands.size > 0) {
                // The first render is posted to the main thread after 300 ms, not run inside the
                // constructor.
                postDelayedOnMainThread(300) {
                    renderBrands(brands)
                }
            }
        }

        /**
         * Restyles the buttons and dividers for the 1-based index. It fetches again only when
         * brands are selected; with an empty list only the styling changes.
         */
        private fun updateTimeRange(index: Int){

            styleButton(time1Button, index == 1)
            styleButton(time2Button, index == 2)
            styleButton(time3Button, index == 3)
            styleButton(time4Button, index == 4)
            styleButton(time5Button, index == 5)

            line1.visibility = if (index == 1 || index == 2) View.INVISIBLE else View.VISIBLE
            line2.visibility = if (index == 2 || index == 3) View.INVISIBLE else View.VISIBLE
            line3.visibility = if (index == 3 || index == 4) View.INVISIBLE else View.VISIBLE
            line4.visibility = if (index == 4 || index == 5) View.INVISIBLE else View.VISIBLE

            if (brands.isNotEmpty()){
                renderBrands(brands)
            }
        }

        /**
         * A selected button gets the border drawable and white text; the others get a transparent
         * background and colorMainContentText.
         */
        private fun styleButton(button: Button, selected: Boolean){

            val color = if (selected){
                button.setBackgroundResource(R.drawable.shape_vip_data_time_button_border)
                android.R.color.white
            }else{
                button.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
                R.color.colorMainContentText
            }
            button.setTextColor(ContextCompat.getColor(context, color))
        }

        /**
         * Each call shows its own loading dialog and sends a new request. Both the success and the
         * IOException callback dismiss that dialog.
         */
        private fun renderBrands(list: List<Channel>) {

            val loadingDialog = LoadingDialog(context, {}).apply {
                show()
            }

            VipApi.INSTANCE.fetchBrandOpinions(
                list,
                timeIndex,
                { series ->

                    loadingDialog.dismissDelayed()

                    val dataSets = mutableListOf<ILineDataSet>()

                    series.forEachIndexed { index, data ->

                        val points = mutableListOf<Entry>()
                        // The x value is the point's position in its series, not its date; the
                        // axis formatter maps positions back to days.
                        data.points.forEachIndexed { pointIndex, point ->

                            var value = point.fullNum.toFloat()
                            if (valueSelector != null){
                                value = valueSelector?.invoke(data.points[pointIndex])?.toFloat() ?: 0f
                            }

                            val entry = Entry(pointIndex.toFloat(), value)
                            // Tags the entry with series name and day joined by "==", so a reader
                            // of Entry.data can split them back.
                            entry.data = "${data.name}==${data.points[pointIndex].day}"
                            points.add(entry)
                        }

                        // The series name becomes the legend label for this line.
                        val lineDataSet = LineDataSet(points, data.name)
                        lineDataSet.lineWidth = 2.5f
                        lineDataSet.circleRadius = 4.0f
                        val color = colors[index % colors.size]
                        lineDataSet.setCircleColor(color)
                        lineDataSet.color = color
                        lineDataSet.setDrawValues(false)
                        dataSets.add(lineDataSet)
                    }

                    val lineData = LineData(dataSets)

                    // This cast holds only because init installed an AxisDateFormatter on this
                    // axis. The formatter gets the new series before the data is swapped in, so
                    // the labels match the plotted indices.
                    val formatter = lineChart.xAxis.valueFormatter as AxisDateFormatter
                    formatter.setSeriesList(series)

                    // The whole data set is replaced on each render, and invalidate redraws the
                    // chart.
                    lineChart.data = lineData
                    lineChart.invalidate()
                }, { e: IOException ->
                    loadingDialog.dismissDelayed()
                    // An IOException with a null message closes the dialog without showing a
                    // toast.
                    e.message?.let {
                        CommonUtil.showToast(context, it)
                    }
                }
            )
        }

        /**
         * Reads the text fresh on each tap and shows it in a MessageDialog.
         */
        private fun showDescription(){
            descriptionProvider?.let {
                MessageDialog(context, it.invoke()).show()
            }
        }

        /**
         * The lambda's brands parameter shadows the field, hence this.brands. An empty selection
         * is ignored and the previous list stays; otherwise the new list is rendered with the
         * current timeIndex.
         */
        private fun fetchBrands(){
            RjBrandSelectDialog(context){ brands ->
                if (brands.isNotEmpty()) {
                    this.brands.clear()
                    this.brands.addAll(brands)
                    renderBrands(brands)
                }
            }.show()
        }

    }

}
