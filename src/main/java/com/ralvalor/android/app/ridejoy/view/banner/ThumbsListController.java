/*
 * Backs a refreshable list with one resource category's content and opens a tapped article in the
 * detail screen. markLoading is the entry for each page, and fetchArticles is the last step
 * reached both by the banner callbacks and by later pages. Each of the four nested callback
 * classes keeps the controller and the page that asked. They route results to setItems,
 * onDataLoaded, the adapter or onLoadFailed. Both click handlers build the same intent, and only
 * the cell handler also sets a transition.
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
 * List controller for one resource category. The first page requests the banner, then the
 * articles; any other page requests articles only. Opening an article needs ensureLoggedIn to
 * return true.
 */
public final class ThumbsListController extends RefreshListController {
    public static final Companion Companion = new Companion(null);

    public ThumbsListController(Activity context) {
        super(context);
        // The null check runs only after super(context), so a null activity reaches the base
        // constructor before it is rejected here.
        Intrinsics.checkParameterIsNotNull(context, "context");
        // 3 is the one setup value that differs from the Article and Image controllers, which pass 0
        // and 2.
        initRecyclerView(3);
    }

    private final void fetchArticles(int page) {
        // For page 1 this runs from whichever banner callback fires, so an article request follows
        // every page-1 banner request.
        RideJoyApi api = RideJoyApi.INSTANCE;
        ResourceCategory category = getModel();
        // Loading requires a model. A null one throws here before any request is sent.
        if (category == null) {
            Intrinsics.throwNpe();
        }
        // The page is stored in each callback, so a slow reply is still applied to the page that
        // asked for it.
        api.getResourceListByModule(category.getId(), page,
                new ArticlesLoaded(this, page), new ArticlesFailed(this, page));
    }

    @Override
    public void onItemClicked(Article data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        // super runs before the login check, so the base click handling happens even when
        // ensureLoggedIn returns false and no screen opens.
        super.onItemClicked(data);
        if (ensureLoggedIn(data)) {
            Intent intent = new Intent(getActivity(), RjHomeArticleDetailActivity.class);
            // The article is passed as the "data" extra. The cast fails at runtime unless Article
            // is Serializable.
            intent.putExtra("data", (Serializable) data);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Does the same launch as onItemClicked but is reached from a banner cell, and only super uses
     * the cell itself.
     */
    @Override
    public void onCellClick(BaseCell cell, Article data) {
        Intrinsics.checkParameterIsNotNull(cell, "cell");
        Intrinsics.checkParameterIsNotNull(data, "data");
        super.onCellClick(cell, data);
        if (ensureLoggedIn(data)) {
            Intent intent = new Intent(getActivity(), RjHomeArticleDetailActivity.class);
            intent.putExtra("data", (Serializable) data);
            getActivity().startActivity(intent);
            // Has to come immediately after startActivity, or the scale-in transition is not used
            // for this launch.
            getActivity().overridePendingTransition(R.anim.activity_scale_in, R.anim.fake_anim);
        }
    }

    @Override
    protected void markLoading(int page) {
        // Base loading state is set first, so it is already in place if a missing model then
        // throws.
        super.markLoading(page);
        // On page 1 the articles are fetched only after the banner request returns, whether it
        // succeeds or fails. A broken banner never blocks the list.
        if (page == 1) {
            RideJoyApi api = RideJoyApi.INSTANCE;
            ResourceCategory category = getModel();
            if (category == null) {
                Intrinsics.throwNpe();
            }
            // page is always 1 here, and both callbacks pass it on to fetchArticles.
            api.getBannerByPosition(category.getId(), new BannerLoaded(this, page), new BannerFailed(this, page));
            return;
        }
        fetchArticles(page);
    }

    /**
     * Page-1 banner failure path. invoke(Object) is the Function1 entry point and casts to
     * IOException, so any other argument type fails with ClassCastException.
     */
    static final class BannerFailed extends Lambda implements Function1 {
        final ThumbsListController controller;
        final int page;

        BannerFailed(ThumbsListController controller, int page) {
            // Arity 1 matches the single argument of Function1.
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
            // Banner errors are dropped here and article loading proceeds. Only article errors
            // reach onLoadFailed.
            this.controller.fetchArticles(this.page);
        }
    }

    /**
     * Ends a load with an error. It reports the requesting page and the exception to onLoadFailed
     * and leaves the adapter and the banner untouched.
     */
    static final class ArticlesFailed extends Lambda implements Function1 {
        final ThumbsListController controller;
        final int page;

        ArticlesFailed(ThumbsListController controller, int page) {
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
            this.controller.onLoadFailed(this.page, it);
        }
    }

    /**
     * Page-1 banner success path. It logs the list size, may set the banner items, and then always
     * requests that page's articles.
     */
    static final class BannerLoaded extends Lambda implements Function1 {
        final ThumbsListController controller;
        final int page;

        BannerLoaded(ThumbsListController controller, int page) {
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
            // A null model throws here, before setItems and fetchArticles, so that page's articles
            // are never requested.
            ResourceCategory model = this.controller.getModel();
            if (model == null) {
                Intrinsics.throwNpe();
            }
            // For a four-item banner this logs "<name> count = 4".
            StringBuilder builder = line.append(model.getName()).append(" count = ").append(it.size());
            Log.d("Banner", builder.toString());
            // When the banner comes back empty, the banner items already set stay in place.
            if (!it.isEmpty()) {
                this.controller.setItems(it);
            }
            this.controller.fetchArticles(this.page);
        }
    }

    /**
     * Success path for any page. onDataLoaded gets the page first, then the adapter gets the same
     * list with the first-page flag, and notifyDataSetChanged makes the view rebind all rows.
     */
    static final class ArticlesLoaded extends Lambda implements Function1 {
        final ThumbsListController controller;
        final int page;

        ArticlesLoaded(ThumbsListController controller, int page) {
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
            this.controller.onDataLoaded(this.page, it);
            // page == 1 holds only for the first page, e.g. false for page 3, so the adapter gets
            // a different flag for later pages.
            this.controller.getAdapter().setItems(it, this.page == 1);
            this.controller.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Declares no members. The public DefaultConstructorMarker overload only forwards to the
     * private constructor, and the static field calls it with null.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
