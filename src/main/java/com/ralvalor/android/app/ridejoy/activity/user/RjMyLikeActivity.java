/*
 * Shows a paged list of the resources the user has liked, fetched twenty at a time through
 * RideJoyApi.getPraiseList. onCreate wires up the recycler view and its pull-to-refresh and
 * load-more listeners, then starts with refresh. refresh reloads page one and loadMore asks for
 * the next page; both do nothing while the loading flag is set. The success callback replaces or
 * appends to both the activity's item list and the adapter's own copy, and turns load-more on or
 * off depending on whether a full page arrived. Tapping a row opens the article detail screen for
 * that row's resource id.
 */
package com.ralvalor.android.app.ridejoy.activity.user;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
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
import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.article.RjHomeArticleDetailActivity;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.article.ResourceDetail;
import com.ralvalor.android.app.ridejoy.article.ResourceImage;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The activity to show articles like by current logged in user */

public final class RjMyLikeActivity extends AppCompatActivity {

    public static final Companion Companion = new Companion();

    /*
   #pragma mark - Properties
   */

    private UltimateRecyclerView recyclerView;
    private ListAdapter adapter;
    private AVLoadingIndicatorView footerLoading;
    /**
     * True while a getPraiseList request is outstanding; refresh and loadMore check it, so
     * requests never overlap.
     */
    private boolean loading;
    /**
     * Activity-side record of every item loaded so far, kept alongside the adapter's separate
     * list; its size before appending gives the start index of newly inserted rows.
     */
    private final List<ResourceDetail> items = new ArrayList<>();
    /**
     * Last page loaded successfully; loadMore asks for page + 1. It is set only in the success
     * callback, so after a failed page the same page number is requested again.
     */
    private int page = 1;

      /*
        #pragma mark - Action handler
   */

    public final void back(View v) {
        // Closes this screen and returns to the previous activity.
        finish();
    }


    /*
   #pragma mark - Interface presentation
   */

    private final void loadPage(int page) {
        // Set before the request so that a refresh or load-more fired while waiting is ignored;
        // both callbacks clear it.
        loading = true;

        Function1<List<ResourceDetail>, Unit> onLoaded = result -> {
            loading = false;
            this.page = page;
            // Page one replaces everything, which is how pull-to-refresh drops stale rows.
            if (page == 1) {
                items.clear();
                if (adapter != null) {
                    adapter.setItems(result);
                    adapter.notifyDataSetChanged();
                }
                // A full page means more items may follow
                if (result.size() >= 20) {
                    recyclerView.reenableLoadmore();
                } else {
                    recyclerView.disableLoadmore();
                }
            } else {
                // Later pages are only started from loadMore, which showed the footer spinner.
                footerLoading.hide();
                if (adapter != null) {
                    adapter.appendItems(result);
                    // The activity's items list has not been extended yet (addAll runs below), so
                    // its size is where the new rows begin; e.g. 20 old rows plus 13 new notifies
                    // 13 rows starting at 20.
                    adapter.notifyItemRangeInserted(items.size(), result.size());
                }
                // A short page, e.g. 13 of 20, means the list has ended, so load-more is switched
                // off; a full page leaves it enabled for the next request.
                if (result.size() < 20) {
                    recyclerView.disableLoadmore();
                }
            }
            // Runs for both branches, keeping the activity list in step with the adapter's copy.
            items.addAll(result);
            return Unit.INSTANCE;
        };

        // On failure page stays unchanged, and the error text is shown as a toast only when it is
        // non-null.
        Function1<IOException, Unit> onFailed = error -> {
            loading = false;
            // Only later pages showed the footer spinner.
            if (page > 1) {
                footerLoading.hide();
            }
            adapter.notifyDataSetChanged();
            String message = error.getMessage();
            if (message != null) {
                CommonUtil.showToast(this, message);
            }
            return Unit.INSTANCE;
        };

        // Page size 20 matches the threshold used above to decide whether more pages may exist;
        // the outcome arrives through onLoaded or onFailed.
        RideJoyApi.INSTANCE.getPraiseList(
                page, 20, onLoaded, onFailed
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rj_my_like);

        // Change title of navigation bar
        TextView titleLabel = (TextView)this.findViewById(R.id.rj_navigation_title_label);
        titleLabel.setText("我的点赞");

        // Setup list view
        this.recyclerView = (UltimateRecyclerView)this.findViewById(R.id.list_view);
        this.footerLoading = (AVLoadingIndicatorView)this.findViewById(R.id.footer_loading_view);
        // Hidden until loadMore shows it for a later page.
        this.footerLoading.hide();
        this.adapter = new ListAdapter(this);

        // Open the detail page of the clicked article
        this.adapter.setOnItemClick(item -> {
            Article article = new Article();
            // Only the id is carried; the detail screen receives the Article under the "data"
            // extra.
            article.setArticleId(item.getResourceId());
            Intent intent = new Intent(this, RjHomeArticleDetailActivity.class);
            intent.putExtra("data", article);
            startActivity(intent);
            return Unit.INSTANCE;
        });
        if (this.recyclerView != null) {
            // This layout is shown when the adapter has no items.
            this.recyclerView.setEmptyView(R.layout.ultimaterecycler_empty_view, 0);
            this.recyclerView.setHasFixedSize(false);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
            this.recyclerView.setAdapter(this.adapter);
            this.recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    RjMyLikeActivity.this.refresh();
                }
            });
            // Load-more starts off; the page-one callback turns it on once a full page arrives.
            this.recyclerView.disableLoadmore();
            this.recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                @Override
                public final void loadMore(int itemsCount, int maxLastVisiblePosition) {
                    RjMyLikeActivity.this.loadMore();
                }
            });
        }

        // Shows the refresh spinner for the initial load, which refresh starts right away.
        this.recyclerView.setRefreshing(true);

        this.refresh();
    }

    private final void refresh() {
        // A pull-to-refresh during a pending request is ignored.
        if (this.loading) {
        } else {
            this.loadPage(1);
        }
    }

    private final void loadMore() {
        if (this.loading) {
        } else {
            // The footer spinner is shown before the request, and either callback hides it because
            // page > 1.
            this.footerLoading.show();
            this.loadPage(this.page + 1);
        }
    }

      /*
   #pragma mark - List Adapter
   */

    public final class ListAdapter extends com.marshalchen.ultimaterecyclerview.UltimateViewAdapter<RecyclerView.ViewHolder> {
        // Fields
        private final List<ResourceDetail> items;
        private final Context context;
        /**
         * Set by the activity; when null, taps on rows do nothing.
         */
        private Function1<? super ResourceDetail, Unit> onItemClick;

        // Methods
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Each cell gets a wrapper that looks up the handler when tapped, so a handler set
            // after cells are created is still used.
            Function1<ResourceDetail, Unit> cellClick = data -> {
                Function1<ResourceDetail, Unit> handler = getOnItemClick();
                if (handler != null) {
                    handler.invoke(data);
                }
                return Unit.INSTANCE;
            };
            BodyCell cell = new BodyCell(context, cellClick);
            return new BodyCellHolder(cell);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // The header cell inflates the cell_my_comment layout and binds no data.
            HeadCell cell = new HeadCell(context);
            return new HeadCellHolder(cell);
        }

        @Override
        public RecyclerView.ViewHolder newFooterHolder(View view) {
            return new com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder<>(view);
        }

        @Override
        public RecyclerView.ViewHolder newHeaderHolder(View view) {
            return new com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder<>(view);
        }

        @Override
        public long generateHeaderId(int position) {
            return -1L;
        }

        @Override
        public int getAdapterItemCount() {
            // Counts only the data items held by this adapter.
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // With a custom header, position 0 is the header and position p maps to items[p - 1],
            // so valid data positions are 1..size; without one they are 0..size-1. E.g. with a
            // header and 3 items, positions 1, 2, 3 bind items 0, 1, 2 and position 4 returns
            // early.
            if (position >= this.getItemCount()) {
                return;
            }

            if (customHeaderView != null) {
                if (position > items.size()) {
                    return;
                }
            } else if (position >= items.size()) {
                return;
            }

            if (customHeaderView != null) {
                if (position <= 0) {
                    return;
                }
            }

            // Only body holders receive data; other holder types are left untouched.
            if(holder instanceof BodyCellHolder)
                ((BodyCellHolder)holder).setItem(items.get(customHeaderView != null ? position - 1 : position));
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        public final void appendItems(List<ResourceDetail> data) {
            // Changes only the adapter's list; the caller must send the change notification, as
            // loadPage does.
            this.items.addAll(data);
        }

        public final void setItems(List<ResourceDetail> data) {
            items.clear();
            items.addAll(data);
        }

        public ListAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
        }

        public final class HeadCell {
            private final View view;

            public HeadCell(Context context) {
                super();
                // Setup views
                this.view = LayoutInflater.from(context).inflate(R.layout.cell_my_comment, null);
                // Full width, height from content.
                this.view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }

            public final View getView() {
                return view;
            }
        }

        public final class HeadCellHolder extends com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder<Object> {
            private final HeadCell cell;

            public HeadCellHolder(HeadCell cell) {
                super(cell.getView());
                this.cell = cell;
            }
        }

        public final class BodyCell {
            private final View view;



            private final TextView summary;
           private final TextView datetime;
           private final ImageView thumb;
            /**
             * The resource last bound to this cell; the click listener reads it when tapped, so a
             * recycled cell reports the row it currently shows.
             */
            private ResourceDetail item;

            // Methods
            public BodyCell(Context context, Function1<? super ResourceDetail, Unit> cellClick) {
                super();

                // Setup views
                this.view = LayoutInflater.from(context).inflate(R.layout.cell_my_like, null);
                this.summary = (TextView)this.view.findViewById(R.id.cell_summary);
                this.datetime = (TextView)this.view.findViewById(R.id.cell_datetime);
                this.thumb = (ImageView)this.view.findViewById(R.id.cell_thumb);
                // Full width, height from content.
                this.view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                this.view.setOnClickListener(new View.OnClickListener() {
    @Override
    public final void onClick(View clickedView) {
            // Invoke click handler with current data item
       ResourceDetail current = BodyCell.this.getItem();
       if(current != null) cellClick.invoke(current);
    }
});
            }

            public final View getView() {
                return view;
            }

            public final ResourceDetail getItem() {
                return this.item;
            }

            public final void setItem(ResourceDetail resource) {
                this.item = resource;

                // A null resource clears item, so taps are ignored, but the previous text and
                // image stay on screen.
                if(resource == null) return;

                summary.setText(resource.getResourceTitle());
                // The creation time is shown as relative text formatted by CommonUtil.
                datetime.setText(CommonUtil.formatTimeAgo(resource.getCreatedAt()));

                // With no image list the thumbnail is cleared, so a recycled cell does not keep
                // the previous row's picture.
                if (resource.getImages() == null) {
                    thumb.setImageDrawable(null);
                } else {
                    RequestManager requestManager = Glide.with(context);
                    List<ResourceImage> images = resource.getImages();

                    // Only the first image is loaded; CollectionsKt.first throws
                    // NoSuchElementException on an empty list, so a non-null image list needs at
                    // least one entry.
                    requestManager.load(
                            CollectionsKt.first(images)
                                    .getUrl()
                    ).into(thumb);
                }
            }
        }

        public final class BodyCellHolder extends com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder<Object> {



            private final BodyCell cell;


            public final void setItem(ResourceDetail data) {
                // Binding goes through the cell, which updates its views and its click target.
                cell.setItem(data);
            }

            public BodyCellHolder( BodyCell cell) {
                super(cell.getView());
                this.cell = cell;
            }
        }

        public final void setOnItemClick(Function1<? super ResourceDetail, Unit> onItemClick) {
            this.onItemClick = onItemClick;
        }

        public final Function1<ResourceDetail, Unit> getOnItemClick() {
            return (Function1<ResourceDetail, Unit>) onItemClick;
        }
    }

    public static final class Companion {
        private Companion() {}
    }
}
