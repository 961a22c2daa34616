/*
 * Gives each ResourceCategory its own page in a ViewPager. instantiateItem looks the page up by
 * category id and, on first use, builds it with createPage from the category's resourceType. It
 * then hands list pages their category, adds the page's view and asks it to load. destroyItem only
 * removes the view, so a cached page keeps its loaded data while it is scrolled away.
 */
package com.ralvalor.android.app.ridejoy.cells;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralvalor.android.app.ridejoy.article.ResourceCategory;
import com.ralvalor.android.app.ridejoy.view.article.ArticleFeedPresenter;
import com.ralvalor.android.app.ridejoy.view.article.ArticleSearchPresenter;
import com.ralvalor.android.app.ridejoy.view.article.VipDataController;
import com.ralvalor.android.app.ridejoy.view.banner.ArticleListController;
import com.ralvalor.android.app.ridejoy.view.banner.ImageListController;
import com.ralvalor.android.app.ridejoy.view.banner.ThumbsListController;
import com.ralvalor.android.app.ridejoy.view.banner.BannerPresenter;
import com.ralvalor.android.app.ridejoy.view.base.PageHolder;
import com.ralvalor.android.app.ridejoy.view.base.RefreshListController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page per ResourceCategory, its kind chosen by the category's resourceType. A page is built
 * the first time its category is shown and kept, keyed by the category id.
 */
public final class CategoryPagerAdapter extends PagerAdapter {

    private final Activity activity;

    private final List<ResourceCategory> categories = new ArrayList<>();

    /**
     * Keyed by category id and never cleared here, so entries outlive setDataSource and a
     * returning id reuses its page.
     */
    private final HashMap<Integer, PageHolder> pages = new HashMap<>();

    public CategoryPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the categories; the caller notifies the change.
     */
    public final void setDataSource(List<ResourceCategory> data) {
        // The caller's list is copied, so later changes to it don't reach the adapter.
        this.categories.clear();
        this.categories.addAll(data);
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ResourceCategory category = this.categories.get(position);
        PageHolder page = this.pages.get(category.getId());
        if (page == null) {
            // resourceType is read only when the page is created; a later category with the same
            // id but another type keeps the old kind of page.
            page = createPage(category.getResourceType());
            this.pages.put(category.getId(), page);
        }
        // setModel runs on every instantiation, so a reused page gets the current category object.
        if (page instanceof RefreshListController) {
            ((RefreshListController) page).setModel(category);
        }
        View view = page.getPageView();
        container.addView(view);
        // Starts the page's first load; once a page has loaded this does nothing.
        page.ensureLoaded();
        // The view itself is the key object, which isViewFromObject compares by identity and
        // destroyItem removes.
        return view;
    }

    private PageHolder createPage(int resourceType) {
        switch (resourceType) {
            case 1:
                return new BannerPresenter(this.activity);
            case 2:
                return new ImageListController(this.activity);
            case 3:
                return new ThumbsListController(this.activity);
            case 5:
                return new ArticleFeedPresenter(this.activity);
            case 6:
                return new ArticleSearchPresenter(this.activity);
            case 7:
                return new VipDataController(this.activity);
            // 0, and any type not listed above
            default:
                return new ArticleListController(this.activity);
        }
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
