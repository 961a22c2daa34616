/*
 * Wires four fixed tab items, found inside a FrameLayout in the activity, to titles and icons from
 * the static arrays, and turns clicks on them into tab switches. A click is matched to its index
 * in items. selectTab then asks the listener's shouldSelectTab for permission and flips the
 * selected state of the new and old item's title and icon so their selectors restyle them. It
 * records the new index and finally reports onTabSelected. setSelectedIndex marks one item
 * selected directly, without asking the listener.
 */
package com.ralvalor.android.app.ridejoy.view.home;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;

import java.util.ArrayList;
import java.util.List;

public final class TabBar implements View.OnClickListener {

    public interface TabSelectListener {

        /**
         * Return true if the app should switch to the specified tab
         */
        boolean shouldSelectTab(int tabIndex, int nextTabIndex);

        /**
         * Triggered after tab changed
         * @param tabIndex Previous tab index
         * @param nextTabIndex Current tab index
         */
        void onTabSelected(int tabIndex, int nextTabIndex);

    }

    /**
     * Item views in tab order; a position in this list is the tab index used everywhere, and it
     * lines up with tabTitles and tabIcons.
     */
    private final List<RelativeLayout> items = new ArrayList<>();

    private final TabSelectListener listener;

    /**
     * Index of the tab shown as selected; it is 0 until setSelectedIndex or an accepted click
     * changes it.
     */
    private int selectedIndex;

    public TabBar(final Activity activity, int tabBarId, TabSelectListener tabSelectListener) {
        listener = tabSelectListener;
        FrameLayout tabBar = (FrameLayout) activity.findViewById(tabBarId);
        // Each item is looked up by a fixed id inside the given tab bar, so that layout must
        // contain all four or setOnClickListener below fails with a NullPointerException.
        RelativeLayout item1 = (RelativeLayout) tabBar.findViewById(R.id.tab_bar_item1);
        RelativeLayout item2 = (RelativeLayout) tabBar.findViewById(R.id.tab_bar_item2);
        RelativeLayout item3 = (RelativeLayout) tabBar.findViewById(R.id.tab_bar_item3);
        RelativeLayout item4 = (RelativeLayout) tabBar.findViewById(R.id.tab_bar_item4);
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        int len = items.size();
        for (int i = 0; i < len; i++) {
            RelativeLayout item = items.get(i);
            item.setOnClickListener(this);
            TextView textView = (TextView) item.findViewById(R.id.item_title);
            textView.setText(tabTitles[i]);
            // A color state list lets the title color follow the selected flag that
            // setSelectedIndex and selectTab set later.
            textView.setTextColor(activity.getResources().getColorStateList(R.color.selector_home_tab_bar_item_text_color));
            ImageView iconView = (ImageView) item.findViewById(R.id.item_icon);
            iconView.setImageResource(tabIcons[i]);
        }
    }

    /**
     * Records the index and marks that item's title and icon selected; it does not call the
     * listener and does not clear the selected state of any other item.
     */
    public final void setSelectedIndex(int index) {
        selectedIndex = index;
        RelativeLayout item = items.get(index);
        {
            TextView textView = (TextView) item.findViewById(R.id.item_title);
            textView.setSelected(true);
            ImageView iconView = (ImageView) item.findViewById(R.id.item_icon);
            iconView.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        int len = items.size();
        for (int i = 0; i < len; i++) {
            // Compares by identity, so only the item view itself, which is the one registered in
            // the constructor, matches.
            if (v == items.get(i)) {
                selectTab(i);
                break;
            }
        }
    }

    private void selectTab(int index) {
        // Clicking the current tab does nothing, and the listener is not asked.
        if (selectedIndex == index) {
            return;
        }
        RelativeLayout item = items.get(index);
        // The listener can veto the switch; when it returns false, neither the views nor
        // selectedIndex change.
        if (!listener.shouldSelectTab(selectedIndex, index)) {
            return;
        }
        TextView textView = (TextView) item.findViewById(R.id.item_title);
        textView.setSelected(true);
        ImageView iconView = (ImageView) item.findViewById(R.id.item_icon);
        iconView.setSelected(true);
        RelativeLayout itemPrev = items.get(selectedIndex);
        {
            TextView prevTitle = (TextView) itemPrev.findViewById(R.id.item_title);
            prevTitle.setSelected(false);
            ImageView prevIcon = (ImageView) itemPrev.findViewById(R.id.item_icon);
            prevIcon.setSelected(false);
        }
        // The old index is kept for the callback, e.g. moving from tab 0 to tab 2 reports
        // onTabSelected(0, 2), by which time selectedIndex already reads 2.
        int prevIndex = selectedIndex;
        selectedIndex = index;
        listener.onTabSelected(prevIndex, index);
    }

    /**
     * Resource ids parallel to items: entry i gives the title and icon of item i, so both arrays
     * must keep four entries in the same order.
     */
    private static final int[] tabTitles;
    private static final int[] tabIcons;

    static {
        tabTitles = new int[] {
                R.string.tab_bar_item_info,
                R.string.tab_bar_item_24h,
                R.string.tab_bar_item_vip,
                R.string.tab_bar_item_me,
        };
        tabIcons = new int[] {
                R.drawable.selector_home_tab_bar_info_icon,
                R.drawable.selector_home_tab_bar_24h_icon,
                R.drawable.selector_home_tab_bar_vip_icon,
                R.drawable.selector_home_tab_bar_mine_icon,
        };
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

}
