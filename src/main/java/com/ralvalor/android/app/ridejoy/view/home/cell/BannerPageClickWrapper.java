/*
 * Adapts a one-argument Function1 to the Article-typed Function1 that BannerView takes; invoke
 * forwards the article to the stored function and returns Unit.INSTANCE.
 */
package com.ralvalor.android.app.ridejoy.view.home.cell;

import com.ralvalor.android.app.ridejoy.article.Article;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BannerPageClickWrapper extends Lambda<Unit> implements Function1<Article, Unit> {
    @Override
    public Unit invoke(Article article) {
        {
            onPageClicked(article);
            return Unit.INSTANCE;
        }
    }

    public final void onPageClicked(Article it) {
        bannerPageClick.invoke(it);
    }

    final Function1 bannerPageClick;

    BannerPageClickWrapper(Function1 bannerPageClick) {
        // Arity 1 matches the single Article parameter of invoke.
        super(1);
        this.bannerPageClick = bannerPageClick;
    }
}
