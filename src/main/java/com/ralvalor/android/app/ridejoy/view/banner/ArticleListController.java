/*
 * Drives a paged list of articles for the category held in getModel(). RefreshListController calls
 * markLoading with a page number. Page 1 first requests the banner and reaches fetchArticles from
 * either banner callback, while later pages call fetchArticles directly. Each request gets small
 * callback objects holding this controller and the page, and the article callbacks report through
 * onDataLoaded or onLoadFailed and refresh the adapter. Taps on items and cells open
 * RjHomeArticleDetailActivity with the tapped article.
 */
package com.ralvalor.android.app.ridejoy.view.banner;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.article.RjHomeArticleDetailActivity;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.article.ResourceCategory;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.ralvalor.android.app.ridejoy.view.base.RefreshListController;
import com.ralvalor.android.app.ridejoy.view.home.banner.cell.BaseCell;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * List controller for one resource category. Page 1 loads the category's banner before its
 * articles, and later pages load only articles. Article taps open the detail screen once
 * ensureLoggedIn passes.
 */
public final class ArticleListController extends RefreshListController {
    /**
     * Has no members beyond its private constructor and a marker constructor that ignores its
     * argument.
     */
    public static final Companion Companion = new Companion(null);

    public ArticleListController(Activity context) {
        super(context);
        // The null check runs only after super has already received context.
        Intrinsics.checkParameterIsNotNull(context, "context");
        // This argument is the only setup that differs between this controller and its Image and
        // Thumbs siblings (0, 2, 3).
        initRecyclerView(0);
    }

    /**
     * The category is read when this runs, so a banner callback calling it later uses whatever
     * model is current then, paired with the page it captured.
     */
    private final void fetchArticles(int page) {
        RideJoyApi api = RideJoyApi.INSTANCE;
        ResourceCategory category = getModel();
        // getModel() must be set before any load. A null category throws here instead of sending a
        // request.
        if (category == null) {
            Intrinsics.throwNpe();
        }
        // The callbacks capture page, so a late response is applied to the page it asked for, not
        // to whatever page is current.
        api.getResourceListByModule(category.getId(), page,
                new ArticlesLoaded(this, page), new ArticlesFailed(this, page));
    }

    @Override
    public void onItemClicked(Article data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        super.onItemClicked(data);
        if (ensureLoggedIn(data)) {
            Intent intent = new Intent(getActivity(), RjHomeArticleDetailActivity.class);
            // The cast fails at runtime unless Article is Serializable.
            intent.putExtra("data", (Serializable) data);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onCellClick(BaseCell cell, Article data) {
        Intrinsics.checkParameterIsNotNull(cell, "cell");
        Intrinsics.checkParameterIsNotNull(data, "data");
        super.onCellClick(cell, data);
        if (ensureLoggedIn(data)) {
            Intent intent = new Intent(getActivity(), RjHomeArticleDetailActivity.class);
            intent.putExtra("data", (Serializable) data);
            getActivity().startActivity(intent);
            // Called right after startActivity so the scale-in replaces the default transition for
            // this launch.
            getActivity().overridePendingTransition(R.anim.activity_scale_in, R.anim.fake_anim);
        }
    }

    @Override
    protected void markLoading(int page) {
        // super.markLoading runs before any request is sent.
        super.markLoading(page);
        // Page 1 chains two requests: the banner first, then articles from either the banner's
        // success or its failure callback. The list therefore loads even when the banner does not.
        if (page == 1) {
            RideJoyApi api = RideJoyApi.INSTANCE;
            ResourceCategory category = getModel();
            if (category == null) {
                Intrinsics.throwNpe();
            }
            // Example: markLoading(1) leads to getBannerByPosition, and then one banner callback
            // calls fetchArticles(1). markLoading(2) goes straight to fetchArticles(2).
            api.getBannerByPosition(category.getId(), new BannerLoaded(this, page), new BannerFailed(this, page));
            return;
        }
        fetchArticles(page);
    }

    /**
     * Success callback for an article request; it holds the controller and the page the request
     * was sent for.
     */
    static final class ArticlesLoaded extends Lambda implements Function1 {
        final ArticleListController controller;
        final int page;

        ArticlesLoaded(ArticleListController controller, int page) {
            super(1);
            this.controller = controller;
            this.page = page;
        }

        @Override
        public Object invoke(Object o) {
            // The cast is unchecked, so a list of another element type fails only when an element
            // is used as an Article.
            invoke((List<Article>) o);
            return Unit.INSTANCE;
        }

        public final void invoke(List<Article> it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            // The controller's own page state is updated before the adapter receives the same
            // list.
            this.controller.onDataLoaded(this.page, it);
            // page == 1 is true only for the first page, e.g. false for page 2, so later pages
            // reach the adapter with a different flag.
            this.controller.getAdapter().setItems(it, this.page == 1);
            // Redraws the whole list after every page, not just the new rows.
            this.controller.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Success callback for the page 1 banner request. It always continues with the article request
     * for the same page.
     */
    static final class BannerLoaded extends Lambda implements Function1 {
        final ArticleListController controller;
        final int page;

        BannerLoaded(ArticleListController controller, int page) {
            super(1);
            this.controller = controller;
            this.page = page;
        }

        @Override
        public Object invoke(Object o) {
            invoke((List<Article>) o);
            return Unit.INSTANCE;
        }

        public final void invoke(List<Article> it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            StringBuilder line = new StringBuilder();
            // The model is read again here, when the response arrives, and is needed for the log
            // line.
            ResourceCategory model = this.controller.getModel();
            if (model == null) {
                Intrinsics.throwNpe();
            }
            // Example: a category named News with 3 banners logs "News count = 3".
            StringBuilder builder = line.append(model.getName()).append(" count = ").append(it.size());
            Log.d("Banner", builder.toString());
            // An empty banner result leaves the current banner items as they are rather than
            // clearing them.
            if (!it.isEmpty()) {
                this.controller.setItems(it);
            }
            // Runs whether or not the banner list was empty.
            this.controller.fetchArticles(this.page);
        }
    }

    /**
     * Failure callback for an article request; it passes the error and its page to onLoadFailed.
     */
    static final class ArticlesFailed extends Lambda implements Function1 {
        final ArticleListController controller;
        final int page;

        ArticlesFailed(ArticleListController controller, int page) {
            super(1);
            this.controller = controller;
            this.page = page;
        }

        @Override
        public Object invoke(Object o) {
            invoke((IOException) o);
            return Unit.INSTANCE;
        }

        public final void invoke(IOException it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            // Unlike ArticlesLoaded, this callback does not touch the adapter.
            this.controller.onLoadFailed(this.page, it);
        }
    }

    /**
     * Failure callback for the banner request; it keeps the page only to continue with
     * fetchArticles.
     */
    static final class BannerFailed extends Lambda implements Function1 {
        final ArticleListController controller;
        final int page;

        BannerFailed(ArticleListController controller, int page) {
            super(1);
            this.controller = controller;
            this.page = page;
        }

        @Override
        public Object invoke(Object o) {
            invoke((IOException) o);
            return Unit.INSTANCE;
        }

        public final void invoke(IOException it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            // A banner error is never reported; only an article error reaches onLoadFailed, and the
            // article request still goes out.
            this.controller.fetchArticles(this.page);
        }
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
