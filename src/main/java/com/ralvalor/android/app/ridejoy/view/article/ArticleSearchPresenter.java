/*
 * Fetches a paged article list for the current model's id from RideJoyApi and shows it in the
 * inherited adapter. markLoading is the entry point for every page. For page 1 it first requests
 * banner articles, then loads the list whether that request succeeds or fails. loadPage forwards
 * results to onDataLoaded and the adapter, and forwards errors to onLoadFailed. Item and cell taps
 * start the article detail activity with the tapped article as an extra.
 */
package com.ralvalor.android.app.ridejoy.view.article;

import android.app.Activity;
import android.content.Intent;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.article.RjHomeArticleDetailActivity;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.ralvalor.android.app.ridejoy.view.base.RefreshListController;
import com.ralvalor.android.app.ridejoy.view.home.banner.cell.BaseCell;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ArticleSearchPresenter extends RefreshListController {

    public ArticleSearchPresenter(Activity context) {
        super(context);
        initRecyclerView(6);
    }

    @Override
    protected void markLoading(final int page) {
        // The inherited bookkeeping runs first, before the network calls below.
        super.markLoading(page);

        // The first page refreshes the banner items before loading the list itself.
        if (page == 1) {
            RideJoyApi.INSTANCE.getBannerByPosition(getModel().getId(), new Function1<List<Article>, Unit>() {
                @Override
                public Unit invoke(List<Article> it) {
                    // When the banner list comes back empty, setItems is skipped, so the earlier
                    // banner content stays.
                    if (!it.isEmpty()) {
                        setItems(it);
                    }
                    loadPage(page);
                    return Unit.INSTANCE;
                }
            }, new Function1<IOException, Unit>() {
                @Override
                public Unit invoke(IOException it) {
                    // Banner errors are swallowed here and do not reach onLoadFailed; the same
                    // page of the list still loads.
                    loadPage(page);
                    return Unit.INSTANCE;
                }
            });
        } else {
            loadPage(page);
        }
    }

    private void loadPage(final int page) {
        RideJoyApi.INSTANCE.getResourceListByModule(getModel().getId(), page, new Function1<List<Article>, Unit>() {
            @Override
            public Unit invoke(List<Article> it) {
                // The base class hears about the data before the adapter is updated, and the
                // adapter's second argument is true only when page is 1.
                onDataLoaded(page, it);
                getAdapter().setItems(it, page == 1);
                getAdapter().notifyDataSetChanged();
                return Unit.INSTANCE;
            }
        }, new Function1<IOException, Unit>() {
            @Override
            public Unit invoke(IOException it) {
                // Every failed page, including page 1 after its banner step, is reported to the
                // base class along with the page number.
                onLoadFailed(page,it);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onItemClicked(Article data) {
        super.onItemClicked(data);

        Intent intent = new Intent(getActivity(), RjHomeArticleDetailActivity.class);
        // The Serializable cast throws if the Article instance does not implement it; the extra
        // key is "data".
        intent.putExtra("data", (Serializable) data);
        getActivity().startActivity(intent);
    }

    @Override
    public void onCellClick(BaseCell cell, Article data) {
        super.onCellClick(cell, data);

        Intent intent = new Intent(getActivity(), RjHomeArticleDetailActivity.class);
        intent.putExtra("data", (Serializable) data);
        getActivity().startActivity(intent);
        // This runs right after startActivity, as overridePendingTransition requires, so cell taps
        // get the scale-in transition that onItemClicked lacks.
        getActivity().overridePendingTransition(R.anim.activity_scale_in, R.anim.fake_anim);
    }

    /**
     * Holds nothing. Its private constructor means the static companion below is the one instance
     * made in this code.
     */
    public static final class ArticleSearchCompanion {
        private ArticleSearchCompanion() {
        }
    }

    public static final ArticleSearchCompanion companion = new ArticleSearchCompanion() ;


}
