/*
 * Shows a dialog that fetches a brand list through VipApi, lays the brands out as rows of tappable
 * cells, and lets the user pick up to three. show() opens the dialog and starts the fetch. On
 * success, brands whose ids were saved under "brand" in AppPreferences are marked selected, the
 * list is stored in `brands`, the rows are built and the spinner is swapped for the content.
 * Selection lives on the shared Channel objects, so reset, confirm and the limit check all see the
 * same state; confirm saves the chosen ids, hands the list to the callback and dismisses.
 */
package com.ralvalor.android.app.ridejoy.view.home.vip

import android.app.Dialog
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.channel.Channel
import com.ralvalor.android.app.ridejoy.util.prefs.AppPreferences
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.DisplayUtil
import com.ralvalor.android.app.ridejoy.util.net.user.VipApi
import com.wang.avi.AVLoadingIndicatorView
import java.io.IOException
import org.json.JSONArray

/**
 * The callback runs only from confirmSelection, with the brands selected at that moment.
 */
class RjBrandSelectDialog(private val context: Context, private val selectedBrands: (selectedData: List<Channel>) -> Unit) {

    private val dialog = Dialog(context)
    /**
     * Null until a fetch succeeds; the limit check treats null as zero selected.
     */
    private var brands: List<Channel>? = null
    private val loadingView: AVLoadingIndicatorView
    private val contentContainer: ConstraintLayout
    private val listView: LinearLayout

    init {
        // Android requires the window feature to be requested before setContentView, or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_select_brand)
        // The transparent window background lets the layout's own drawable show, and the dialog
        // spans the full screen width.
        dialog.window.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        loadingView = dialog.findViewById(R.id.loading_view)
        contentContainer = dialog.findViewById(R.id.content_container)

        // The dialog starts in the loading state until loadBrands gets a result.
        loadingView.visibility = View.VISIBLE
        contentContainer.visibility = View.INVISIBLE

        dialog.findViewById<Button>(R.id.reset_btn).setOnClickListener {
            clearSelections()
        }

        dialog.findViewById<Button>(R.id.confirm_btn).setOnClickListener {
            confirmSelection()
        }

        listView = dialog.findViewById(R.id.list_view)
    }

    fun show() {
        dialog.show()
        // Each call re-fetches and rebuilds the list, so a reopened dialog reflects the latest
        // saved selection.
        loadBrands()
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            loadingView.visibility = View.VISIBLE
            loadingView.smoothToShow()
            contentContainer.visibility = View.INVISIBLE
        }
        else {
            loadingView.hide()
            loadingView.visibility = View.INVISIBLE
            contentContainer.visibility = View.VISIBLE
        }
    }

    private fun loadBrands() {
        showLoading(true)
        // Either callback ends the loading state, so the spinner never stays up after a reply.
        VipApi.INSTANCE.fetchBrandList(BrandLoadSuccess(), BrandLoadFailure())
    }

    private fun fillList(brands: List<Channel>) {
        listView.removeAllViews()

        // The width is read when this runs; at 0 the count formula gives 0, which maxOf raises to
        // 1 cell per line with no gap.
        val parentWidth = listView.width
        val cellWidth = DisplayUtil.instance.dpToPx(70F)
        val cellHeight = DisplayUtil.instance.dpToPx(26F)
        var marginRight = DisplayUtil.instance.dpToPx(10F)
        // Fit as many cells per line as possible, at least one, then spread the leftover width evenly between them
        val cellsCountEachLine = maxOf(1, (parentWidth + marginRight) / (cellWidth + marginRight))
        // Example: parentWidth 1000px, cellWidth 210px, marginRight 30px gives (1000+30)/(210+30)
        // = 4 cells, then marginRight = (1000-840)/3 = 53px, so the last cell ends flush with the
        // right edge. A single cell per line needs no gap.
        marginRight = if (cellsCountEachLine > 1) (parentWidth - cellWidth * cellsCountEachLine) / (cellsCountEachLine - 1) else 0

        // Ceiling division: for example, 10 brands at 4 per line gives 2 full lines plus 1 partial
        // line, so 3.
        var linesCount = brands.size / cellsCountEachLine
        if (brands.size % cellsCountEachLine > 0) {
            linesCount += 1
        }

        for (i in 0 until linesCount) {
            val line = LinearLayout(context)
            line.orientation = LinearLayout.HORIZONTAL
            line.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = DisplayUtil.instance.dpToPx(10F)
            }
            // Cells whose index is past the list are built but not added, so the last line stays
            // short and left-aligned.
            for (j in 0 until cellsCountEachLine) {
                // At most 3 brands may be selected at once
                val cell = RjHomeVipSelectBrandCell(context, { if ((this.brands?.count { it.isSelected } ?: 0) >= 3) { CommonUtil.showToast(context, "最多选择3个品牌"); false } else { true } }, { })
                cell.root.layoutParams = LinearLayout.LayoutParams(cellWidth, cellHeight).apply {
                    // Only the last column gets no right margin, so each full row adds up to
                    // exactly parentWidth.
                    if (j < cellsCountEachLine - 1) {
                        rightMargin = marginRight
                    }
                }
                // Row-major order: with 4 per line, row 2 and column 1 give item 9.
                val itemIndex = i * cellsCountEachLine + j
                if (itemIndex < brands.size) {
                    cell.setBrand(brands[itemIndex])
                    // The tag lets reset and confirm recover the wrapper from the view tree; they
                    // cast each row child to FrameLayout and each tag to the cell type.
                    cell.root.tag = cell
                    line.addView(cell.root)
                }
            }
            listView.addView(line)
        }
    }

    private fun clearSelections() {
        for (i in 0 until listView.childCount) {
            val line = listView.getChildAt(i) as LinearLayout
            for (j in 0 until line.childCount) {
                val layout = line.getChildAt(j) as FrameLayout
                val cell = layout.tag as RjHomeVipSelectBrandCell
                val brand = cell.brand ?: continue
                // Reset changes only in-memory state; the saved ids stay as they are until confirm
                // writes new ones.
                brand.isSelected = false
                cell.setBrand(brand)
            }
        }
    }

    private fun confirmSelection() {
        val array = JSONArray()
        // This local shadows the constructor callback, which is why the callback is reached
        // through this further down.
        val selectedBrands = mutableListOf<Channel>()
        for (i in 0 until listView.childCount) {
            val line = listView.getChildAt(i) as LinearLayout
            for (j in 0 until line.childCount) {
                val layout = line.getChildAt(j) as FrameLayout
                val cell = layout.tag as RjHomeVipSelectBrandCell
                val brand = cell.brand ?: continue
                if (brand.isSelected) {
                    selectedBrands.add(brand)
                    array.put(brand.id)
                }
            }
        }
        // Ids are saved as a JSON array, for example brands 3 and 7 become "[3,7]". The !! throws
        // if AppPreferences returns null.
        AppPreferences.getPrefs()!!.edit().putString("brand", array.toString()).apply()
        this.selectedBrands(selectedBrands)
        dialog.dismiss()
    }

    private inner class BrandLoadSuccess: (List<Channel>) -> Unit {
        override fun invoke(brands: List<Channel>) {
            val pref = AppPreferences.getPrefs()!!
            // A null or empty value means nothing has been saved, so every brand keeps its fetched
            // state.
            val jsonString = pref.getString("brand", null)
            // Restore the previously saved selection
            if (jsonString != null && jsonString.isNotEmpty()) {
                val array = JSONArray(jsonString)
                val selectedIds = ArrayList<Int>()
                for (i in 0 until array.length()) {
                    selectedIds.add(array.getInt(i))
                }
                // Saved ids missing from the fetched list are ignored, and a duplicated id only
                // marks the same brand again.
                for (id in selectedIds) {
                    for (i in 0 until brands.size) {
                        val brand = brands[i]
                        if (brand.id == id) {
                            brand.isSelected = true
                        }
                    }
                }
            }
            // The field is stored so that later limit checks also count the restored selections.
            this@RjBrandSelectDialog.brands = brands
            this@RjBrandSelectDialog.fillList(brands)
            // Content is revealed only after the rows exist, so the user never sees a half-built
            // list.
            this@RjBrandSelectDialog.showLoading(false)
        }
    }

    private inner class BrandLoadFailure: (IOException) -> Unit {
        override fun invoke(error: IOException) {
            // On failure the spinner still gives way to the content area, which holds no rows. A
            // toast appears only when the error carries a message.
            this@RjBrandSelectDialog.showLoading(false)
            error.message?.let {
                CommonUtil.showToast(this@RjBrandSelectDialog.context, it)
            }
        }

    }

    /**
     * Wraps one inflated cell view and toggles the selection of its Channel.
     */
    private inner class RjHomeVipSelectBrandCell(private val context: Context, cellWillClick: (data: Channel) -> Boolean, cellClicked: (data: Channel) -> Unit) {

        /**
         * Inflated without a parent, so it has no layout params until init sets them; fillList
         * then replaces them with a fixed size.
         */
        val root = LayoutInflater.from(context).inflate(R.layout.cell_home_vip_select_brand, null) as FrameLayout
        val titleView = root.findViewById<TextView>(R.id.cell_title)
        var brand: Channel? = null
            /**
             * Only setBrand assigns the brand, so an unbound cell ignores clicks.
             */
            private set

        init {
            root.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            root.setOnClickListener {
                brand?.let { data ->
                    if (data.isSelected || cellWillClick.invoke(data)) {
                        data.isSelected = !data.isSelected
                        if (data.isSelected) {
                            root.setBackgroundResource(R.drawable.shape_vip_data_add_brand_cell_selected)
                            titleView.setTextColor(ContextCompat.getColor(context, android.R.color.white))
                        } else {
                            root.setBackgroundResource(R.drawable.shape_vip_data_add_brand_cell)
                            titleView.setTextColor(ContextCompat.getColor(context, android.R.color.black))
                        }
                        cellClicked.invoke(data)
                    }
                }
            }
        }

        /**
         * Redraws the cell from data.isSelected, using the same two looks as the click handler. It
         * is used both for first binding and by reset.
         */
        fun setBrand(data: Channel) {
            brand = data

            titleView.text = data.name

            if (data.isSelected) {
                root.setBackgroundResource(R.drawable.shape_vip_data_add_brand_cell_selected)
                titleView.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            } else {
                root.setBackgroundResource(R.drawable.shape_vip_data_add_brand_cell)
                titleView.setTextColor(ContextCompat.getColor(context, android.R.color.black))
            }
        }
    }
}
