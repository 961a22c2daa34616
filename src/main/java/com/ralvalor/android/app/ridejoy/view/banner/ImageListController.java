/*
 * Drives a paged list of articles for the category in getModel(). markLoading starts each page.
 * For page 1 it asks for the banner first and reaches fetchArticles from whichever banner callback
 * fires; for other pages it calls fetchArticles directly. The callback objects capture this
 * controller and the page, and report back through onDataLoaded, setItems or onLoadFailed. Item
 * and cell taps open RjHomeArticleDetailActivity with the article once the login check passes.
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
 * List controller for one resource category. Page 1 fetches the banner and then the articles,
 * while later pages fetch articles alone. Article taps open the detail screen only when
 * ensureLoggedIn returns true.
 */
public final class ImageListController extends RefreshListController {
    /**
     * Holds nothing; it has only a private constructor and a marker constructor that ignores its
     * argument.
     */
    public static final Companion Companion = new Companion(null);

    public ImageListController(Activity context) {
        super(context);
        // context reaches super before this null check runs.
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The value 2 is the only setup that sets this controller apart from the Article and Thumbs
        // ones, which pass 0 and 3.
        initRecyclerView(2);
    }

    /**
     * getModel() is read at call time, so when a banner callback calls this later, it uses the
     * current model together with the page that callback captured.
     */
    private final void fetchArticles(int page) {
        RideJoyApi api = RideJoyApi.INSTANCE;
        ResourceCategory category = getModel();
        // A model must be assigned before loading starts. Without one this throws and no request
        // is made.
        if (category == null) {
            Intrinsics.throwNpe();
        }
        // Each callback keeps its own page, so responses arriving out of order still land on the
        // page that requested them.
        api.getResourceListByModule(category.getId(), page,
                new ArticlesLoaded(this, page), new ArticlesFailed(this, page));
    }

    @Override
    public void onItemClicked(Article data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        super.onItemClicked(data);
        if (ensureLoggedIn(data)) {
            Intent intent = new Intent(getActivity(), RjHomeArticleDetailActivity.class);
            // The detail screen receives the article under the "data" key. The cast fails at
            // runtime unless Article is Serializable.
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
            // Must follow startActivity directly for the scale-in transition to apply to this
            // launch.
            getActivity().overridePendingTransition(R.anim.activity_scale_in, R.anim.fake_anim);
        }
    }

    @Override
    protected void markLoading(int page) {
        // The base class is told about the page before any request goes out.
        super.markLoading(page);
        // For page 1 the article request is only sent from a banner callback, success or failure.
        // The page therefore never stalls on a missing banner.
        if (page == 1) {
            RideJoyApi api = RideJoyApi.INSTANCE;
            ResourceCategory category = getModel();
            if (category == null) {
                Intrinsics.throwNpe();
            }
            // Example: markLoading(1) sends the banner request, and a banner callback then calls
            // fetchArticles(1). markLoading(3) skips the banner and calls fetchArticles(3).
            api.getBannerByPosition(category.getId(), new BannerLoaded(this, page), new BannerFailed(this, page));
            return;
        }
        fetchArticles(page);
    }

    /**
     * Success callback for an article request, bound to the controller and the page that was
     * requested.
     */
    static final class ArticlesLoaded extends Lambda implements Function1 {
        final ImageListController controller;
        final int page;

        ArticlesLoaded(ImageListController controller, int page) {
            super(1);
            this.controller = controller;
            this.page = page;
        }

        @Override
        public Object invoke(Object o) {
            // The cast is unchecked, so elements of another type fail only when they are first
            // used as an Article.
            invoke((List<Article>) o);
            return Unit.INSTANCE;
        }

        public final void invoke(List<Article> it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            // The base class records the page and its list before the adapter is given the same
            // list.
            this.controller.onDataLoaded(this.page, it);
            // The flag is true for page 1 and false from page 2 onward, so only the first page is
            // marked as such to the adapter.
            this.controller.getAdapter().setItems(it, this.page == 1);
            // Every loaded page redraws the whole list, not only the added rows.
            this.controller.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Success callback for the banner request made for page 1. It always goes on to request the
     * articles.
     */
    static final class BannerLoaded extends Lambda implements Function1 {
        final ImageListController controller;
        final int page;

        BannerLoaded(ImageListController controller, int page) {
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
            // The model is fetched again when the response arrives and must be set for the log
            // line.
            ResourceCategory model = this.controller.getModel();
            if (model == null) {
                Intrinsics.throwNpe();
            }
            // Example: for a category named Travel with 2 banners, this logs "Travel count = 2".
            StringBuilder builder = line.append(model.getName()).append(" count = ").append(it.size());
            Log.d("Banner", builder.toString());
            // An empty banner list keeps whatever banner items are already shown instead of
            // replacing them with nothing.
            if (!it.isEmpty()) {
                this.controller.setItems(it);
            }
            // Reached whether the banner list had items or not.
            this.controller.fetchArticles(this.page);
        }
    }

    /**
     * Failure callback for an article request; it forwards the error and the page to onLoadFailed.
     */
    static final class ArticlesFailed extends Lambda implements Function1 {
        final ImageListController controller;
        final int page;

        ArticlesFailed(ImageListController controller, int page) {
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
            // This callback changes nothing on the adapter, unlike ArticlesLoaded.
            this.controller.onLoadFailed(this.page, it);
        }
    }

    /**
     * Failure callback for the banner request; it keeps the page only so it can go on to
     * fetchArticles.
     */
    static final class BannerFailed extends Lambda implements Function1 {
        final ImageListController controller;
        final int page;

        BannerFailed(ImageListController controller, int page) {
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
            // The banner failure is swallowed and loading goes on with the articles. Only article
            // failures are reported through onLoadFailed.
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
