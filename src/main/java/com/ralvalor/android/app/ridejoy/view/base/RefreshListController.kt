/*
 * Drives a paged pull-to-refresh list. After the constructor inflates the layout, a subclass calls
 * initRecyclerView to attach the adapter, header and listeners. Refresh, load-more and
 * ensureLoaded all go through loadFirstPage or loadNextPage, which skip while a load is running
 * and otherwise call markLoading with the page number. Results come back through onDataLoaded or
 * onLoadFailed, which clear the loading flag, and only a successful load sets dataLoaded.
 */
package com.ralvalor.android.app.ridejoy.view.base

import android.app.Activity
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.article.Article
import com.ralvalor.android.app.ridejoy.article.ResourceCategory
import com.ralvalor.android.app.ridejoy.cells.MultiTypeAdapter
import com.ralvalor.android.app.ridejoy.util.AccountManager
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.view.dialog.VipPayHintDialog
import com.ralvalor.android.app.ridejoy.view.home.cell.BannerCell
import com.ralvalor.android.app.ridejoy.view.home.banner.cell.BaseCell
import com.wang.avi.AVLoadingIndicatorView
import java.io.IOException

open class RefreshListController(context: Activity) : MultiTypeAdapter.CellClickListener, PageHolder {

    final override val pageView: View
    protected var adapter: MultiTypeAdapter? = null
        private set
    var model : ResourceCategory? = null

    protected val recyclerView: UltimateRecyclerView?
    private var bannerCell: BannerCell? = null

    private var headerView: FrameLayout? = null
    private val footerLoading: AVLoadingIndicatorView
    /**
     * While set, both load methods return at once, so a pull-to-refresh and a scroll load cannot
     * overlap.
     */
    private var loading = false
    /**
     * Last page that loaded successfully; loadNextPage requests pageIndex + 1, and a failed load
     * leaves it unchanged.
     */
    private var pageIndex = 1
    private var dataLoaded = false
    val activity: Activity = context

    init {
        this.pageIndex = 1
        this.pageView = LayoutInflater.from(this.activity).inflate(R.layout.controller_refresh_list_base_view, null)
        this.recyclerView = pageView.findViewById<View>(R.id.list_view) as UltimateRecyclerView
        this.footerLoading = pageView.findViewById<View>(R.id.footer_loading_view) as AVLoadingIndicatorView

        // The footer spinner stays hidden until loadNextPage shows it, and only results for pages
        // above 1 hide it again.
        this.footerLoading.hide()
    }

    protected fun initRecyclerView(viewType: Int) {
        this.adapter = MultiTypeAdapter(this.activity, viewType, this)

        if (null != recyclerView) {
            recyclerView!!.setEmptyView(R.layout.ultimaterecycler_empty_view, 0)
            recyclerView!!.setHasFixedSize(false)
            recyclerView!!.setLayoutManager(LinearLayoutManager(activity))
            this.headerView = LayoutInflater.from(activity).inflate(R.layout.ultimaterecycler_empty_view, recyclerView!!.mRecyclerView, false) as FrameLayout
            val emptyLabel = this.headerView!!.findViewById<View>(R.id.empty_label)
            // Shrinks the reused empty label to 4 pixels high, so the header takes almost no space
            // until setItems fills it.
            emptyLabel!!.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4)
            // The header is built from the empty-view layout, and setItems later swaps its children
            // for a banner.
            recyclerView!!.setNormalHeader(this.headerView!!)
            recyclerView!!.setAdapter(adapter)
            recyclerView!!.setDefaultOnRefreshListener {
                loadFirstPage()
            }
            recyclerView!!.disableLoadmore()
            recyclerView!!.setOnLoadMoreListener { _, _ -> loadNextPage() }
        }
    }

    protected open fun onLoadFailed(page: Int, error: IOException) {
        loading = false
        if (page > 1) {
            footerLoading.hide()
        }
        adapter!!.notifyDataSetChanged()
        // The toast appears only when the exception carries a message; a failure with a null
        // message shows nothing beyond the list refresh.
        val errorMsg = error.message
        if (null != errorMsg) {
            CommonUtil.showToast(activity, errorMsg)
        }
    }

    protected open fun onDataLoaded(page: Int, data: List<Any>) {
        dataLoaded = true
        // Example: page 1 with 20 items re-enables load-more; a scroll then requests page 2, and
        // if that returns 12 items the footer hides, pageIndex becomes 2 and load-more turns off.
        pageIndex = page
        loading = false
        if (page == 1) {
            // 20 items is the full-page threshold. Page 1 calls reenableLoadmore() when full and disableLoadmore() when short,
            // and later pages call disableLoadmore() only when short.
            if (data.size >= 20) {
                recyclerView!!.reenableLoadmore()
            } else {
                recyclerView!!.disableLoadmore()
            }
        } else {
            footerLoading.hide()
            if (data.size < 20) {
                recyclerView!!.disableLoadmore()
            }
        }
    }

    open fun onItemClicked(data: Article) {

    }

    override fun onCellClick(cell: BaseCell, data: Article) {

    }

    /**
     * Rebuilds the banner on every call: old header children are removed before a new BannerCell
     * is added, and taps on a banner item go to onItemClicked.
     */
    open fun setItems(data: List<Article>) {
        headerView!!.removeAllViews()
        this.bannerCell = BannerCell(activity, { onItemClicked(it) })
        this.bannerCell!!.container.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        this.headerView!!.addView(bannerCell!!.container)
        bannerCell!!.setData(data)
    }

    /**
     * Returns true for non-VIP articles and for VIP articles when the logged-in user is VIP;
     * otherwise it shows the login screen if nobody is logged in, or else the VIP payment hint,
     * and returns false.
     */
    open fun ensureLoggedIn(data: Article): Boolean {
        if (data.isVip) {
            if (!AccountManager.instance.isLoggedIn) {
                AccountManager.instance.showLogin(activity)
                return false
            } else if (null != AccountManager.instance.user && AccountManager.instance.user!!.isVip) {
                return true;
            } else {
                VipPayHintDialog(activity).show()
            }
            return false
        }

        return true
    }

    protected open fun markLoading(page: Int) {
        loading = true
    }

    /**
     * The first load runs 500 ms after ensureLoaded, and only until some page has loaded successfully.
     */
    override fun ensureLoaded() {
        if (!dataLoaded) {
            // Handler() binds to the calling thread's Looper, so this must be called from a thread
            // that has one, normally the main thread.
            Handler().postDelayed({
                recyclerView!!.setRefreshing(true)
                loadFirstPage()
            }, 500)
        }
    }

    protected open fun loadFirstPage() {
        if (loading) {
            return
        }
        markLoading(1)
    }

    protected open fun loadNextPage() {
        if (loading) {
            return
        }
        footerLoading.show()
        markLoading(pageIndex + 1)
    }

    companion object
}
