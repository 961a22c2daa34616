/*
 * Runs an incremental article search: each edit to the search field starts a page-one request
 * through RideJoyApi. The success callback stores the page and passes the reply to handleResults,
 * which drops replies for text no longer in the field and otherwise replaces, appends or clears
 * the adapter's list. Scrolling to the list's end calls loadMore, which asks for the next page
 * only when no request is pending and the field still holds the last query that returned results.
 * The loading flag and the page and query fields are the state these steps share, and tapping a
 * row opens the article's detail screen.
 */
package com.ralvalor.android.app.ridejoy.activity.base;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.article.RjHomeArticleDetailActivity;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.article.ResourceImage;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RjHomeSearchActivity extends AppCompatActivity implements TextWatcher {

    public static final Companion companion = new Companion(null);
    /**
     * Footer spinner under the list.
     */
    private AVLoadingIndicatorView loadingView;
    private UltimateRecyclerView recyclerView;
    private EditText searchEdit;
    private TextView noResultHint;

    /**
     * True from the moment startSearch sends a request until one of its callbacks runs; loadMore
     * does nothing while it is set.
     */
    private boolean loading;
    /**
     * Last page number stored for a successful reply; handleResults treats 1 or below as a fresh
     * search, and loadMore requests page + 1.
     */
    private int page;
    /**
     * Text of the last search that returned at least one article; stays null until then and is not
     * reset when the field is cleared.
     */
    private String query;

    private SearchResultAdapter adapter;

    /**
     * Static entry points that the anonymous listeners and search callbacks use to reach this
     * activity's private state and methods.
     */
    public static final void triggerLoadMore(RjHomeSearchActivity activity) {
        activity.loadMore();
    }

    public static final void setPage(RjHomeSearchActivity activity, int page) {
        activity.page = page;
    }

    public static final void search(RjHomeSearchActivity activity, String query, int page) {
        activity.startSearch(query, page);
    }

    public static final void showResults(RjHomeSearchActivity activity, String query, List items) {
        activity.handleResults(query, items);
    }

    public static final void setLoading(RjHomeSearchActivity activity, boolean loading) {
        activity.loading = loading;
    }

    /**
     * Holds no members; the constructor taking a marker only delegates to the private one.
     */
    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Keeps its own list of articles. Callers follow each setItems or addItems with notifyDataSetChanged() on the
     * adapter.
     */
    private final class SearchResultAdapter extends com.marshalchen.ultimaterecyclerview.UltimateViewAdapter<RecyclerView.ViewHolder> {
        /**
         * Article rows in display order; onBindViewHolder shifts positions by one when the list
         * has a header view.
         */
        private final List<Article> items;
        private final Context context;
        /**
         * Called with the tapped row's article; onCreate passes the callback that opens the detail
         * screen.
         */
        private final Function1<Article, Unit> cellClick;

        public SearchResultAdapter(Context context, Function1<? super Article, Unit> cellClick) {
            super();
            this.context = context;

            this.cellClick = (Function1<Article, Unit>) cellClick;
            this.items = new ArrayList();
        }

        @Override
        public long generateHeaderId(int position) {
            // The same id, -1, for every position, so no position is given a header id of its own.
            return -1L;
        }

        @Override
        public int getAdapterItemCount() {
            return this.items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Each new cell gets a wrapper that forwards the tapped article to cellClick.
            ResultCell cell = new ResultCell(this.context, new Function1() {
                @Override
                public Object invoke(Object item) {
                    this.invoke((Article) item);
                    return Unit.INSTANCE;
                }

                public final void invoke(Article it) {
                    SearchResultAdapter.this.cellClick.invoke(it);
                }
            });
            return new ResultViewHolder(cell);
        }

        @Override
        public RecyclerView.ViewHolder newFooterHolder(View view) {
            return new com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder<>(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // The header row is a TitleCell; onBindHeaderViewHolder binds nothing, so it shows the
            // layout's own content.
            TitleCell cell = new TitleCell(this.context);
            return new TitleViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only result rows inside the item list are bound; the header slot is skipped
            if (position < this.getItemCount()
                && (customHeaderView != null ? position <= this.items.size() : position < this.items.size())
                && (customHeaderView == null || position > 0)) {
                    // Holders of other types are left unbound.
                    if (holder instanceof ResultViewHolder) {
                        ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
                        // With a header view set, position 0 is the header and position 3 binds
                        // items.get(2); without one, position 3 binds items.get(3).
                        resultViewHolder.bind(this.items.get(customHeaderView != null ? position - 1 : position));
                    }
                }
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {}

        @Override
        public RecyclerView.ViewHolder newHeaderHolder(View view) {
            return new com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder<>(view);
        }

        /**
         * Replaces the whole list; used for a first page and to clear results.
         */
        public final void setItems(List<Article> list) {
            this.items.clear();
            this.items.addAll(list);
        }

        /**
         * Appends a later page after the rows already shown.
         */
        public final void addItems(List<Article> data) {
            this.items.addAll(data);
        }
    }

    /**
     * One result row built from cell_my_like; it keeps the article it currently shows so a tap
     * reports that article.
     */
    private final class ResultCell {
        private final View container;
        private final TextView summary;
        private final TextView datetime;
        private final ImageView thumb;
        private final Context context;
        private Article item;

        public ResultCell(Context context, final Function1<? super Article, Unit> cellClick) {
            super();
            this.context = context;

            // Inflated without a parent, so the row's layout params are set by hand below: full
            // width, height wrapping its content.
            this.container = LayoutInflater.from(this.context).inflate(R.layout.cell_my_like, null);
            this.summary = (TextView) this.container.findViewById(R.id.cell_summary);
            this.datetime = (TextView) this.container.findViewById(R.id.cell_datetime);
            this.thumb = (ImageView) this.container.findViewById(R.id.cell_thumb);
            this.container.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                  // Reads the item at tap time, so a row reused for another article reports the
                  // new one; a row with no item ignores taps.
                  Article current = ResultCell.this.getItem();
                  if (current != null) {
                     cellClick.invoke(current);
                  }

               }
            });
        }

        public final View getContainer() {
            return this.container;
        }

        public final Article getItem() {
            return this.item;
        }

        public final void setItem(Article value) {
            // A null value is stored but leaves the row's text and image as they were.
            this.item = value;
            if (value != null) {
               this.summary.setText(value.getTitle());
               // The timestamp is shown as relative time through CommonUtil.formatTimeAgo.
               this.datetime.setText(CommonUtil.formatTimeAgo(value.getTimestamp()));
               if (value.getImages() != null) {
                  RequestManager requestManager = Glide.with(this.context);
                  List<ResourceImage> images = value.getImages();
                  if (images == null) {
                     Intrinsics.throwNpe();
                  }

                  // Only the first image is shown; first() throws on an empty list, so a non-null
                  // image list must hold at least one image.
                  requestManager.load(CollectionsKt.first(images).getUrl()).into(this.thumb);
               } else {
                  // Clears the thumbnail so a reused row does not keep the previous article's
                  // image.
                  this.thumb.setImageDrawable(null);
               }
            }

        }
    }

    /**
     * Keeps its ResultCell so bind can hand the row a new article.
     */
    private final class ResultViewHolder extends RecyclerView.ViewHolder {
        private final ResultCell cell;

        public ResultViewHolder(ResultCell cell) {
            super(cell.getContainer());
            this.cell = cell;
        }

        public final void bind(Article data) {
            this.cell.setItem(data);
        }
    }

    /**
     * Header row from cell_home_search_title, sized like ResultCell: full width, wrapped height.
     */
    final class TitleCell {
        private final TextView title;
        private final ImageView icon;
        private final TextView more;
        private final View container;

        public TitleCell(Context context) {
            this.container = LayoutInflater.from(context).inflate(R.layout.cell_home_search_title, null);
            this.title = (TextView) this.container.findViewById(R.id.cell_title);
            this.icon = (ImageView) this.container.findViewById(R.id.cell_icon);
            this.more = (TextView) this.container.findViewById(R.id.cell_more);
            this.container.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // The shared do-nothing listener, so taps on the more label run no action.
            this.more.setOnClickListener(NoopClickListener.instance);
        }

        public final View getContainer() {
            return this.container;
        }
    }

    private final class TitleViewHolder extends RecyclerView.ViewHolder {
        private final TitleCell cell;

        public TitleViewHolder(TitleCell cell) {
            super(cell.getContainer());
            this.cell = cell;
        }
    }

    /**
     * A page of one or below first calls disableLoadmore() on the list. The loading flag stays true until one of
     * the two callbacks below runs.
     */
    private final void startSearch(final String query, final int page) {
        if (page <= 1) {
            UltimateRecyclerView listView = this.recyclerView;
            if (listView == null) {
                Intrinsics.throwNpe();
            }

            // handleResults turns load-more back on when a first page returns articles, so the
            // list cannot ask for page 2 before page 1 has arrived.
            listView.disableLoadmore();
        }

        // Set before the request goes out so loadMore skips while this one is pending.
        this.loading = true;
        RideJoyApi.INSTANCE.searchResources(query, page, new Function2() {
            @Override
            public Object invoke(Object word, Object list) {
                this.invoke((String) word, (List) list);
                return Unit.INSTANCE;
            }

            // The page is stored only on success and only for the text still in the field, so after
            // a failure loadMore asks for the same page again and a stale reply leaves it alone. It
            // is stored before showResults, which reads it to tell the first page from later ones.
            public final void invoke(String word, List list) {
                AVLoadingIndicatorView indicator = RjHomeSearchActivity.this.loadingView;
                if (indicator == null) {
                  Intrinsics.throwNpe();
                }

                // The spinner is hidden even after page-one searches, which never showed it.
                indicator.hide();
                RjHomeSearchActivity.setLoading(RjHomeSearchActivity.this, false);
                if (Intrinsics.areEqual(word, RjHomeSearchActivity.this.searchEdit.getText().toString())) {
                    RjHomeSearchActivity.setPage(RjHomeSearchActivity.this, page);
                }
                RjHomeSearchActivity.showResults(RjHomeSearchActivity.this, word, list);
            }
         }, new Function1() {
            @Override
            public Object invoke(Object error) {
               this.invoke((IOException) error);
               return Unit.INSTANCE;
            }

            // On failure the list is untouched and page keeps its value; the error text is shown
            // as a toast only when the exception has a message.
            public final void invoke(IOException it) {
               AVLoadingIndicatorView indicator = RjHomeSearchActivity.this.loadingView;
               if (indicator == null) {
                  Intrinsics.throwNpe();
               }

               indicator.hide();
               RjHomeSearchActivity.setLoading(RjHomeSearchActivity.this, false);
               String message = it.getMessage();
               if (message != null) {
                  CommonUtil.showToast(RjHomeSearchActivity.this, message);
               }

            }
         });
    }

    /**
     * Ignores replies whose text differs from the field. With an empty reply, a first page clears
     * the list and shows the no-result hint, while a later page means the results ran out, so
     * load-more is switched off and the rows already shown stay. A non-empty reply records query,
     * then replaces the list and re-enables load-more on a first page or appends on a later one.
     * Example: "bike" page 1 with 10 articles shows 10 rows, page 2 with 10 more shows 20, and an
     * empty page 3 stops further loading.
     */
    private final void handleResults(String query, List<Article> items) {
        EditText editText = this.searchEdit;
        if (editText == null) {
           Intrinsics.throwNpe();
        }

        if (Intrinsics.areEqual(query, editText.getText().toString())) {
           if (items.isEmpty()) {
              if (this.page <= 1) {
                 SearchResultAdapter resultAdapter = this.adapter;
                 if (resultAdapter == null) {
                    Intrinsics.throwNpe();
                 }

                 resultAdapter.setItems(CollectionsKt.emptyList());
                 resultAdapter = this.adapter;
                 if (resultAdapter == null) {
                    Intrinsics.throwNpe();
                 }

                 resultAdapter.notifyDataSetChanged();
                 this.setResultVisible(false);
              } else {
                 this.setResultVisible(true);
                 UltimateRecyclerView listView = this.recyclerView;
                 if (listView == null) {
                    Intrinsics.throwNpe();
                 }

                 listView.disableLoadmore();
              }
           } else {
              this.setResultVisible(true);
              // query changes only here, so loadMore resumes only for text that has returned
              // articles.
              this.query = query;
              SearchResultAdapter resultAdapter;
              if (this.page <= 1) {
                 UltimateRecyclerView listView = this.recyclerView;
                 if (listView == null) {
                    Intrinsics.throwNpe();
                 }

                 listView.reenableLoadmore();
                 resultAdapter = this.adapter;
                 if (resultAdapter == null) {
                    Intrinsics.throwNpe();
                 }

                 resultAdapter.setItems(items);
              } else {
                 resultAdapter = this.adapter;
                 if (resultAdapter == null) {
                    Intrinsics.throwNpe();
                 }

                 resultAdapter.addItems(items);
              }

              resultAdapter = this.adapter;
              if (resultAdapter == null) {
                 Intrinsics.throwNpe();
              }

              // One refresh covers both the replace and the append case.
              resultAdapter.notifyDataSetChanged();
           }
        }

    }

    /**
     * INVISIBLE is used, so the hidden view still keeps its layout space.
     */
    private final void setResultVisible(boolean visible) {
        // True shows the list and hides the hint; false does the reverse.
        if (visible) {
           TextView hint = this.noResultHint;
           if (hint == null) {
              Intrinsics.throwNpe();
           }

           hint.setVisibility(View.INVISIBLE);
           UltimateRecyclerView listView = this.recyclerView;
           if (listView == null) {
              Intrinsics.throwNpe();
           }

           listView.setVisibility(View.VISIBLE);
        } else {
           TextView hint = this.noResultHint;
           if (hint == null) {
              Intrinsics.throwNpe();
           }

           hint.setVisibility(View.VISIBLE);
           UltimateRecyclerView listView = this.recyclerView;
           if (listView == null) {
              Intrinsics.throwNpe();
           }

           listView.setVisibility(View.INVISIBLE);
        }

    }

    private final void loadMore() {
        // A pending request blocks another, so repeated end-of-list events cannot send the same
        // page twice.
        if (this.loading) {
           return;
        }

        AVLoadingIndicatorView indicator = this.loadingView;
        if (indicator == null) {
           Intrinsics.throwNpe();
        }

        EditText editText = this.searchEdit;
        if (editText == null) {
           Intrinsics.throwNpe();
        }

        String text = editText.getText().toString();
        // Next page is only requested while the text still matches the last successful query
        if (Intrinsics.areEqual(text, this.query)) {
           // Loads started here are the only ones that show the footer spinner; both search
           // callbacks hide it.
           indicator.show();
           // Example: after page 2 of "bike" was stored, this asks for page 3.
           this.startSearch(text, this.page + 1);
        }

    }

    /**
     * Builds the adapter before the list so setAdapter below receives it, then wires the list, the
     * no-result hint and the search field; the text watcher is added only after the views it
     * touches have been found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home_search);
        Context context = this;
        // Tapping a result opens the detail screen with the article under the "data" extra. The
        // article goes in as a Serializable extra.
        this.adapter = new SearchResultAdapter(context, new Function1() {
            @Override
            public Object invoke(Object item) {
               this.invoke((Article) item);
               return Unit.INSTANCE;
            }

            public final void invoke(Article it) {
               Intent intent = new Intent(RjHomeSearchActivity.this, RjHomeArticleDetailActivity.class);
               intent.putExtra("data", it);
               RjHomeSearchActivity.this.startActivity(intent);
            }
         });
        this.loadingView = (AVLoadingIndicatorView) this.findViewById(R.id.footer_loading_view);
        AVLoadingIndicatorView indicator = this.loadingView;
        if (indicator == null) {
           Intrinsics.throwNpe();
        }

        // Hidden until loadMore shows it.
        indicator.hide();
        this.recyclerView = (UltimateRecyclerView) this.findViewById(R.id.list_view);
        UltimateRecyclerView listView = this.recyclerView;
        // If the list view is missing, none of this list setup runs.
        if (listView != null) {
           listView.setEmptyView(R.layout.ultimaterecycler_empty_view, 0);
           listView.setHasFixedSize(false);
           listView.setLayoutManager(new LinearLayoutManager(context));
           listView.setAdapter(this.adapter);
           // Swipe-to-refresh is turned off; the load-more listener below ignores both counts and
           // defers to loadMore.
           listView.enableDefaultSwipeRefresh(false);
           listView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
              @Override
              public final void loadMore(int itemsCount, int maxLastVisiblePosition) {
                 RjHomeSearchActivity.triggerLoadMore(RjHomeSearchActivity.this);
              }
           });
        }

        this.noResultHint = (TextView) this.findViewById(R.id.no_result_hint);
        this.searchEdit = (EditText) this.findViewById(R.id.search_edit_view);
        EditText editText = this.searchEdit;
        if (editText == null) {
           Intrinsics.throwNpe();
        }

        editText.addTextChangedListener(this);
        editText = this.searchEdit;
        if (editText == null) {
           Intrinsics.throwNpe();
        }

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              // An empty field starts no search. Returning
              // true consumes every editor action, not only this one.
              if (actionId == EditorInfo.IME_ACTION_DONE) {
                 String text = v.getText().toString();
                 if (text.length() > 0) {
                    // Sends the same page-one request that afterTextChanged already sent for this
                    // text.
                    RjHomeSearchActivity.search(RjHomeSearchActivity.this, text, 1);
                 }
              }

              return true;
           }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        String text = String.valueOf(s);
        // Every edit starts a page-one search without checking loading, so several replies can be
        // in flight; handleResults keeps only the one matching the field.
        if (text.length() > 0) {
            startSearch(text, 1);
        } else {
            // An empty field shows the emptied list rather than the no-result hint, and leaves
            // query and page unchanged.
            setResultVisible(true);
            SearchResultAdapter adapter = this.adapter;
            if (adapter == null) {
                Intrinsics.throwNpe();
            }

            adapter.setItems(CollectionsKt.emptyList());
            adapter.notifyDataSetChanged();
        }

    }

    public final void back(View v) {
        this.finish();
    }
}
