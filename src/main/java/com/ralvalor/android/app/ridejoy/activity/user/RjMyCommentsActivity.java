/*
 * Shows the signed-in user's own comments in a pull-to-refresh list that loads more pages as the
 * user scrolls, 20 comments per request. loadComments is the single path to the API: page 1
 * replaces the list, and later pages are appended behind a footer spinner. It also decides whether
 * load-more stays enabled from the size of the page that came back. The loading flag is shared by
 * refresh and loadNextPage so that only one request is in flight at a time. Tapping a row opens
 * the commented article, and tapping the unread-reply badge opens that article's comment list and
 * marks the replies as read.
 */
package com.ralvalor.android.app.ridejoy.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.article.RjArticleCommentListActivity;
import com.ralvalor.android.app.ridejoy.activity.article.RjHomeArticleDetailActivity;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.article.Comment;
import com.ralvalor.android.app.ridejoy.util.ActivityTracker;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RjMyCommentsActivity extends AppCompatActivity {
    /**
     * Holds no members beyond its constructors.
     */
    public static final Companion companion = new Companion(null);

    private UltimateRecyclerView recyclerView;

    private ListAdapter adapter;

    private AVLoadingIndicatorView loadingView;

    /**
     * Mirrors the adapter's own list. Its size before a page is appended gives the position where
     * new rows are inserted.
     */
    private final List<Comment> comments = new ArrayList<>();

    /**
     * True from the start of a request until its success or error callback runs. refresh and
     * loadNextPage do nothing while it is set.
     */
    private boolean loading;

    /**
     * The last page that loaded successfully. It changes only on success, so if page 3 fails while
     * this is 2, the next load-more asks for page 3 again.
     */
    private int page = 1;

    /**
     * Requests one page of 20 comments. The two callbacks below handle success and IOException
     * failure, and both clear loading.
     */
    private final void loadComments(final int page) {
        this.loading = true;
        RideJoyApi.INSTANCE.getCommentList(page, 20, new Function1() {
            @Override
            public Object invoke(Object value) {
                invoke((List<Comment>)value);
                return Unit.INSTANCE;
            }

            public final void invoke(List<Comment> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                RjMyCommentsActivity.this.loading = false;
                // Recorded only here, on success, so that loadNextPage continues from the page
                // that actually arrived.
                RjMyCommentsActivity.this.page = page;
                // The first page is a refresh, so the activity's list and the adapter's items are
                // both replaced rather than extended.
                if (page == 1) {
                    RjMyCommentsActivity.this.comments.clear();
                    ListAdapter listAdapter = RjMyCommentsActivity.this.adapter;
                    if (listAdapter != null) {
                        listAdapter.setItems(it);
                        listAdapter.notifyDataSetChanged();
                    }

                    // a full page means more comments may follow
                    if (it.size() >= 20) {
                        UltimateRecyclerView view = RjMyCommentsActivity.this.recyclerView;
                        if (view == null) {
                            Intrinsics.throwNpe();
                        }

                        view.reenableLoadmore();
                    } else {
                        UltimateRecyclerView view = RjMyCommentsActivity.this.recyclerView;
                        if (view == null) {
                            Intrinsics.throwNpe();
                        }

                        view.disableLoadmore();
                    }
                } else {
                    // Later pages come from loadNextPage, which showed this footer spinner before
                    // requesting.
                    AVLoadingIndicatorView footer = RjMyCommentsActivity.this.loadingView;
                    if (footer == null) {
                        Intrinsics.throwNpe();
                    }

                    footer.hide();
                    ListAdapter listAdapter = RjMyCommentsActivity.this.adapter;
                    if (listAdapter != null) {
                        listAdapter.addItems(it);
                        // The insertion start is the count before this page is added at the end of
                        // the callback. For example, with 20 comments loaded and 7 new ones, rows
                        // 20 through 26 are inserted.
                        listAdapter.notifyItemRangeInserted(RjMyCommentsActivity.this.comments.size(), it.size());
                    }

                    // A page shorter than 20 means the list is exhausted. With 7 comments
                    // returned, load-more is switched off until a refresh brings back a full first
                    // page.
                    if (it.size() < 20) {
                        UltimateRecyclerView view = RjMyCommentsActivity.this.recyclerView;
                        if (view == null) {
                            Intrinsics.throwNpe();
                        }

                        view.disableLoadmore();
                    }
                }

                // Done last so that comments.size() above still reflects the count before this
                // page.
                RjMyCommentsActivity.this.comments.addAll(it);
            }
        }, new Function1() {
            @Override
            public Object invoke(Object value) {
                invoke((IOException)value);
                return Unit.INSTANCE;
            }

            public final void invoke(IOException it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // Cleared so the user can retry by refreshing or scrolling again.
                RjMyCommentsActivity.this.loading = false;
                // The footer is shown only for pages after the first, so it is hidden only in that
                // case.
                if (page > 1) {
                    AVLoadingIndicatorView footer = RjMyCommentsActivity.this.loadingView;
                    if (footer == null) {
                        Intrinsics.throwNpe();
                    }

                    footer.hide();
                }

                ListAdapter listAdapter = RjMyCommentsActivity.this.adapter;
                if (listAdapter == null) {
                    Intrinsics.throwNpe();
                }

                // Redraws the unchanged items. A toast appears only when the exception carries a
                // message.
                listAdapter.notifyDataSetChanged();
                String message = it.getMessage();
                if (message != null) {
                    CommonUtil.showToast(RjMyCommentsActivity.this, message);
                }

            }
        });
    }

    private final void goBack() {
        // Both the on-screen back handler and the hardware back key route through here.
        ActivityTracker.INSTANCE.redirectToWelcome(this);
    }

    /**
     * Used by pull-to-refresh and by onCreate. It is ignored while any request is running,
     * including a next-page load.
     */
    private final void refresh() {
        if (!this.loading) {
            this.loadComments(1);
        }
    }

    /**
     * Asks for the page after the last successful one. For example, with page at 2 it requests
     * page 3, after first showing the footer spinner.
     */
    private final void loadNextPage() {
        if (!this.loading) {
            AVLoadingIndicatorView footer = this.loadingView;
            if (footer == null) {
                Intrinsics.throwNpe();
            }

            footer.show();
            this.loadComments(this.page + 1);
        }
    }

    /**
     * Ignores the view it receives and only goes back.
     */
    public final void back(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        this.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rj_my_comments);
        ((TextView)this.findViewById(R.id.rj_navigation_title_label)).setText(R.string.title_my_comment);
        this.recyclerView = (UltimateRecyclerView)this.findViewById(R.id.list_view);
        this.loadingView = (AVLoadingIndicatorView)this.findViewById(R.id.footer_loading_view);
        AVLoadingIndicatorView footer = this.loadingView;
        if (footer == null) {
            Intrinsics.throwNpe();
        }

        // The footer stays hidden until a next page is requested.
        footer.hide();
        Context context = this;
        this.adapter = new ListAdapter(context);
        ListAdapter listAdapter = this.adapter;
        if (listAdapter != null) {
            // Builds an Article carrying only the comment's resource id and passes it to the
            // detail screen under the "data" extra.
            listAdapter.setOnItemClickListener(new Function1() {
                @Override
                public Object invoke(Object value) {
                    invoke((Comment)value);
                    return Unit.INSTANCE;
                }

                public final void invoke(Comment it) {
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    Article article = new Article();
                    article.setArticleId(it.getResourceId());
                    Intent intent = new Intent(RjMyCommentsActivity.this, RjHomeArticleDetailActivity.class);
                    intent.putExtra("data", article);
                    RjMyCommentsActivity.this.startActivity(intent);
                }
            });
            // Opens the article's comment list with the same "data" extra, then reports the reply
            // as read. When that call's success callback runs, the local comment's unread count is
            // zeroed, whatever boolean it receives, so later binds keep the badge hidden.
            listAdapter.setOnReplyClickListener(new Function1() {
                @Override
                public Object invoke(Object value) {
                    invoke((Comment)value);
                    return Unit.INSTANCE;
                }

                public final void invoke(final Comment comment) {
                    Intrinsics.checkParameterIsNotNull(comment, "comment");
                    Article article = new Article();
                    article.setArticleId(comment.getResourceId());
                    Intent intent = new Intent(RjMyCommentsActivity.this, RjArticleCommentListActivity.class);
                    intent.putExtra("data", article);
                    RjMyCommentsActivity.this.startActivity(intent);
                    RideJoyApi.INSTANCE.readReply(comment.getCommentId(), new Function1() {
                        @Override
                        public Object invoke(Object value) {
                            invoke(((Boolean)value).booleanValue());
                            return Unit.INSTANCE;
                        }

                        public final void invoke(boolean it) {
                            comment.setNoReadNum(0);
                        }
                    }, NoOpErrorHandler.INSTANCE);
                }
            });
        }

        UltimateRecyclerView view = this.recyclerView;
        if (view != null) {
            // Shown by the list when the adapter has no items.
            view.setEmptyView(R.layout.ultimaterecycler_empty_view, 0);
            view.setHasFixedSize(false);
            view.setLayoutManager(new LinearLayoutManager(context));
            view.setAdapter(this.adapter);
            view.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    RjMyCommentsActivity.this.refresh();
                }
            });
            // Stays off until the first page comes back full.
            view.disableLoadmore();
            view.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                @Override
                public final void loadMore(int itemsCount, int maxLastVisiblePosition) {
                    RjMyCommentsActivity.this.loadNextPage();
                }
            });
        }

        UltimateRecyclerView listView = this.recyclerView;
        if (listView == null) {
            Intrinsics.throwNpe();
        }

        // Shows the pull-to-refresh spinner for the initial load, which refresh then starts as
        // page 1.
        listView.setRefreshing(true);
        this.refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Keeps its own copy of the comments and builds clickable body cells. The activity sets the
     * click listeners, and rows delegate to them when tapped.
     */
    public final class ListAdapter extends com.marshalchen.ultimaterecyclerview.UltimateViewAdapter<RecyclerView.ViewHolder> {
        private final Context context;

        private final List<Comment> items;

        /**
         * Row-tap listener. It may be null, in which case taps do nothing.
         */
        private Function1<? super Comment, Unit> onItemClick;

        private Function1<? super Comment, Unit> onReplyClick;

        public final void setOnItemClickListener(Function1<? super Comment, Unit> listener) {
            this.onItemClick = listener;
        }

        public final void setOnReplyClickListener(Function1<? super Comment, Unit> listener) {
            this.onReplyClick = listener;
        }

        /**
         * Replaces all items. Callers must notify the adapter afterwards, as loadComments does.
         */
        public final void setItems(List<Comment> data) {
            Intrinsics.checkParameterIsNotNull(data, "data");
            this.items.clear();
            this.items.addAll(data);
        }

        /**
         * Appends without notifying. The caller reports the inserted range.
         */
        public final void addItems(List<Comment> data) {
            Intrinsics.checkParameterIsNotNull(data, "data");
            this.items.addAll(data);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // only bind positions that map to loaded comments, skipping a custom header row
            if (position < this.getItemCount() && (this.customHeaderView == null ? position < this.items.size() : position <= this.items.size()) && (this.customHeaderView == null || position > 0) && holder instanceof BodyCellHolder) {
                ((BodyCellHolder)holder).bind(this.items.get(this.customHeaderView != null ? position - 1 : position));
                return;
            }

        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getAdapterItemCount() {
            return this.items.size();
        }

        @Override
        public long generateHeaderId(int position) {
            // Every position gets the same header id.
            return -1L;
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
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The wrappers look up the adapter's listener at tap time, so a listener set after
            // cells are created still takes effect, and a missing one makes the tap a no-op.
            Function1 itemClick = new Function1() {
                @Override
                public Object invoke(Object value) {
                    invoke((Comment)value);
                    return Unit.INSTANCE;
                }

                public final void invoke(Comment it) {
                    Intrinsics.checkParameterIsNotNull(it, "data");
                    Function1<Comment, Unit> listener = ListAdapter.this.getOnItemClickListener();
                    if (listener != null) {
                        listener.invoke(it);
                    }

                }
            };
            Function1 replyClick = new Function1() {
                @Override
                public Object invoke(Object value) {
                    invoke((Comment)value);
                    return Unit.INSTANCE;
                }

                public final void invoke(Comment it) {
                    Intrinsics.checkParameterIsNotNull(it, "data");
                    Function1<Comment, Unit> listener = ListAdapter.this.getOnReplyClickListener();
                    if (listener != null) {
                        listener.invoke(it);
                    }

                }
            };
            return new BodyCellHolder(new BodyCell(this.context, itemClick, replyClick));
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // The header inflates the same cell layout as the body rows.
            return new HeadCellHolder(new HeadCell(this.context));
        }

        public final Function1<Comment, Unit> getOnItemClickListener() {
            return (Function1<Comment, Unit>)this.onItemClick;
        }

        public final Function1<Comment, Unit> getOnReplyClickListener() {
            return (Function1<Comment, Unit>)this.onReplyClick;
        }

        public ListAdapter(Context context) {
            super();
            Intrinsics.checkParameterIsNotNull(context, "context");
            this.context = context;
            this.items = new ArrayList<>();
        }

        public final class HeadCell {
            private final View view;

            public final View getView() {
                return this.view;
            }

            public HeadCell(Context context) {
                super();
                Intrinsics.checkParameterIsNotNull(context, "context");
                View inflated = LayoutInflater.from(context).inflate(R.layout.cell_my_comment, null);
                Intrinsics.checkExpressionValueIsNotNull(inflated, "LayoutInflater.from(cont…ut.cell_my_comment, null)");
                this.view = inflated;
                this.view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
        }

        public final class HeadCellHolder extends com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder<Object> {
            private final HeadCell cell;

            public HeadCellHolder(HeadCell cell) {
                super(cell.getView());
                Intrinsics.checkParameterIsNotNull(cell, "cell");
                this.cell = cell;
            }
        }

        public final class BodyCell {
            /**
             * The comment last bound, null until the first bind. Click handlers read it at tap
             * time, so a recycled cell reports the row it currently shows.
             */
            private Comment comment;

            private final TextView contentView;

            private final TextView replyLabel;

            private final TextView timeView;

            private final TextView titleView;

            private final ViewGroup replyContainer;

            private final TextView replyTotalView;

            private final View view;

            public final View getView() {
                return this.view;
            }

            public final void bind(Comment data) {
                this.comment = data;
                if (data != null) {
                    this.titleView.setText(data.getResourceTitle());
                    this.contentView.setText(data.getContent());
                    this.timeView.setText(CommonUtil.formatTimeAgo(data.getTimestamp()));
                    // Zero unread replies hides the badge and clears its text.
                    if (data.getNoReadNum() == 0) {
                        // INVISIBLE keeps the row's height when there are no
                        // unread replies.
                        this.replyContainer.setVisibility(View.INVISIBLE);
                        this.replyLabel.setText(null);
                    } else {
                        this.replyContainer.setVisibility(View.VISIBLE);
                        // The unread count is followed by a fixed suffix, so 3 gives "3条新回复".
                        this.replyLabel.setText(data.getNoReadNum() + "条新回复");
                    }
                }

            }

            public final Comment getComment() {
                return this.comment;
            }

            public BodyCell(Context context, final Function1<? super Comment, Unit> cellClick, final Function1<? super Comment, Unit> cellReplyClick) {
                super();
                Intrinsics.checkParameterIsNotNull(context, "context");
                Intrinsics.checkParameterIsNotNull(cellClick, "cellClick");
                Intrinsics.checkParameterIsNotNull(cellReplyClick, "cellReplyClick");
                View inflated = LayoutInflater.from(context).inflate(R.layout.cell_my_comment, null);
                Intrinsics.checkExpressionValueIsNotNull(inflated, "LayoutInflater.from(cont…ut.cell_my_comment, null)");
                this.view = inflated;
                this.titleView = (TextView)this.view.findViewById(R.id.cell_title);
                this.timeView = (TextView)this.view.findViewById(R.id.cell_time);
                this.contentView = (TextView)this.view.findViewById(R.id.cell_content);
                this.replyTotalView = (TextView)this.view.findViewById(R.id.cell_total_replay_count);
                this.replyContainer = (ViewGroup)this.view.findViewById(R.id.reply_count_container);
                this.replyLabel = (TextView)this.view.findViewById(R.id.reply_count_label);
                // Full row width, height from content.
                this.view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                this.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        Comment current = BodyCell.this.getComment();
                        if (current != null) {
                            cellClick.invoke(current);
                        }

                    }
                });
                this.replyContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        Comment current = BodyCell.this.getComment();
                        if (current != null) {
                            // Hides the badge at once on tap. The comment's unread count is only
                            // reset after the read call succeeds, so a rebind before then shows
                            // the badge again.
                            BodyCell.this.replyContainer.setVisibility(View.INVISIBLE);
                            cellReplyClick.invoke(current);
                        }

                    }
                });
            }
        }

        public final class BodyCellHolder extends com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder<Object> {
            private final BodyCell cell;

            /**
             * Forwards to the cell, which keeps the comment for its click handlers.
             */
            public final void bind(Comment data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                this.cell.bind(data);
            }

            public BodyCellHolder(BodyCell cell) {
                super(cell.getView());
                Intrinsics.checkParameterIsNotNull(cell, "cell");
                this.cell = cell;
            }
        }
    }

    /**
     * Has no state. The public constructor takes a marker argument and only calls the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
