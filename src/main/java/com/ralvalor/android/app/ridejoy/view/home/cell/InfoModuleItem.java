/*
 * Shows one resource category as a clickable list item. The constructor inflates the layout once
 * and registers the item as its own click listener. bind fills the title and flag from a
 * ResourceCategory and stores the callback, and a later click reports the bound category to that
 * callback. Clicks before the first bind are ignored because data is still null.
 */
package com.ralvalor.android.app.ridejoy.view.home.cell;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.article.ResourceCategory;

import kotlin.jvm.internal.Intrinsics;

public final class InfoModuleItem implements View.OnClickListener {

    public interface ItemClickListener {
        void onItemClick(ResourceCategory model);
    }

    private final View container;

    public final View getContainer() {
        return container;
    }

    /**
     * Last bound category; null until bind is called.
     */
    private ResourceCategory data;

    private final TextView titleView;

    private final ImageView flagView;

    private ItemClickListener callback;

    public InfoModuleItem(Context context) {
        {
            View view = LayoutInflater.from(context).inflate(R.layout.cell_home_info_module_item_list, null);
            this.container = view;
        }
        {
            View view = this.container.findViewById(R.id.cell_title);
            this.titleView = ((TextView) view);
        }
        {
            View view = this.container.findViewById(R.id.cell_flag);
            this.flagView = ((ImageView) view);
        }
        // The item wraps its width and fills the height. This is set by hand because the
        // view is inflated with a null parent.
        this.container.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        this.container.setOnClickListener(this);
    }

    public final void bind(ResourceCategory data, ItemClickListener callback) {
        this.data = data;
        this.callback = callback;
        String name = data.getName();
        this.titleView.setText(name);
        ImageView flagView = this.flagView;
        int visibility;
        // Enabled categories get a black title and a visible flag. Disabled ones get a grey title
        // and an INVISIBLE flag, which unlike GONE still keeps its layout space.
        if (data.isEnabled()) {
            this.titleView.setTextColor(Color.parseColor("#ff000000"));
            visibility = View.VISIBLE;
        } else {
            this.titleView.setTextColor(Color.parseColor("#ff666666"));
            visibility = View.INVISIBLE;
        }
        flagView.setVisibility(visibility);
    }

    @Override
    public void onClick(final View v) {
        ResourceCategory current = this.data;
        if (current != null) {
            ItemClickListener listener = this.callback;
            // A bound item has a callback only if bind received a non-null one; a null callback
            // here throws a NullPointerException instead of dropping the click.
            if (listener == null) {
                Intrinsics.throwNpe();
            }
            listener.onItemClick(current);
        }
    }

}
