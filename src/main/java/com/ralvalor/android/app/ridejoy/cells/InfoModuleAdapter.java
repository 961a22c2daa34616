/*
 * RecyclerView adapter for a row of categories, each drawn by an InfoModuleItem whose container is
 * the item view. The adapter is the click listener handed to every cell. onItemClick turns the
 * clicked category into its index and forwards both to ModuleChangeListener, and moving the
 * highlight is left to a call of select.
 */
package com.ralvalor.android.app.ridejoy.cells;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralvalor.android.app.ridejoy.article.ResourceCategory;
import com.ralvalor.android.app.ridejoy.view.home.cell.InfoModuleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Category list in which the enabled flag marks the selected entry. A click is reported to the
 * delegate with its index, and select moves the flag.
 */
public final class InfoModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements InfoModuleItem.ItemClickListener {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is a ModuleHolder, since onCreateViewHolder makes no other kind.
        if (holder instanceof ModuleHolder) {
            ((ModuleHolder) holder).bind(this.items.get(position), this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; all rows use the same cell.
        InfoModuleItem moduleCell = new InfoModuleItem(this.context);
        return new ModuleHolder(moduleCell);
    }

    @Override
    public void onItemClick(ResourceCategory data) {
        // indexOf matches by equals and takes the first match. A category not in the list gives -1
        // and is ignored. This only reports the click; the flag changes only through select.
        int index = this.items.indexOf(data);
        if (index >= 0 && index < this.items.size()) {
            this.delegate.onItemChanged(index, data);
        }

    }

    private final Context context;
    private final ModuleChangeListener delegate;
    /**
     * setItems copies into this list, and binding, counting, clicks and select all read it.
     */
    private final List<ResourceCategory> items;

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final void setItems(List<ResourceCategory> data) {
        this.items.clear();
        // No change notification is sent here.
        this.items.addAll(data);
    }

    // Moves the selection to the given position and refreshes the old and new rows.
    public final void select(int position) {
        // Stays -1 when no entry was enabled before.
        int previous = -1;
        int index = 0;

        // For example, with items A (enabled), B and C and position 2: A is cleared with previous
        // 0, B stays off, C is enabled, then rows 0 and 2 are redrawn. A position outside the list
        // clears every flag it passes.
        for (int size = this.items.size(); index < size; ++index) {
            ResourceCategory item = this.items.get(index);
            if (item.isEnabled()) {
                // If the target is already selected, nothing is redrawn and entries after it keep
                // their flags.
                if (index == position) {
                    return;
                }

                previous = index;
            }

            // Each visited entry is enabled only if it is the target, so at most one stays
            // enabled.
            item.setEnabled(position == index);
        }

        // Redraws the row that lost the flag and the row that gained it.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    public InfoModuleAdapter(Context context, ModuleChangeListener delegate) {
        super();
        this.context = context;
        this.delegate = delegate;
        this.items = new ArrayList<>();
    }

    /**
     * Receives the clicked category's index in items and the category itself.
     */
    public interface ModuleChangeListener {
        void onItemChanged(int position, ResourceCategory data);
    }

    private final class ModuleHolder extends RecyclerView.ViewHolder {
        private final InfoModuleItem cell;

        public final void bind(ResourceCategory data, InfoModuleItem.ItemClickListener callback) {
            this.cell.bind(data, callback);
        }

        public ModuleHolder(InfoModuleItem moduleCell) {
            // The cell's container is the item view.
            super(moduleCell.getContainer());
            this.cell = moduleCell;
        }
    }
}
