/*
 * Drives a refreshable list of articles for one module. markLoading, which the
 * RefreshListController base calls for each page, fetches the module's banner before page 1 and
 * then calls loadPage. loadPage requests that page of articles and hands it to the adapter. Both
 * requests use the module id from getModel(). Clicks on list items or banner cells open the
 * article detail screen, but only when ensureLoggedIn returns true for the article.
 */
package com.ralvalor.android.app.ridejoy.view.banner;

import kotlin.Unit;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.article.RjHomeArticleDetailActivity;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.ralvalor.android.app.ridejoy.view.base.RefreshListController;
import com.ralvalor.android.app.ridejoy.view.home.banner.cell.BaseCell;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public final class BannerPresenter extends RefreshListController {
    public static final Companion Companion = new Companion(null);

    public BannerPresenter(Activity context) {
        super(context);
        initRecyclerView(1);
    }

    @SuppressWarnings("unchecked")
    private final void loadPage(final int page) {
        // On success the result is cast to a list of articles and reported to the base through
        // onDataLoaded. It is then given to the adapter with a second argument that is true only
        // for page 1 (page 3 passes false), and notifyDataSetChanged redraws the list afterwards.
        RideJoyApi.INSTANCE.getResourceListByModule(getModel().getId(), page,
                (kotlin.jvm.functions.Function1<Object, Unit>) result -> {
                    List<Article> articles = (List<Article>) result;
                    onDataLoaded(page, articles);
                    getAdapter().setItems(articles, page == 1);
                    getAdapter().notifyDataSetChanged();
                    return Unit.INSTANCE;
                },
                (kotlin.jvm.functions.Function1<Object, Unit>) error -> {
                    // The failure value is cast to IOException, so the API must report failures as
                    // that type or the cast throws.
                    onLoadFailed(page, (IOException) error);
                    return Unit.INSTANCE;
                });
    }

    @Override
    public void onItemClicked(Article data) {
        super.onItemClicked(data);
        // The article travels as the "data" extra, and the cast requires it to be Serializable at
        // runtime.
        if (ensureLoggedIn(data)) {
            Intent intent = new Intent(getActivity(), RjHomeArticleDetailActivity.class);
            intent.putExtra("data", (Serializable) data);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onCellClick(BaseCell cell, Article data) {
        super.onCellClick(cell, data);
        if (ensureLoggedIn(data)) {
            Intent intent = new Intent(getActivity(), RjHomeArticleDetailActivity.class);
            intent.putExtra("data", (Serializable) data);
            getActivity().startActivity(intent);
            // This must come after startActivity so the scale-in animation applies to the launch
            // just made.
            getActivity().overridePendingTransition(R.anim.activity_scale_in, R.anim.fake_anim);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void markLoading(final int page) {
        super.markLoading(page);
        if (page == 1) {
            // the first page loads the banner before the article list
            RideJoyApi.INSTANCE.getBannerByPosition(getModel().getId(),
                    (kotlin.jvm.functions.Function1<Object, Unit>) result -> {
                        List<Article> banner = (List<Article>) result;
                        Log.d("Banner", getModel().getName() + " count = " + banner.size());
                        // An empty banner leaves the current banner items as they are rather than
                        // clearing them.
                        if (!banner.isEmpty()) {
                            setItems(banner);
                        }
                        // The article page is requested only after the banner answers, so page 1
                        // always fetches the banner first.
                        loadPage(page);
                        return Unit.INSTANCE;
                    },
                    (kotlin.jvm.functions.Function1<Object, Unit>) error -> {
                        // A failed banner request still loads page 1, so the list does not depend
                        // on the banner succeeding.
                        loadPage(page);
                        return Unit.INSTANCE;
                    });
        } else {
            // Pages after the first skip the banner request.
            loadPage(page);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
