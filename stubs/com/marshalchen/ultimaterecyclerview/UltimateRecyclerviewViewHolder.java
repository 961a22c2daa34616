package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the UltimateRecyclerView library's view holder (no registry here serves the
 * library): a plain RecyclerView.ViewHolder. The type parameter is kept because callers name it.
 */
public class UltimateRecyclerviewViewHolder<T> extends RecyclerView.ViewHolder {

    public UltimateRecyclerviewViewHolder(View itemView) {
        super(itemView);
    }
}
