/*
 * Loads a paged article list for the current model's id through RideJoyApi. Each page request from
 * the base controller comes through markLoading, and page 1 first asks for banner articles by
 * position. The banner request's success and failure callbacks both go on to loadPage, so the list
 * request is sent either way. loadPage reports the result to the base class and fills the adapter.
 * Tapping a list item or a cell opens the article detail screen with the article attached.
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

public final class ArticleFeedPresenter extends RefreshListController {

    public ArticleFeedPresenter(Activity context) {
        super(context);
        initRecyclerView(5);
    }

    @Override
    protected void markLoading(final int page) {
        // The base version runs before any request is started here.
        super.markLoading(page);

        // The first page refreshes the banner items before loading the list itself.
        if (page == 1) {
            RideJoyApi.INSTANCE.getBannerByPosition(getModel().getId(), new Function1<List<Article>, Unit>() {
                @Override
                public Unit invoke(List<Article> it) {
                    // An empty banner result leaves the previous banner items in place rather than
                    // clearing them.
                    if (!it.isEmpty()) {
                        setItems(it);
                    }
                    loadPage(page);
                    return Unit.INSTANCE;
                }
            }, new Function1<IOException, Unit>() {
                @Override
                public Unit invoke(IOException it) {
                    // A banner error is not passed to onLoadFailed; the list for the same page is
                    // still requested.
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
                // onDataLoaded is called before the adapter changes, and the adapter's flag is
                // true only for page 1, e.g. page 3 passes false.
                onDataLoaded(page, it);
                getAdapter().setItems(it, page == 1);
                getAdapter().notifyDataSetChanged();
                return Unit.INSTANCE;
            }
        }, new Function1<IOException, Unit>() {
            @Override
            public Unit invoke(IOException it) {
                // Any page's failure, page 1 included after the banner step, goes to onLoadFailed
                // with its page number.
                onLoadFailed(page,it);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onItemClicked(Article data) {
        super.onItemClicked(data);

        Intent intent = new Intent(getActivity(), RjHomeArticleDetailActivity.class);
        // The cast fails at runtime unless the Article object is Serializable; the article is
        // stored under the key "data".
        intent.putExtra("data", (Serializable) data);
        getActivity().startActivity(intent);
    }

    @Override
    public void onCellClick(BaseCell cell, Article data) {
        super.onCellClick(cell, data);

        Intent intent = new Intent(getActivity(), RjHomeArticleDetailActivity.class);
        intent.putExtra("data", (Serializable) data);
        getActivity().startActivity(intent);
        // Unlike onItemClicked, a cell tap also swaps in the scale-in transition, called right
        // after startActivity as overridePendingTransition requires.
        getActivity().overridePendingTransition(R.anim.activity_scale_in, R.anim.fake_anim);
    }


    /**
     * Carries no state; the private constructor leaves the static companion field as the one
     * instance created here.
     */
    public static final class ArticleFeedCompanion {
        private ArticleFeedCompanion() {
        }
    }

    public static final ArticleFeedCompanion companion = new ArticleFeedCompanion() ;

}
