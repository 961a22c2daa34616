package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the UltimateRecyclerView library, which no registry here serves: a support
 * RecyclerView ({@link #mRecyclerView}) inside a SwipeRefreshLayout, with pull-to-refresh,
 * load-more when the list is scrolled to its end, an empty view and a header row. Only the
 * members the app calls. Any notification from the adapter ends the refresh, as the screens
 * start it and never end it themselves.
 */
public class UltimateRecyclerView extends FrameLayout {

    /** Called once each time the last row comes into view while load-more is enabled. */
    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public RecyclerView mRecyclerView;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;
    private View headerView;
    private UltimateViewAdapter<?> adapter;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled;
    private boolean atEnd;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            dataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            dataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            dataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            dataChanged();
        }
    };

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.addView(mRecyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(swipeRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int count = adapter == null ? 0 : adapter.getItemCount();
                int children = recyclerView.getChildCount();
                int last = children == 0 ? RecyclerView.NO_POSITION
                        : recyclerView.getChildAdapterPosition(recyclerView.getChildAt(children - 1));
                boolean end = count > 0 && last == count - 1;
                // Fires on arriving at the end, not on every scroll step while there.
                if (end && !atEnd && loadMoreEnabled && onLoadMoreListener != null) {
                    // Only the callback runs here; the library also shows a load-more footer row.
                    onLoadMoreListener.loadMore(count, last);
                }
                atEnd = end;
            }
        });
    }

    /** Inflates layoutRes into this view, shown while the adapter has no items (any policy). */
    public void setEmptyView(int layoutRes, int emptyViewPolicy) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        emptyView.setVisibility(GONE);
        addView(emptyView);
    }

    /** The header row; set it before setAdapter, which hands it to the adapter. */
    public void setNormalHeader(View view) {
        headerView = view;
    }

    public void setAdapter(UltimateViewAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        if (headerView != null) {
            adapter.customHeaderView = headerView;
        }
        adapter.registerAdapterDataObserver(observer);
        mRecyclerView.setAdapter(adapter);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mRecyclerView.setHasFixedSize(hasFixedSize);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void enableDefaultSwipeRefresh(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void reenableLoadmore() {
        loadMoreEnabled = true;
        atEnd = false;
    }

    public void disableLoadmore() {
        loadMoreEnabled = false;
    }

    private void dataChanged() {
        swipeRefreshLayout.setRefreshing(false);
        if (emptyView != null) {
            emptyView.setVisibility(adapter.getAdapterItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}
