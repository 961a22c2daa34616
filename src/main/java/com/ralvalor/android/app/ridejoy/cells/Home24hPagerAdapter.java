/*
 * Fixed two-page adapter for the 24h tab. Both pages are built in the constructor and kept for the
 * adapter's life, so switching between them never rebuilds them. destroyItem only detaches the
 * view, and release is left to the owner to call.
 */
package com.ralvalor.android.app.ridejoy.cells;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralvalor.android.app.ridejoy.view.base.PageHolder;
import com.ralvalor.android.app.ridejoy.view.schedule.home.FeedListController;
import com.ralvalor.android.app.ridejoy.view.schedule.home.ScheduleHomePage;

/**
 * The two pages of the 24h tab: the real-time feed (0) and the race schedule (1).
 */
public final class Home24hPagerAdapter extends PagerAdapter {

    private final FeedListController feedPage;

    private final ScheduleHomePage schedulePage;

    public Home24hPagerAdapter(Activity activity) {
        this.feedPage = new FeedListController(activity);
        this.schedulePage = new ScheduleHomePage(activity);
    }

    /**
     * Lets the feed page unregister its share helper.
     */
    public final void release() {
        // Only the feed page is released; the schedule page gets no call.
        this.feedPage.release();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any position other than 0, not only 1, gives the schedule page.
        PageHolder page = position == 0 ? this.feedPage : this.schedulePage;
        View view = page.getPageView();
        container.addView(view);
        // Retries the first load of a page that has none yet.
        page.ensureLoaded();
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
