/*
 * Builds a list cell that shows an article's title, relative time, VIP flag and up to three
 * thumbnail images. The layout is inflated once in the initializer, and its views are kept in
 * fields. bind then fills them for each article, so it resets every view on each call in case the
 * cell is reused. The cell itself is registered as the container's click listener.
 */
package com.ralvalor.android.app.ridejoy.view.home.banner.cell

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.article.Article
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.NetworkMonitor

class ThumbsCell(context: Context): BaseCell(context) {
    private val container: View
    private val titleText: TextView
    private val dateText: TextView
    private val vipFlag: ImageView
    private val vipFlagAlt: ImageView
    /**
     * Holds the three thumbnail slots in display order; bind matches each slot's index to the
     * article's image at the same index.
     */
    private val thumbs = ArrayList<ImageView>()

    init {
        container = LayoutInflater.from(context)
                .inflate(R.layout.cell_home_info_module_thumbs_list, null)
        container.setLayoutParams(RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT))
        container.setOnClickListener(this)
        titleText = container.findViewById(R.id.cell_title)
        dateText = container.findViewById(R.id.cell_datetime)
        vipFlag = container.findViewById(R.id.cell_vip_flag)
        vipFlagAlt = container.findViewById(R.id.cell_vip_flag)
        thumbs.add(container.findViewById(R.id.cell_thumb1))
        thumbs.add(container.findViewById(R.id.cell_thumb2))
        thumbs.add(container.findViewById(R.id.cell_thumb3))
    }

    override fun getView(): View {
        return container
    }

    override fun bind(data: Article) {
        super.bind(data)
        titleText.setText(data.title)
        dateText.setText(CommonUtil.formatTimeAgo(data.timestamp))
        vipFlag.setVisibility(if (data.isVip) View.VISIBLE else View.INVISIBLE)
        vipFlagAlt.setVisibility(if (data.isVip) View.VISIBLE else View.INVISIBLE)
        // For example, with two images slots 0 and 1 are shown and slot 2 is made invisible; with
        // null images all three are invisible. INVISIBLE keeps each slot's space, so the row
        // layout does not shift.
        for ((index, view) in thumbs.withIndex()) {
            val images = data.images
            if (images != null && images.size > index) {
                view.setVisibility(View.VISIBLE)
                // When isReachable returns false, the slot stays visible but its drawable is
                // cleared, so an image from an earlier bound article is not left showing.
                if (NetworkMonitor.isReachable(context)) {
                    Glide.with(context).load(images[index].url).into(view)
                } else {
                    view.setImageDrawable(null)
                }
                // Skips the hide step below, which runs only for slots that have no image.
                continue
            }
            view.setVisibility(View.INVISIBLE)
        }
    }

}
