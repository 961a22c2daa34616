/*
 * RecyclerView adapter for the VIP tab's module chips, built from InfoModuleItem cells. Each cell
 * is stored as its container's tag so that onBindViewHolder can reach it from the holder. Binding
 * attaches a listener that looks up the clicked module's index and calls onModuleClick.
 * selectModule rewrites every module's flag and redraws the whole list.
 */
package com.ralvalor.android.app.ridejoy.cells;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralvalor.android.app.ridejoy.article.ResourceCategory;
import com.ralvalor.android.app.ridejoy.view.home.cell.InfoModuleItem;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Module chips of the VIP tab. The enabled flag marks the selected module; a click is reported to
 * onModuleClick with its index, and selectModule moves the flag.
 */
public final class VipModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Called with the clicked module and its index in modules; indexOf gives -1 if the module is
     * no longer in the list.
     */
    private final Function2<? super ResourceCategory, ? super Integer, Unit> onModuleClick;
    private final List<ResourceCategory> modules = new ArrayList<>();

    public VipModuleAdapter(Context context, Function2<? super ResourceCategory, ? super Integer, Unit> onModuleClick) {
        this.context = context;
        this.onModuleClick = onModuleClick;
    }

    public void setModules(List<ResourceCategory> modules) {
        this.modules.clear();
        // Copies the list and sends no change notification.
        this.modules.addAll(modules);
    }

    /**
     * Null when the position holds no module.
     */
    public ResourceCategory getModule(int position) {
        return position >= 0 && position < modules.size() ? modules.get(position) : null;
    }

    public void selectModule(int position) {
        for (int i = 0; i < modules.size(); i++) {
            // A position outside the list clears every flag.
            modules.get(i).setEnabled(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        InfoModuleItem cell = new InfoModuleItem(context);
        // The holder is an anonymous ViewHolder with no field for the cell, so the tag is how
        // binding finds it.
        cell.getContainer().setTag(cell);
        return new RecyclerView.ViewHolder(cell.getContainer()) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((InfoModuleItem) holder.itemView.getTag()).bind(modules.get(position), new InfoModuleItem.ItemClickListener() {
            @Override
            public void onItemClick(ResourceCategory module) {
                // The index is looked up at click time, so it follows the current list rather than
                // the bound position.
                onModuleClick.invoke(module, modules.indexOf(module));
            }
        });
    }
}
