/*
 * Drives a looping, auto-advancing image banner on a ViewPager with a row of dot indicators.
 * setItems rebuilds or resets the dots, loads the articles into the inner adapter, and jumps to
 * the middle of a virtual range. The adapter reports ten thousand pages per item and maps each
 * position back with modulo, reusing five inflated page views. A Timer advances one page every six
 * seconds. It pauses while the user drags, resumes when the pager is idle, and runs only while the
 * pager is attached to a window. Page taps pass the article to the caller's callback.
 */
package com.ralvalor.android.app.ridejoy.view.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.article.ResourceImage;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BannerView implements ViewPager.OnPageChangeListener {

    private final Context context;
    private final ViewPager pager;
    private final BannerPagerAdapter pagerAdapter;
    private final LinearLayout indicatorContainer;
    /**
     * Holds one dot per item; setItems needs a non-empty list because it always selects the first
     * dot.
     */
    private final List<ImageView> indicators;
    /**
     * timer and autoPlayTask are both null while auto-play is stopped; startAutoPlay creates them
     * and stopAutoPlay cancels and clears both.
     */
    private Timer timer;
    private TimerTask autoPlayTask;

    public BannerView(Context context, View container, Function1<? super Article, Unit> pageClick) {
        super();
        this.context = context;

        pager = (ViewPager) container.findViewById(R.id.banner_view);

        this.indicatorContainer = (LinearLayout) container.findViewById(R.id.banner_indicator_container);

        pagerAdapter = new BannerPagerAdapter(context, new Function1<Article, Unit>() {
            @Override
            public Unit invoke(Article it) {
                pageClick.invoke(it);
                return Unit.INSTANCE;
            }
        });

        indicators = new ArrayList<>();

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        // Auto-advance runs only while the banner is in a window, so a closed screen stops it.
        pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // With no items the count is zero, so auto-play waits until setItems starts it.
                if (pagerAdapter.getCount() > 0) {
                    startAutoPlay();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                stopAutoPlay();
            }
        });
    }

    public void setItems(List<Article> data) {
        // Dots are recreated only when the item count changes; with the same count the existing
        // dots are just deselected.
        if (indicators.size() != data.size()) {
            indicatorContainer.removeAllViews();
            indicators.clear();
            // Each dot is a square as tall as the container's layout height, with a gap of that
            // size after every dot but the last.
            int height = indicatorContainer.getLayoutParams().height;
            for (int i = 0; i < data.size(); i++) {
                ImageView indicator = new ImageView(context);
                indicator.setImageResource(R.drawable.selector_home_banner_indicator);
                indicator.setScaleType(ImageView.ScaleType.CENTER);
                LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(height, height);
                if (i < data.size() - 1) {
                    indicatorParams.setMarginEnd(height);
                }
                indicator.setLayoutParams(indicatorParams);
                indicators.add(indicator);
                indicatorContainer.addView(indicator);
            }
        } else {
            for (ImageView indicator : indicators) {
                indicator.setSelected(false);
            }
        }
        indicators.get(0).setSelected(true);

        pagerAdapter.setItems(data);
        pagerAdapter.notifyDataSetChanged();
        // Jump to the middle of the virtual page range without detaching the reused pages.
        pagerAdapter.setRemovalBlocked(true);
        // For 4 items the count is 40000 and the start is 20000, which is 0 modulo 4, so the first
        // article shows.
        pager.setCurrentItem(data.size() * 5000, false);
        pagerAdapter.setRemovalBlocked(false);

        // Restarting resets the countdown, so the first advance comes a full six seconds after new
        // items appear.
        stopAutoPlay();
        startAutoPlay();
    }

    private void startAutoPlay() {
        // A cancelled TimerTask cannot be scheduled again, so a new task is built whenever
        // stopAutoPlay has cleared the old one.
        if (autoPlayTask == null) {
            autoPlayTask = new TimerTask() {
                @Override
                public void run() {
                    // The Timer runs the task on its own thread, so the view change is posted
                    // rather than done here.
                    MainThread.postOnMainThread(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                            return Unit.INSTANCE;
                        }
                    });
                }
            };
        }
        // This null check keeps repeated starts, such as each idle state after an automatic
        // scroll, from scheduling a second timer.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(autoPlayTask, 6000, 6000);
        }
    }

    private void stopAutoPlay() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (autoPlayTask != null) {
            autoPlayTask.cancel();
            autoPlayTask = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        for (ImageView indicator : indicators) {
            indicator.setSelected(false);
        }
        // Maps the virtual position to a dot, e.g. position 20005 with 4 dots selects index 1.
        indicators.get(position % indicators.size()).setSelected(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging pauses auto-play and the idle state resumes it; SCROLL_STATE_SETTLING changes
        // nothing.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE: {
                startAutoPlay();
                break;
            }
            case ViewPager.SCROLL_STATE_DRAGGING: {
                stopAutoPlay();
                break;
            }
        }
    }

    public static final class BannerCompanion {
        private BannerCompanion() {
        }
    }

    public static final BannerCompanion companion = new BannerCompanion();

    private final class BannerPagerAdapter extends PagerAdapter {

        private final Function1<Article, Unit> pageClick;
        private final List<Article> items;
        private final List<View> pageViews;
        // While set, destroyItem keeps the reused page views attached.
        private boolean removalBlocked;


        public BannerPagerAdapter(Context context, Function1<? super Article, Unit> pageClick) {
            super();
            this.pageClick = (Function1<Article, Unit>) pageClick;
            items = new ArrayList<>();
            pageViews = new ArrayList<>();

            // A fixed set of page views is recycled across all virtual positions.
            for (int i = 0; i <= 4; i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.layout_banner_page, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                pageViews.add(view);
            }
        }

        // A large virtual count lets the banner appear to loop endlessly.
        @Override
        public int getCount() {
            return items.size() * 10000;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return (view == obj);
        }

        // Every page is built again on notifyDataSetChanged, so new items of the same count show.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The item and the view are chosen separately, e.g. position 20006 with 4 items shows
            // item 2 in view 1.
            int realPosition = position % items.size();
            Article item = items.get(realPosition);
            View view = pageViews.get(position % pageViews.size());
            // A reused view may still be attached, because destroyItem skips removal while
            // blocked, so it is added only if absent.
            if (container.indexOfChild(view) == -1) {
                container.addView(view);
            }
            // The listener is reset on every bind so a reused view reports the article it shows
            // now.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    pageClick.invoke(item);
                }
            });

            List<ResourceImage> images = item.getImages();
            // The image and title are set only when images exist and the first has a URL;
            // otherwise the view keeps its previous content.
            if (images != null) {
                String url = CollectionsKt.first(images).getUrl();
                if (url != null) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.banner_page_image_view);
                    Glide.with(context).load(url).into(imageView);
                    TextView title = (TextView) view.findViewById(R.id.banner_page_title);
                    title.setText(item.getTitle());
                }
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            if (!removalBlocked) {
                // Uses the same modulo-5 slot that instantiateItem chose for this position.
                container.removeView(pageViews.get(position % pageViews.size()));
            }
        }

        public final void setItems(List<Article> data) {
            items.clear();
            items.addAll(data);
        }

        public final void setRemovalBlocked(boolean removalBlocked) {
            this.removalBlocked = removalBlocked;
        }
    }

}
