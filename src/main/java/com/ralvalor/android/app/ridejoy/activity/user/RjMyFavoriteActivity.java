/*
 * Shows a paged list of favorites from RideJoyApi.getCollectionList, 20 at a time, in an
 * UltimateRecyclerView with pull-to-refresh and load-more. onCreate wires the views and starts
 * page 1. A swipe goes through refresh() and reaching the end goes through loadMore(), and both
 * call loadPage only while no request is in flight. The success handler keeps the activity's items
 * list and the adapter's own copy in step, moves the page field forward and switches load-more on
 * or off by the page size. Tapping a row opens RjHomeArticleDetailActivity for that summary's
 * resource id.
 */
package com.ralvalor.android.app.ridejoy.activity.user;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.article.RjHomeArticleDetailActivity;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.article.ResourceImage;
import com.ralvalor.android.app.ridejoy.article.ResourceSummary;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RjMyFavoriteActivity extends AppCompatActivity {
    /**
     * Holds the Companion instance; the Companion declares nothing beyond its two constructors.
     */
    public static final Companion companion = new Companion(null);

    /**
     * The activity's copy of every summary loaded so far; it is kept equal to the adapter's list
     * and gives the insert offset when a later page arrives.
     */
    private final List<ResourceSummary> items = new ArrayList<>();
    private UltimateRecyclerView recyclerView;
    private ListAdapter adapter;
    private AVLoadingIndicatorView loadingView;
    /**
     * True from the start of loadPage until either handler runs; refresh() and loadMore() do
     * nothing while it is set, so they never start a second request.
     */
    private boolean loading;
    /**
     * The last page that loaded successfully; only the success handler changes it, so after page 3
     * fails the next loadMore() asks for page 3 again.
     */
    private int page = 1;

    // Loads one page of favorites (20 per page); page 1 replaces the list, later pages append.
    private final void loadPage(final int page) {
        // Set before the request goes out, so a swipe or scroll that arrives meanwhile is ignored.
        loading = true;
        // In this handler, page is the requested page captured from the parameter; the activity's
        // field is reached through RjMyFavoriteActivity.this.
        final class LoadSuccessHandler extends Lambda implements Function1 {
            LoadSuccessHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                onLoaded((List) value);
                return Unit.INSTANCE;
            }

            public final void onLoaded(List<ResourceSummary> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                loading = false;
                // The page field moves forward only here, once data for that page has arrived.
                RjMyFavoriteActivity.this.page = page;
                UltimateRecyclerView recyclerView;
                if(page == 1) {
                    // The activity list is emptied here and refilled at the end of the method, so
                    // after a refresh both lists hold just the new page.
                    items.clear();
                    ListAdapter adapter = RjMyFavoriteActivity.this.adapter;
                    if (adapter != null) {
                        adapter.setItems(it);
                        adapter.notifyDataSetChanged();
                    }

                    // 20 is the page size sent with the request. A first page shorter than that is
                    // taken as the whole list and calls disableLoadmore() instead of reenableLoadmore().
                    if(it.size() >= 20) {
                        UltimateRecyclerView listView = RjMyFavoriteActivity.this.recyclerView;
                        if(listView == null) {
                            Intrinsics.throwNpe();
                        }
                        listView.reenableLoadmore();
                    } else {
                        recyclerView = RjMyFavoriteActivity.this.recyclerView;
                        if(recyclerView == null) {
                            Intrinsics.throwNpe();
                        }
                        recyclerView.disableLoadmore();
                    }
                } else {
                    // The footer spinner was shown by loadMore() before a later page was
                    // requested, so it is hidden here.
                    AVLoadingIndicatorView footer = loadingView;
                    if(footer == null) {
                        Intrinsics.throwNpe();
                    }

                    footer.hide();
                    ListAdapter adapter = RjMyFavoriteActivity.this.adapter;
                    if (adapter != null) {
                        adapter.addItems(it);
                        // items is still the activity list from before this page, so its size is
                        // the first new position: with 20 rows loaded and 15 arriving, positions
                        // 20 to 34 are announced.
                        adapter.notifyItemRangeInserted(items.size(), it.size());
                    }

                    // A later page shorter than 20 rows ends paging; a full page leaves load-more
                    // as it was.
                    if(it.size() < 20) {
                        recyclerView = RjMyFavoriteActivity.this.recyclerView;
                        if(recyclerView == null) {
                            Intrinsics.throwNpe();
                        }
                        recyclerView.disableLoadmore();
                    }
                }

                // Runs last so that the insert offset above used the old count.
                items.addAll(it);
            }
        }

        // The failure path does not touch page or items, so the list keeps its rows and the same
        // page is asked for on the next try.
        final class LoadErrorHandler extends Lambda implements Function1 {
            LoadErrorHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                onError((IOException) value);
                return Unit.INSTANCE;
            }

            public final void onError(IOException it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                loading = false;
                // Only pages after the first showed the footer, so only they hide it.
                if(page > 1) {
                    AVLoadingIndicatorView loadingView = RjMyFavoriteActivity.this.loadingView;
                    if(loadingView == null) {
                        Intrinsics.throwNpe();
                    }

                    loadingView.hide();
                }

                ListAdapter listAdapter = RjMyFavoriteActivity.this.adapter;
                if(listAdapter == null) {
                    Intrinsics.throwNpe();
                }
                // The list is redrawn with its data unchanged, and the exception's message, when
                // it has one, is shown as a toast.
                listAdapter.notifyDataSetChanged();
                String message = it.getMessage();
                if (message != null) {
                    CommonUtil.showToast(RjMyFavoriteActivity.this, message);
                }
            }
        }

        // The requested page and the page size of 20 are sent, with the two handlers passed as
        // Kotlin Function1 callbacks.
        RideJoyApi.INSTANCE.getCollectionList(page, 20, new LoadSuccessHandler(), new LoadErrorHandler());
    }

    /**
     * Reloads from page 1 unless a request is already running, in which case the swipe is dropped.
     */
    private final void refresh() {
        if(loading) {
        } else {
            this.loadPage(1);
        }
    }

    /**
     * Shows the footer spinner and asks for the page after the last loaded one, for example page 3
     * after pages 1 and 2; does nothing while a request runs.
     */
    private final void loadMore() {
        if(loading) {
        } else {
            AVLoadingIndicatorView footer = loadingView;
            if(loadingView == null) {
                Intrinsics.throwNpe();
            }

            footer.show();
            this.loadPage(page + 1);
        }
    }

    /**
     * Ends the activity; the View argument is only checked for null.
     */
    public final void back(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        this.finish();
    }

    /**
     * Runs in a set order: views are looked up, the footer is hidden, the adapter is created and
     * given its click handler, and the list is configured. Only then does refresh() start the
     * first load, so the handlers find the adapter and views already in place.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rj_my_favorite);
        final TextView navigationLabel = (TextView)this.findViewById(R.id.rj_navigation_title_label);
        navigationLabel.setText(R.string.title_my_favorite);
        this.recyclerView = (UltimateRecyclerView)this.findViewById(R.id.list_view);
        final Context context = this;
        this.loadingView = (AVLoadingIndicatorView)this.findViewById(R.id.footer_loading_view);
        if(loadingView == null) {
            Intrinsics.throwNpe();
        }

        // The footer stays hidden until loadMore() shows it.
        loadingView.hide();
        adapter = new ListAdapter(context);
        ListAdapter listAdapter = adapter;
        if(adapter == null) {
            Intrinsics.throwNpe();
        }

        // Opens the detail screen for a tapped favorite; the Article put under the extra key
        // "data" carries only the resource id from the summary.
        final class FavoriteClickHandler extends Lambda implements Function1 {
            FavoriteClickHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                openArticle((ResourceSummary) value);
                return Unit.INSTANCE;
            }

            public final void openArticle(ResourceSummary it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                Article article = new Article();
                article.setArticleId(it.getResourceId());
                Intent intent = new Intent(RjMyFavoriteActivity.this, RjHomeArticleDetailActivity.class);
                intent.putExtra("data", article);
                RjMyFavoriteActivity.this.startActivity(intent);
            }
        }

        listAdapter.setCellClickListener(new FavoriteClickHandler());
        UltimateRecyclerView listView = recyclerView;
        if(listView != null) {
            listView.setEmptyView(R.layout.ultimaterecycler_empty_view, 0);
            listView.setHasFixedSize(false);
            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.setAdapter(this.adapter);
            listView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public final void onRefresh() {
                    RjMyFavoriteActivity.this.refresh();
                }
            });
            // disableLoadmore() is called before any data arrives, the same call a short page makes.
            listView.disableLoadmore();
            // The listener's position arguments are ignored; loadMore() works from the page field
            // instead.
            listView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                public final void loadMore(int itemsBeforeMore, int maxLastVisiblePosition) {
                    RjMyFavoriteActivity.this.loadMore();
                }
            });
        }

        UltimateRecyclerView refreshingView = recyclerView;
        if(refreshingView == null) {
            Intrinsics.throwNpe();
        }

        // The refresh spinner is switched on by hand because refresh() is called directly here,
        // not through a swipe.
        refreshingView.setRefreshing(true);
        this.refresh();
    }

    /**
     * Has no state; the constructor taking a DefaultConstructorMarker only forwards to the private
     * one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Adapter with its own items list, filled through setItems and addItems. Neither method sends
     * change notifications, so callers must send them, as loadPage does after each call.
     */
    public final class ListAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final List<ResourceSummary> items;
        private Function1<? super ResourceSummary, Unit> cellClickListener;

        /**
         * Reports the size of the adapter's own list, not the activity's.
         */
        public int getAdapterItemCount() {
            return items.size();
        }

        /**
         * Returns the same id for every position, so no row gets a header id of its own.
         */
        public long generateHeaderId(int position) {
            return -1L;
        }

        /**
         * Each body cell gets a handler that reads getCellClickListener() at tap time, so a
         * listener set after the cell was created is still used, and a null listener makes taps do
         * nothing.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            final class CellClickHandler extends Lambda implements Function1 {
                CellClickHandler() {
                    super(1);
                }

                @Override
                public Object invoke(Object value) {
                    onCellClick((ResourceSummary) value);
                    return Unit.INSTANCE;
                }

                public final void onCellClick(ResourceSummary data) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    Function1<ResourceSummary, Unit> listener = getCellClickListener();
                    if(listener != null) {
                        listener.invoke(data);
                    }

                }
            }

            BodyCell cell = new BodyCell(context, new CellClickHandler());
            return new BodyCellHolder(cell);
        }

        /**
         * Header rows use a HeadCell, which shows a fixed layout and has nothing to bind.
         */
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            HeadCell cell = new HeadCell(context);
            return new HeadCellHolder(cell);
        }

        /**
         * With a header set, position 3 binds items[2] and position 0 is skipped; without one,
         * position 3 binds items[3]. Holders that are not BodyCellHolder fail the instanceof test
         * and are left unbound.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // When a custom header is set, row 0 is the header and body rows may reach items.size().
            if (position < getItemCount()
                    && (customHeaderView != null ? position <= items.size() : position < items.size())
                    && !(customHeaderView != null && position <= 0)
                    && holder instanceof BodyCellHolder) {
                ((BodyCellHolder)holder).bind(items.get(customHeaderView != null ? position - 1 : position));
            }

        }

        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        /**
         * Footer and header views are wrapped in the library's generic holder, with no binding of
         * their own.
         */
        public RecyclerView.ViewHolder newFooterHolder(View v) {
            return new UltimateRecyclerviewViewHolder(v);
        }

        public RecyclerView.ViewHolder newHeaderHolder(View v) {
            return new UltimateRecyclerviewViewHolder(v);
        }

        /**
         * Replaces the contents in place; the list object itself is kept.
         */
        public final void setItems(List data) {
            Intrinsics.checkParameterIsNotNull(data, "data");
            items.clear();
            items.addAll(data);
        }

        /**
         * Appends after the current rows.
         */
        public final void addItems(List data) {
            Intrinsics.checkParameterIsNotNull(data, "data");
            items.addAll(data);
        }

        /**
         * The cast narrows the stored wildcard type to the exact function type.
         */
        public final Function1<ResourceSummary, Unit> getCellClickListener() {
            return (Function1<ResourceSummary, Unit>) cellClickListener;
        }

        public final void setCellClickListener(Function1<? super ResourceSummary, Unit> listener) {
            cellClickListener = listener;
        }

        public ListAdapter(Context context) {
            super();
            Intrinsics.checkParameterIsNotNull(context, "context");
            this.context = context;
            items = new ArrayList<>();
        }

        /**
         * Keeps its BodyCell so that bind() can reach the child views the cell looked up once.
         */
        public final class BodyCellHolder extends UltimateRecyclerviewViewHolder<Object> {
            private final BodyCell cell;

            public final void bind(ResourceSummary data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                this.cell.bind(data);
            }

            public BodyCellHolder(BodyCell cell) {
                super(cell.getView());
                Intrinsics.checkParameterIsNotNull(cell, "cell");
                this.cell = cell;
            }
        }

        /**
         * Owns one row view and its child views, looked up once in the constructor, and remembers
         * the bound summary so taps can report it.
         */
        public final class BodyCell {
            private final View view;
            private ResourceSummary item;
            private final TextView summary;
            private final TextView datetime;
            private final ImageView thumb;
            private final Context context;

            public View getView() {
                return this.view;
            }

            /**
             * item is set even when data is null; taps are then ignored, while the text and image
             * keep what they showed before.
             */
            public final void bind(ResourceSummary data) {
                item = data;
                if(data != null) {
                    summary.setText(data.getResourceTitle());
                    datetime.setText(CommonUtil.formatTimeAgo(data.getCreatedAt()));
                    // Only the first image is shown; an empty but non-null list makes
                    // CollectionsKt.first throw NoSuchElementException.
                    if(data.getImages() != null) {
                        RequestManager requestManager = Glide.with(context);
                        List<ResourceImage> images = data.getImages();
                        if (images == null) {
                            Intrinsics.throwNpe();
                        }
                        ResourceImage cover = CollectionsKt.first(images);
                        requestManager.load(cover.getUrl()).into(thumb);
                    } else {
                        // Clearing the image stops a recycled row from showing another item's
                        // picture.
                        thumb.setImageDrawable(null);
                    }
                }
            }

            public final ResourceSummary getItem() {
                return item;
            }

            public BodyCell(Context context, final Function1<? super ResourceSummary, Unit> cellClick) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                Intrinsics.checkParameterIsNotNull(cellClick, "cellClick");
                this.context = context;
                // The view is inflated without a parent, so its layout params are set by hand
                // below.
                View container = LayoutInflater.from(this.context).inflate(R.layout.cell_my_favorite, null);
                Intrinsics.checkExpressionValueIsNotNull(container, "LayoutInflater.from(cont…t.cell_my_favorite, null)");
                this.view = container;
                View found = this.view.findViewById(R.id.cell_summary);
                Intrinsics.checkExpressionValueIsNotNull(found, "container.findViewById(R.id.cell_summary)");
                this.summary = (TextView)found;
                found = this.view.findViewById(R.id.cell_datetime);
                Intrinsics.checkExpressionValueIsNotNull(found, "container.findViewById(R.id.cell_datetime)");
                this.datetime = (TextView)found;
                found = this.view.findViewById(R.id.cell_thumb);
                Intrinsics.checkExpressionValueIsNotNull(found, "container.findViewById(R.id.cell_thumb)");
                this.thumb = (ImageView)found;
                this.view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                // The listener reads item at tap time, so it reports whichever summary was bound
                // last; before any bind it does nothing.
                this.view.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        ResourceSummary clicked = item;
                        if(clicked != null) {
                            cellClick.invoke(clicked);
                        }

                    }
                });
            }
        }

        /**
         * Passes the HeadCell's view to the base holder and keeps the cell.
         */
        public final class HeadCellHolder extends UltimateRecyclerviewViewHolder<Object> {
            private final HeadCell cell;

            public HeadCellHolder(HeadCell cell) {
                super(cell.getView());
                Intrinsics.checkParameterIsNotNull(cell, "cell");
                this.cell = cell;
            }
        }

        /**
         * Inflates cell_my_comment with no parent, then sets full-width, content-height layout
         * params, as BodyCell does.
         */
        public final class HeadCell {
            private final View view;

            public View getView() {
                return this.view;
            }

            public HeadCell(Context context) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                View container = LayoutInflater.from(context).inflate(R.layout.cell_my_comment, null);
                Intrinsics.checkExpressionValueIsNotNull(container, "LayoutInflater.from(cont…ut.cell_my_comment, null)");
                this.view = container;
                this.view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
