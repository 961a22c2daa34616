/*
 * A paged, pull-to-refresh list of Reply messages that serves as a page through PageHolder. The
 * constructor builds the adapter with share and open-web callbacks, configures the
 * UltimateRecyclerView and starts loading page 1 at once. refresh and loadMore both lead into
 * loadPage, which sets loading and asks RideJoyApi for 20 items. Its success or failure handler
 * then clears loading and updates page, hasLoaded, the adapter and whether load-more is enabled.
 * The loading flag is the only guard against overlapping requests, so both handlers clear it.
 */
package com.ralvalor.android.app.ridejoy.view.schedule.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.base.RjWebViewActivity;
import com.ralvalor.android.app.ridejoy.cells.RealTimeAdapter;
import com.ralvalor.android.app.ridejoy.feedback.Reply;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.ShareHelper;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.ralvalor.android.app.ridejoy.view.base.PageHolder;
import com.ralvalor.android.app.ridejoy.view.dialog.ShareDialog;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FeedListController implements PageHolder {

    private View rootView;

    private UltimateRecyclerView recyclerView;

    private RealTimeAdapter adapter;

    private AVLoadingIndicatorView footerLoading;

    /**
     * Running list of every loaded reply in list order; its size before an append is the adapter
     * position where the new page starts.
     */
    private final List<Reply> items;

    /**
     * Set only after a successful load; ensureLoaded uses it to decide whether to retry.
     */
    private boolean hasLoaded;

    /**
     * Last page number that loaded successfully; loadMore requests page + 1, and a refresh sets it
     * back to 1 when it succeeds.
     */
    private int page;
    /**
     * True while a request is in flight; refresh and loadMore return early while it is set.
     */
    private boolean loading;

    private ShareHelper shareHelper;

    private final Activity activity;

    public FeedListController(Activity context) {
        this.activity = context;
        {
            // Called by the adapter with a Reply when its share action is used; a reply without
            // content opens no dialog.
            class ShareClickHandler extends Lambda implements Function1 {
                @Override
                public Unit invoke(Object msg) {
                    showShareDialog((Reply) msg);
                    return Unit.INSTANCE;
                }

                public final void showShareDialog(final Reply msg) {
                    String content = msg.getContent();
                    if (content != null) {
                        class ShareTypeHandler extends Lambda implements Function1 {
                            @Override
                            public Unit invoke(Object type) {
                                onShareTypeSelected(((Number) type).intValue());
                                return Unit.INSTANCE;
                            }

                            public final void onShareTypeSelected(int type) {
                                // Maps the dialog choice to a channel: 1 goes to shareToMoments, 2
                                // to shareToWeChat and 3 to shareToWeibo; any other value is
                                // ignored.
                                switch (type) {
                                    case 1:
                                        shareToMoments(msg);
                                        break;
                                    case 2:
                                        shareToWeChat(msg);
                                        break;
                                    case 3:
                                        shareToWeibo(msg);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            ShareTypeHandler() {
                                super(1);
                            }
                        }
                        new ShareDialog(activity, content, new ShareTypeHandler()).show();
                    }
                }

                ShareClickHandler() {
                    super(1);
                }
            }
            // Opens RjWebViewActivity with the reply's url under the "url" extra; the url is
            // passed as returned, even if null.
            class WebOpener extends Lambda implements Function1 {
                @Override
                public Unit invoke(Object it) {
                    openWebPage((Reply) it);
                    return Unit.INSTANCE;
                }
                public final void openWebPage(Reply it){
                    Intent intent = new Intent(activity, RjWebViewActivity.class);
                    intent.putExtra("url", it.getUrl());
                    activity.startActivity(intent);
                }
                WebOpener() {
                    super(1);
                }
            }
            this.adapter = new RealTimeAdapter(this.activity, new ShareClickHandler(), new WebOpener());
        }
        // Pages are 1-based; page 1 is the first request.
        this.page = 1;
        this.items = new ArrayList<>();
        this.shareHelper = new ShareHelper(this.activity);
        // Inflated without a parent; getPageView hands this view to the host.
        this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.controller_refresh_list_base_view, null);
        View rootView = this.rootView;
        if (rootView == null) {
            Intrinsics.throwNpe();
        }
        {
            View findViewById = rootView.findViewById(R.id.list_view);
            this.recyclerView = ((UltimateRecyclerView) findViewById);
        }
        rootView = this.rootView;
        if (rootView == null) {
            Intrinsics.throwNpe();
        }
        {
            AVLoadingIndicatorView loadingIndicatorView = (AVLoadingIndicatorView) rootView.findViewById(R.id.footer_loading_view);
            this.footerLoading = loadingIndicatorView;
            loadingIndicatorView = this.footerLoading;
            if (loadingIndicatorView == null) {
                Intrinsics.throwNpe();
            }
            // The footer spinner is shown only while a later page is loading.
            loadingIndicatorView.hide();
        }
        {
            UltimateRecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                recyclerView.setEmptyView(R.layout.ultimaterecycler_empty_view, 0);
                recyclerView.setHasFixedSize(false);
                {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
                    recyclerView.setLayoutManager(layoutManager);
                }
                {
                    // Sticky headers come from the same adapter that supplies the rows, so the
                    // decoration is built on the adapter instance that is set just below.
                    StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(this.adapter);
                    recyclerView.addItemDecoration(decoration);
                }
                recyclerView.setAdapter(this.adapter);
                recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });
                // load more stays off until a full first page has arrived
                recyclerView.disableLoadmore();
                recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                    @Override
                    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                        FeedListController.this.loadMore();
                    }
                });
            }
        }
        UltimateRecyclerView listView = this.recyclerView;
        if (listView == null) {
            Intrinsics.throwNpe();
        }
        // Shows the refresh spinner and starts loading page 1 right away, so the first request is
        // in flight as soon as the controller exists.
        listView.setRefreshing(true);
        this.refresh();
    }

    /**
     * Ignored while any load, including a load-more, is running; otherwise it always restarts from
     * page 1.
     */
    private void refresh() {
        if (this.loading) {
            return;
        }
        this.loadPage(1);
    }

    /**
     * Shows the footer spinner, then requests the next page, e.g. after page 2 has loaded it asks
     * for page 3; skipped while loading, so a scroll cannot send the same page twice.
     */
    private void loadMore() {
        AVLoadingIndicatorView indicator;
        if (this.loading) {
            return;
        } else {
            indicator = this.footerLoading;
            if (indicator == null) {
                Intrinsics.throwNpe();
            }
            indicator.show();
            this.loadPage(this.page + 1);
            return;
        }
    }

    /**
     * The three share methods differ only in the analytics label and the ShareHelper method. Each
     * logs a TCAgent event with the reply's feedback id under "msgId", then shares the content
     * followed by the same fixed suffix. A null content throws a NullPointerException, though the
     * dialog only opens for non-null content.
     */
    private void shareToMoments(Reply msg) {
        Map params = new HashMap();
        String msgId = String.valueOf(msg.getFeedbackId());
        params.put("msgId", msgId);
        TCAgent.onEvent(this.activity, "分享即时消息", "朋友圈", params);
        ShareHelper helper = this.shareHelper;
        StringBuilder builder = new StringBuilder();
        String content = msg.getContent();
        if (content == null) {
            Intrinsics.throwNpe();
        }
        {
            helper.shareTextToWechatTimeline(builder.append(content).append("——来自#领骑APP|即时资讯24h#").toString());
            return;
        }
    }

    private void shareToWeChat(Reply msg) {
        Map params = new HashMap();
        String msgId = String.valueOf(msg.getFeedbackId());
        params.put("msgId", msgId);
        TCAgent.onEvent(this.activity, "分享即时消息", "微信好友", params);
        ShareHelper helper = this.shareHelper;
        StringBuilder builder = new StringBuilder();
        String content = msg.getContent();
        if (content == null) {
            Intrinsics.throwNpe();
        }
        {
            helper.shareTextToWechatSession(builder.append(content).append("——来自#领骑APP|即时资讯24h#").toString());
            return;
        }
    }

    private void shareToWeibo(Reply msg) {
        Map params = new HashMap();
        String msgId = String.valueOf(msg.getFeedbackId());
        params.put("msgId", msgId);
        TCAgent.onEvent(this.activity, "分享即时消息", "微博", params);
        ShareHelper helper = this.shareHelper;
        StringBuilder builder = new StringBuilder();
        String content = msg.getContent();
        if (content == null) {
            Intrinsics.throwNpe();
        }
        {
            helper.shareTextToWeibo(builder.append(content).append("——来自#领骑APP|即时资讯24h#").toString());
            return;
        }
    }

    private void loadPage(final int pageNumber) {
        // Set before the request so a refresh or load-more triggered meanwhile returns early; both
        // handlers below reset it.
        this.loading = true;
        final class PageLoadedHandler extends Lambda implements Function1 {
            PageLoadedHandler() {
                super(1);
            }

            @Override
            public Unit invoke(Object it) {
                onPageLoaded((List) it);
                return Unit.INSTANCE;
            }

            public final void onPageLoaded(List it) {
                UltimateRecyclerView listView;
                loading = false;
                // page advances only on success, so a failed load-more leaves it unchanged and the
                // next attempt asks for the same number again.
                page = pageNumber;
                hasLoaded = true;

                // Page 1 replaces the whole list; later pages append to it.
                if (pageNumber == 1) {
                    items.clear();
                    {
                        RealTimeAdapter currentAdapter = adapter;
                        currentAdapter.setItems(it);
                        currentAdapter.notifyDataSetChanged();
                    }
                    // a full page means more pages may follow
                    if (it.size() >= 20) {
                        UltimateRecyclerView pagedView = recyclerView;
                        if (pagedView == null) {
                            Intrinsics.throwNpe();
                        }
                        // e.g. 20 items on page 1 enable load-more, while 7 items disable it
                        // because no further page is expected.
                        pagedView.reenableLoadmore();
                    } else {
                        listView = recyclerView;
                        if (listView == null) {
                            Intrinsics.throwNpe();
                        }
                        listView.disableLoadmore();
                    }
                } else {
                    {
                        AVLoadingIndicatorView indicator = footerLoading;
                        if (indicator == null) {
                            Intrinsics.throwNpe();
                        }
                        indicator.hide();
                    }
                    {
                        RealTimeAdapter currentAdapter = adapter;
                        currentAdapter.addItems(it);
                        // items has not been extended yet, so items.size() is the old count: with
                        // 20 shown and 20 new, rows 20 to 39 are reported as inserted, and the
                        // addAll below keeps items in step.
                        currentAdapter.notifyItemRangeInserted(items.size(), it.size());
                    }
                    // A short page ends paging; load-more stays disabled until a later refresh
                    // returns a full page.
                    if (it.size() < 20) {
                        listView = recyclerView;
                        if (listView == null) {
                            Intrinsics.throwNpe();
                        }
                        listView.disableLoadmore();
                    }
                }
                items.addAll(it);
            }
        }
        final class PageLoadFailedHandler extends Lambda implements Function1 {
            PageLoadFailedHandler() {
                super(1);
            }

            @Override
            public Unit invoke(Object it) {
                onLoadFailed((IOException) it);
                return Unit.INSTANCE;
            }

            /**
             * A failure keeps the existing items and page, and hasLoaded stays false if no load
             * has succeeded yet.
             */
            public final void onLoadFailed(IOException it) {
                loading = false;
                {
                    if (pageNumber > 1) {
                        AVLoadingIndicatorView indicator = footerLoading;
                        if (indicator == null) {
                            Intrinsics.throwNpe();
                        }
                        indicator.hide();
                    }
                }
                adapter.notifyDataSetChanged();
                String message = it.getMessage();
                // A toast appears only when the exception carries a message; otherwise the failure
                // shows nothing beyond the hidden spinner.
                if (message != null) {
                    CommonUtil.showToast(activity, message);
                    return;
                }
            }
        }
        // The requested count and both size checks above use 20; changing one without the others
        // misjudges whether more pages exist.
        RideJoyApi.INSTANCE.getImmediateList(pageNumber, 20, new PageLoadedHandler(), new PageLoadFailedHandler());
    }

    @Override
    public void ensureLoaded() {
        if (!this.hasLoaded) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    UltimateRecyclerView listView = recyclerView;
                    if (listView == null) {
                        Intrinsics.throwNpe();
                    }
                    listView.setRefreshing(true);
                    refresh();
                }
            }, 500L);
        }
    }

    public void release() {
        // Unregisters the share helper. This is separate from ensureLoaded, which only retries the
        // first load.
        this.shareHelper.unregister();
    }

    @Override
    public View getPageView() {
        // Assigned in the constructor from the inflated layout before any other use.
        View view = this.rootView;
        if (view == null) {
            Intrinsics.throwNpe();
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

}
