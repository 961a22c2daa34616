/*
 * Shows the replies to one article comment, which arrives in the "data" intent extra, and loads
 * them from RideJoyApi in pages of 20; a logged-in user can also post a new reply. onCreate
 * connects the list's pull-to-refresh and load-more listeners to refresh and loadMore, and both of
 * those call loadComments. The success and error callbacks carry the page they asked for, and they
 * clear the shared loading flag that stops requests from overlapping. Page 1 replaces the
 * adapter's rows, later pages append to them, and the size of each page decides whether load-more
 * stays on. A posted reply is added both to the comment and to the top of the list, and back()
 * returns the changed comment as the activity result.
 */
package com.ralvalor.android.app.ridejoy.activity.article;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.ralvalor.android.app.ridejoy.article.Comment;
import com.ralvalor.android.app.ridejoy.article.Reply;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.ralvalor.android.app.ridejoy.view.dialog.CommentInputDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class RjArticleCommentReplyListActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);

    /**
     * The comment whose replies are shown. It is set once from the extra, changed in place when a
     * reply is posted, and returned by back().
     */
    private Comment comment;
    /**
     * Hidden at start and again when a later page fails to load.
     */
    private AVLoadingIndicatorView footerLoadingView;

    private UltimateRecyclerView recyclerView;

    private ListAdapter adapter;

    /**
     * True from the moment a request is sent until either callback runs. refresh and loadMore do
     * nothing while it is set, so at most one page request is in flight.
     */
    private boolean loading;

    /**
     * The last page requested, counted from 1. refresh resets it to 1, loadMore advances it, and a
     * failed later page moves it back by one.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralvalor.android.app.ridejoy.R.layout.activity_article_comment_reply_list);
        // Without the extra, comment stays null and the reply dialog does nothing.
        Serializable extra = this.getIntent().getSerializableExtra("data");
        if(extra != null) {
            // The cast throws ClassCastException if the extra is some other Serializable.
            this.comment = (Comment)extra;
        }

        this.recyclerView = (UltimateRecyclerView)this.findViewById(com.ralvalor.android.app.ridejoy.R.id.list_view);
        this.footerLoadingView = (AVLoadingIndicatorView)this.findViewById(com.ralvalor.android.app.ridejoy.R.id.footer_loading_view);
        AVLoadingIndicatorView loadingView = this.footerLoadingView;
        // If the layout has no footer view, this throws a NullPointerException now instead of
        // failing later.
        if(loadingView == null) {
            Intrinsics.throwNpe();
        }

        loadingView.hide();
        ((Button)this.findViewById(com.ralvalor.android.app.ridejoy.R.id.comment_input_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RjArticleCommentReplyListActivity.this.showReplyDialog();
            }
        });
        Context context = this;
        this.adapter = new ListAdapter(context);
        if(this.recyclerView != null) {
            UltimateRecyclerView listView = this.recyclerView;
            // The layout given here is shown while the adapter has no rows.
            listView.setEmptyView(com.ralvalor.android.app.ridejoy.R.layout.ultimaterecycler_empty_view, 0);
            listView.setHasFixedSize(false);
            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.setAdapter(this.adapter);
            listView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    RjArticleCommentReplyListActivity.this.refresh();
                }
            });
            // Load-more starts off and is switched on only when a first page comes back full, so
            // an empty or short list never asks for page 2.
            listView.disableLoadmore();
            listView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                @Override
                public final void loadMore(int itemsCount, int maxLastVisiblePosition) {
                    RjArticleCommentReplyListActivity.this.loadMore();
                }
            });
        }

        UltimateRecyclerView refreshView = this.recyclerView;
        if(refreshView == null) {
            Intrinsics.throwNpe();
        }

        // The spinner is shown by hand because this first refresh is started here directly, not by
        // a swipe.
        refreshView.setRefreshing(true);
        this.refresh();
    }

    /**
     * Starts over from page 1. It is ignored while a request is in flight, so a swipe during a
     * load-more does not start a second request.
     */
    private final void refresh() {
        if(this.loading) {
            return;
        }

        this.page = 1;
        this.loadComments(this.page);
    }

    /**
     * The page is advanced before the request. A failed load steps it back.
     */
    private final void loadMore() {
        if(this.loading) {
            return;
        }

        // For example, with page 2 shown this requests page 3, and if that fails the error
        // callback sets page back to 2.
        ++this.page;
        this.loadComments(this.page);
    }

    // Requests one page of 20 replies to the comment
    private final void loadComments(int page) {
        // Without the comment extra there is nothing to load, and the first refresh stops here.
        if(this.comment == null) {
            this.recyclerView.setRefreshing(false);
            return;
        }
        // Set before the call so that a second refresh or loadMore arriving before a callback is
        // ignored; each callback clears it.
        this.loading = true;
        // Each callback gets the page number, so it handles the result as that page and not as
        // whatever the page field holds when it runs.
        RideJoyApi.INSTANCE.getReplies(comment.getCommentId(), page, 20, new LoadSuccessCallback(page), new LoadErrorCallback(page));
    }


    private final void showReplyDialog() {
        // A user who is not logged in gets the login screen instead of the dialog, and nothing
        // else happens on this tap.
        if(!AccountManager.instance.isLoggedIn()) {
            AccountManager.instance.showLogin(this);
        } else {
            final Comment comment = this.comment;
            if(comment != null) {
                // The callback receives the comment and the posted reply, and only the reply is
                // used here.
                final CommentInputDialog commentDialog = new CommentInputDialog(this, 0, comment, new Function2() {
                    @Override
                    public Object invoke(Object newComment, Object reply) {
                        this.onReplied((Comment)newComment, (Reply)reply);
                        return Unit.INSTANCE;
                    }

                    public final void onReplied(Comment updatedComment, Reply reply) {
                        // A null reply leaves both the comment and the list untouched.
                        if(reply != null) {
                            // Keeps the comment that back() returns in step with the list. For
                            // example, a count of 4 with replies [a, b] becomes 5 with [r, a, b].
                            comment.setReplyCount(comment.getReplyCount() + 1);
                            List<Reply> currentReplies = comment.getReplies();
                            // If the comment's replies list is null, this throws a
                            // NullPointerException.
                            if(currentReplies == null) {
                                Intrinsics.throwNpe();
                            }

                            // The replies are copied into a new mutable list, the new reply goes
                            // in front, and the copy is stored back on the comment.
                            List replies = CollectionsKt.toMutableList(currentReplies);
                            replies.add(0, reply);
                            comment.setReplies(replies);
                            ListAdapter adapter = RjArticleCommentReplyListActivity.this.adapter;
                            if(adapter != null) {
                                // A later page is inserted after the adapter's own rows, this
                                // reply included.
                                adapter.insert(reply, 0);
                            }

                        }
                    }
                });
                commentDialog.show();
            }

        }
    }

    public final void back(View v) {
        // The result carries the comment, with any reply count and replies added on this screen,
        // under the same "data" key it arrived with. If the extra was missing, the comment here is
        // null.
        Intent intent = new Intent();
        intent.putExtra("data", this.comment);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through back() so the updated comment is still
        // returned.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.back(null);
            return true;
        }
        // All other keys keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs when a page request fails. It clears the loading flag, and for a later page it hides
     * the footer spinner and steps the page back, so the next load-more asks for the same page
     * again; for example, a failed page 3 sets page to 2. A failed page 1 keeps the rows already
     * shown.
     */
    final class LoadErrorCallback extends Lambda implements Function1 {
        private final int requestedPage;

        LoadErrorCallback(int requestedPage) {
            super(1);
            this.requestedPage = requestedPage;
        }

        @Override
        public Object invoke(Object error) {
            // The argument is cast, so anything other than an IOException throws
            // ClassCastException.
            this.onError((IOException)error);
            return Unit.INSTANCE;
        }

        public final void onError(IOException it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            RjArticleCommentReplyListActivity.this.loading = false;
            if(requestedPage > 1) {
                AVLoadingIndicatorView loadingView = RjArticleCommentReplyListActivity.this.footerLoadingView;
                if(loadingView == null) {
                    Intrinsics.throwNpe();
                }

                loadingView.hide();
                RjArticleCommentReplyListActivity.this.page = requestedPage - 1;
            }

            ListAdapter listAdapter = RjArticleCommentReplyListActivity.this.adapter;
            if(listAdapter == null) {
                Intrinsics.throwNpe();
            }

            // Redraws the list with the rows it already had, since a failed request changes no
            // data.
            listAdapter.notifyDataSetChanged();
            String msg = it.getMessage();
            // An exception without a message shows no toast.
            if(msg != null) {
                CommonUtil.showToast(RjArticleCommentReplyListActivity.this, msg);
            }

        }
    }

    /**
     * Runs with the replies of one page. Page 1 replaces all rows and later pages append. A page
     * of 20 or more turns load-more on and a shorter one turns it off. For example, with 40
     * replies pages 1 and 2 come back full, and page 3 comes back empty and turns it off.
     */
    final class LoadSuccessCallback extends Lambda implements Function1 {
        private final int requestedPage;

        LoadSuccessCallback(int requestedPage) {
            super(1);
            this.requestedPage = requestedPage;
        }

        @Override
        public Object invoke(Object result) {
            this.onLoaded((List<Reply>)result);
            return Unit.INSTANCE;
        }

        public final void onLoaded(List<Reply> it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            RjArticleCommentReplyListActivity.this.loading = false;
            if(requestedPage == 1) {
                ListAdapter listAdapter = RjArticleCommentReplyListActivity.this.adapter;
                if(listAdapter != null) {
                    // setData clears and refills the rows, so replies inserted after posting are
                    // replaced by what the server returns.
                    listAdapter.setData(it);
                    listAdapter.notifyDataSetChanged();
                }

                // A full page means more replies may follow
                if(it.size() >= 20) {
                    UltimateRecyclerView listView = recyclerView;
                    if(listView == null) {
                        Intrinsics.throwNpe();
                    }

                    listView.reenableLoadmore();
                } else {
                    UltimateRecyclerView listView = recyclerView;
                    if(listView == null) {
                        Intrinsics.throwNpe();
                    }

                    listView.disableLoadmore();
                }
            } else {
                ListAdapter listAdapter = RjArticleCommentReplyListActivity.this.adapter;
                if(listAdapter != null) {
                    listAdapter.appendData(it);
                    // The new rows follow all that the adapter held before, replies posted here
                    // included. For example, after a first page of 20 and one posted reply, a
                    // second page of 15 gives start 21 and count 15.
                    listAdapter.notifyItemRangeInserted(listAdapter.getAdapterItemCount() - it.size(), it.size());
                }

                // A later page never turns load-more back on; it can only switch it off.
                if(it.size() < 20) {
                    UltimateRecyclerView listView = recyclerView;
                    if(listView == null) {
                        Intrinsics.throwNpe();
                    }

                    listView.disableLoadmore();
                }
            }
        }
    }

    /**
     * Holds the reply rows in items and binds each one to a BodyCell view. When the base class has
     * a custom header view, the header takes position 0 and every reply moves down by one.
     */
    public final class ListAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final List<Reply> items;

        @Override
        public long generateHeaderId(int position) {
            return -1L;
        }

        @Override
        public int getAdapterItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflates a new cell for each holder the recycler asks for, and bind only refills
            // that cell.
            BodyCell cell = new BodyCell(context);
            return new BodyCellHolder(cell);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // The header uses the same comment layout as the rows and is never filled in, because
            // onBindHeaderViewHolder is empty.
            HeadCell cell = new HeadCell(context);
            return new HeadCellHolder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binds only positions that map to a reply. With a custom header, position 0 is the
            // header and position p shows items[p - 1], so three replies fill positions 1 to 3.
            // Without a header, positions 0 to 2 show items 0 to 2. Other holders and out-of-range
            // positions are left as they are.
            if(position < this.getItemCount() && (this.customHeaderView != null?position <= this.items.size():position < this.items.size()) && (this.customHeaderView == null || position > 0) && holder instanceof BodyCellHolder) {
                ((BodyCellHolder)holder).bind(this.items.get(this.customHeaderView != null ? position - 1 : position));
            }

        }


        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {}

        public final void setData(List<Reply> data) {
            Intrinsics.checkParameterIsNotNull(data, "data");
            // The list is cleared and refilled in place, so the caller must still notify the
            // change, as the page-1 callback does.
            this.items.clear();
            this.items.addAll(data);
        }

        public final void appendData(List<Reply> data) {
            Intrinsics.checkParameterIsNotNull(data, "data");
            // Sends no notification; the caller reports the inserted range.
            this.items.addAll(data);
        }

        public final void insert(Reply data, int position) {
            Intrinsics.checkParameterIsNotNull(data, "data");
            // A position past the end is ignored without notice, and a position equal to the size
            // appends. Only the one new row is notified, so the other rows keep their bound views.
            if(position <= this.items.size()) {
                this.items.add(position, data);
                this.notifyItemInserted(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder newFooterHolder(View view) {
            // Footer and header views from the base class get a plain holder with no binding.
            return new UltimateRecyclerviewViewHolder<>(view);
        }

        @Override
        public RecyclerView.ViewHolder newHeaderHolder(View view) {
            return new UltimateRecyclerviewViewHolder<>(view);
        }

        public ListAdapter(Context context) {
            super();
            Intrinsics.checkParameterIsNotNull(context, "context");
            this.context = context;
            // Starts empty, and the first successful page fills it.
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
                // The view is inflated with no parent, so its layout params are set by hand below.
                View inflated = LayoutInflater.from(context).inflate(com.ralvalor.android.app.ridejoy.R.layout.cell_article_comment, null);
                Intrinsics.checkExpressionValueIsNotNull(inflated, "LayoutInflater.from(cont…ll_article_comment, null)");
                this.view = inflated;
                // Full width and height wrapped to content.
                this.view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
        }

        public final class HeadCellHolder extends UltimateRecyclerviewViewHolder<Object> {
            private final HeadCell cell;

            public HeadCellHolder(HeadCell cell) {
                super(cell.getView());
                this.cell = cell;
            }
        }

        /**
         * Passes binding on to its cell, which keeps the view references it found once when it was
         * built.
         */
        public final class BodyCellHolder extends UltimateRecyclerviewViewHolder<Object> {
            private final BodyCell cell;

            public BodyCellHolder(BodyCell cell) {
                super(cell.getView());
                this.cell = cell;
            }

            public final void bind(Reply data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                this.cell.bind(data);
            }
        }

        public final class BodyCell {
            private Reply reply;
            private final ConstraintLayout replyContainer;
            private final TextView contentView;
            private final TextView timeView;
            private final TextView nameView;
            private final ImageView portraitView;
            private final View view;

            public final View getView() {
                return this.view;
            }

            public final void bind(Reply data) {
                // Keeps the reply on the cell before filling the views from it.
                this.reply = data;
                Reply reply = this.reply;
                if(reply != null) {
                    this.contentView.setText(reply.getContent());
                    this.timeView.setText(CommonUtil.formatTimeAgo(reply.getTimestamp()));
                    String name;
                    CharSequence userName = reply.getFromUserName();
                    // A missing or empty sender name falls back to a fixed default name.
                    if(userName == null || userName.length() == 0) {
                        name = "领骑神秘用户";
                    } else {
                        name = reply.getFromUserName();
                    }

                    this.nameView.setText(name);
                    // The shared comment layout's reply button area is hidden for
                    // replies.
                    this.replyContainer.setVisibility(View.GONE);
                    CharSequence portraitUrl = reply.getFromUserImg();
                    // A missing or empty image address shows the default portrait; any other
                    // address is loaded into the view.
                    if(portraitUrl == null || portraitUrl.length() == 0) {
                        this.portraitView.setImageResource(com.ralvalor.android.app.ridejoy.R.drawable.default_user_portrait);
                    } else {
                        ImageView imageView = this.portraitView;
                        String url = reply.getFromUserImg();
                        if(url == null) {
                            Intrinsics.throwNpe();
                        }

                        CommonUtil.loadImage(imageView, url, 0);
                    }

                }
            }

            public BodyCell(Context context) {
                super();
                Intrinsics.checkParameterIsNotNull(context, "context");
                // Finds every child view once here, so bind only sets text and images. A layout
                // that lacks one of these ids fails here with an exception.
                View found = LayoutInflater.from(context).inflate(com.ralvalor.android.app.ridejoy.R.layout.cell_article_comment, null);
                Intrinsics.checkExpressionValueIsNotNull(found, "LayoutInflater.from(cont…ll_article_comment, null)");
                this.view = found;
                found = this.view.findViewById(com.ralvalor.android.app.ridejoy.R.id.portrait_view);
                Intrinsics.checkExpressionValueIsNotNull(found, "container.findViewById(R.id.portrait_view)");
                this.portraitView = (ImageView)found;
                found = this.view.findViewById(com.ralvalor.android.app.ridejoy.R.id.cell_user_name);
                Intrinsics.checkExpressionValueIsNotNull(found, "container.findViewById(R.id.cell_user_name)");
                this.nameView = (TextView)found;
                found = this.view.findViewById(com.ralvalor.android.app.ridejoy.R.id.cell_time);
                Intrinsics.checkExpressionValueIsNotNull(found, "container.findViewById(R.id.cell_time)");
                this.timeView = (TextView)found;
                found = this.view.findViewById(com.ralvalor.android.app.ridejoy.R.id.cell_content);
                Intrinsics.checkExpressionValueIsNotNull(found, "container.findViewById(R.id.cell_content)");
                this.contentView = (TextView)found;
                found = this.view.findViewById(com.ralvalor.android.app.ridejoy.R.id.reply_button_container);
                Intrinsics.checkExpressionValueIsNotNull(found, "container.findViewById(R…d.reply_button_container)");
                this.replyContainer = (ConstraintLayout)found;
                // Uses the same full-width, wrap-content params as the header, since this view was
                // also inflated without a parent.
                this.view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Has no members; the public constructor only forwards to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
