/*
 * Inflates the home banner cell layout and hands its banner area to a BannerView. The caller's
 * article click function is adapted through BannerPageClickWrapper. setData then forwards a list
 * of articles to that banner.
 */
package com.ralvalor.android.app.ridejoy.view.home.cell;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.article.Article;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BannerCell {

    private final Context context;

    private final View container;

    public final View getContainer() {
        return container;
    }

    private com.ralvalor.android.app.ridejoy.view.base.BannerView bannerView;

    public BannerCell(final Context context, Function1<? super Article, Unit> bannerPageClick) {
        this.context = context;
        {
            // Inflated with no parent, which is why the constructor sets RecyclerView layout
            // params on the container at its end.
            View view = LayoutInflater.from(this.context).inflate(R.layout.cell_home_banner, null);
            this.container = view;
        }
        {
            View bannerContainer = this.container.findViewById(R.id.cell_banner);
            // The wrapper passes each clicked Article straight to bannerPageClick and returns
            // Unit.
            Function1<Article, Unit> wrapper = new BannerPageClickWrapper(bannerPageClick);
            this.bannerView = new com.ralvalor.android.app.ridejoy.view.base.BannerView(this.context, bannerContainer, wrapper);
        }
        // Full width and content height are set here because
        // inflating with a null parent leaves the view without RecyclerView params.
        this.container.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Forwards the list unchanged to the banner view, replacing what it was given before.
     */
    public final void setData(List<Article> data) {
        this.bannerView.setItems(data);
    }

}
