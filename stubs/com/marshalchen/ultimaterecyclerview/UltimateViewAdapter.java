package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

/**
 * Stand-in for the UltimateRecyclerView library's adapter (no registry here serves the library):
 * the subclass's items, preceded by the header row when {@link #customHeaderView} is set. Header
 * ids for the sticky decoration come from generateHeaderId, counted without the header row.
 */
public abstract class UltimateViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    /** Set by UltimateRecyclerView.setAdapter from setNormalHeader; shown as the first row. */
    protected View customHeaderView;

    public abstract VH onCreateViewHolder(ViewGroup parent);

    /**
     * Never called in this stub, which has no footer row; the library builds its load-more footer
     * with it.
     */
    public abstract VH newFooterHolder(View view);

    public abstract VH newHeaderHolder(View view);

    /** The number of items, without the header row. */
    public abstract int getAdapterItemCount();

    public abstract long generateHeaderId(int position);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_HEADER ? newHeaderHolder(customHeaderView) : onCreateViewHolder(parent);
    }

    @Override
    public int getItemViewType(int position) {
        return customHeaderView != null && position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (customHeaderView != null ? 1 : 0);
    }

    /** -1 (no sticky header) for the header row. */
    @Override
    public long getHeaderId(int position) {
        if (customHeaderView != null) {
            if (position == 0) {
                return -1;
            }
            position--;
        }
        return generateHeaderId(position);
    }
}
