package com.ralvalor.android.app.ridejoy.fragment.home;

import a.d.b.d;
import a.g_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.base.RjHomeSearchActivity;
import com.ralvalor.android.app.ridejoy.cells.HomePagerAdapter2;
import com.ralvalor.android.app.ridejoy.cells.ModuleAdapter2;
import com.ralvalor.android.app.ridejoy.article.ResourceCategory;
import com.ralvalor.android.app.ridejoy.util.LogUtil;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Home page that loads module categories once. It shows them as a horizontal list and as a pager,
 * and keeps the two selections on the same index.
 */
public final class HomeInfoFragment extends Fragment implements ViewPager.OnPageChangeListener, ModuleAdapter2.ModuleChangeListener, HomePageListener {
    public static final HomeInfoFragment.HomeInfoFragmentFactory companion = new HomeInfoFragmentFactory(null);
    private String param1;
    private String param2;
    private ConstraintLayout loadingContainer;
    private AVLoadingIndicatorView loadingIndicator;
    private Button retryButton;
    private ImageButton searchButton;
    private ConstraintLayout moduleContainer;
    private RecyclerView moduleList;
    private ModuleAdapter2 moduleAdapter;
    private ViewPager moduleViewPager;
    private HomePagerAdapter2 pagerAdapter;
    private boolean loaded;
    private HashMap viewCache;

    public void clearViewCache() {
        if (this.viewCache != null) this.viewCache.clear();
    }

    public void onReload() {
    }

    public void onPageScrolled(int i, float f, int i2) {
    }

    /**
     * A tap on module i marks it in the list and moves the pager to the same index.
     */
    public void onItemChanged(int i, ResourceCategory resourceCategory) {
        d.b(resourceCategory, "data");
        ModuleAdapter2 moduleAdapter2 = this.moduleAdapter;
        if (moduleAdapter2 == null) {
            d.a();
        }

        moduleAdapter2.select(i);
        ViewPager viewPager = this.moduleViewPager;
        if (viewPager == null) {
            d.a();
        }

        viewPager.setCurrentItem(i);
    }

    public void onDataLoaded() {
    }

    /**
     * Mirrors the pager index into the module list so the highlighted module matches the visible
     * page.
     */
    public void a_(int i) {
        LogUtil.log("HomeViewPager", "position = " + i);
        ModuleAdapter2 moduleAdapter2 = this.moduleAdapter;
        if (moduleAdapter2 == null) {
            d.a();
        }

        moduleAdapter2.select(i);
        RecyclerView recyclerView = this.moduleList;
        if (recyclerView == null) {
            d.a();
        }

        recyclerView.b(i);
    }

    public void c_(int i) {
    }

    public void f(Bundle bundle) {
        super.f(bundle);
        if (this.c() != null) {
            Bundle bundle2 = this.c();
            if (bundle2 == null) {
                d.a();
            }

            this.param1 = bundle2.getString("param1");
            bundle2 = this.c();
            if (bundle2 == null) {
                d.a();
            }

            this.param2 = bundle2.getString("param2");
        }

    }

    /**
     * loaded is set before the request starts, so a second p() call while the request is pending
     * does not start another. The failure callback clears the flag, so a later p() tries again.
     */
    public void p() {
        super.p();
        if (!this.loaded) {
            this.loaded = true;
            this.loadModules();
        }

    }

    public void s() {
        super.s();
        this.clearViewCache();
    }

    /**
     * For an empty list the selection step is skipped, but the pager data is still replaced.
     */
    private void setModules(List<ResourceCategory> list) {
        // The first module starts out selected.
        if (!list.isEmpty()) {
            a.a.g.b(list).setSelected(true);
        }

        HomePagerAdapter2 homePagerAdapter2 = this.pagerAdapter;
        if (homePagerAdapter2 == null) {
            d.a();
        }

        homePagerAdapter2.setDataSource(list);
        homePagerAdapter2 = this.pagerAdapter;
        if (homePagerAdapter2 == null) {
            d.a();
        }

        homePagerAdapter2.c();
    }

    /**
     * Shows the spinner and hides the retry button. INVISIBLE keeps the button's space, so the
     * layout does not jump when it reappears.
     */
    private void showLoading() {
        ConstraintLayout constraintLayout = this.loadingContainer;
        if (constraintLayout == null) {
            d.a();
        }

        constraintLayout.setVisibility(View.VISIBLE);
        AVLoadingIndicatorView aVLoadingIndicatorView = this.loadingIndicator;
        if (aVLoadingIndicatorView == null) {
            d.a();
        }

        aVLoadingIndicatorView.show();
        Button button = this.retryButton;
        if (button == null) {
            d.a();
        }

        button.setVisibility(View.INVISIBLE);
    }

    /**
     * true is the failure path: the spinner stops and the retry button appears over the loading
     * container. false hides the loading container and reveals the module list and pager.
     */
    private void showContent(boolean visible) {
        AVLoadingIndicatorView aVLoadingIndicatorView = this.loadingIndicator;
        if (aVLoadingIndicatorView == null) {
            d.a();
        }

        aVLoadingIndicatorView.hide();
        Button button;
        if (visible) {
            button = this.retryButton;
            if (button == null) {
                d.a();
            }

            button.setVisibility(View.VISIBLE);
        } else {
            ConstraintLayout constraintLayout = this.loadingContainer;
            if (constraintLayout == null) {
                d.a();
            }

            constraintLayout.setVisibility(View.INVISIBLE);
            constraintLayout = this.moduleContainer;
            if (constraintLayout == null) {
                d.a();
            }

            constraintLayout.setVisibility(View.VISIBLE);
            ViewPager viewPager = this.moduleViewPager;
            if (viewPager == null) {
                d.a();
            }

            viewPager.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows loading, then requests module list 1. On success both adapters are filled and the
     * content is revealed. On failure the retry button is shown and loaded is cleared.
     */
    private void loadModules() {
        this.showLoading();

        final class OnModulesLoaded extends a.d.b.e implements a.d.a.b_2 {
            OnModulesLoaded() {
                super(1);
            }

            @Override
            public Object a(Object result) {
                onLoaded((List<ResourceCategory>) result);
                return g_2.a;
            }

            void onLoaded(List<ResourceCategory> moduleList) {
                d.b(moduleList, "moduleList");
                ModuleAdapter2 moduleAdapter2 = HomeInfoFragment.this.moduleAdapter;
                if (moduleAdapter2 == null) {
                    d.a();
                }

                moduleAdapter2.setDataSource(moduleList);
                // setModules runs between setting the list data and the later c() call, so the
                // first module is already flagged when c() runs.
                HomeInfoFragment.this.setModules(moduleList);
                moduleAdapter2 = HomeInfoFragment.this.moduleAdapter;
                if (moduleAdapter2 == null) {
                    d.a();
                }

                moduleAdapter2.c();
                HomeInfoFragment.this.showContent(false);
            }
        }

        final class OnModulesFailed extends a.d.b.e implements a.d.a.b_2 {
            OnModulesFailed() {
                super(1);
            }

            @Override
            public Object a(Object error) {
                onFailed((IOException) error);
                return g_2.a;
            }

            void onFailed(IOException it) {
                d.b(it, "it");
                HomeInfoFragment.this.showContent(true);
                // With loaded cleared, loading is retried on the next p() as well as from the
                // retry button.
                HomeInfoFragment.this.loaded = false;
            }
        }

        RideJoyApi.INSTANCE.getModuleListById(1, (a.d.a.b_2) new OnModulesLoaded(), (a.d.a.b_2) new OnModulesFailed());
    }

    private void openSearch() {
        this.a(new Intent(this.e(), RjHomeSearchActivity.class));
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        d.b(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.fragment_rj_home_info, viewGroup, false);
        this.loadingContainer = (ConstraintLayout) view.findViewById(R.id.homeInfoLoadingIndicatorContainer);
        this.loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.homeInfoLoadingIndicator);
        this.retryButton = (Button) view.findViewById(R.id.home_info_retry_btn);
        Button button = this.retryButton;
        if (button == null) {
            d.a();
        }

        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                loadModules();
            }
        });
        this.searchButton = (ImageButton) view.findViewById(R.id.search_btn);
        ImageButton imageButton = this.searchButton;
        if (imageButton == null) {
            d.a();
        }

        imageButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                openSearch();
            }
        });
        this.moduleContainer = (ConstraintLayout) view.findViewById(R.id.homeInfoModuleContainer);
        this.moduleList = (RecyclerView) view.findViewById(R.id.homeInfoModuleList);
        RecyclerView recyclerView = this.moduleList;
        if (recyclerView == null) {
            d.a();
        }

        Context context = this.e();
        // Orientation 0 is LinearLayoutManager's horizontal layout, and false means it is not
        // reversed.
        recyclerView.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager((Context) context, 0, false)));
        context = this.e();
        if (context == null) {
            d.a();
        }

        d.a(context, "context!!");
        ModuleAdapter2.ModuleChangeListener listener = this;
        this.moduleAdapter = new ModuleAdapter2(context, listener);
        recyclerView = this.moduleList;
        if (recyclerView == null) {
            d.a();
        }

        recyclerView.setAdapter((RecyclerView.Adapter) this.moduleAdapter);
        this.moduleViewPager = (ViewPager) view.findViewById(R.id.homeInfoModuleViewPager);
        ViewPager viewPager = this.moduleViewPager;
        if (viewPager == null) {
            d.a();
        }

        viewPager.a(this);
        FragmentActivity fragmentActivity = this.f();
        if (fragmentActivity == null) {
            d.a();
        }

        d.a(fragmentActivity, "activity!!");
        Activity activity = (Activity) fragmentActivity;
        this.pagerAdapter = new HomePagerAdapter2(activity);
        viewPager = this.moduleViewPager;
        if (viewPager == null) {
            d.a();
        }

        viewPager.setAdapter((PagerAdapter) this.pagerAdapter);
        return view;
    }

    /**
     * Stores both strings under "param1" and "param2", the keys f() reads back.
     */
    public static final class HomeInfoFragmentFactory {
        private HomeInfoFragmentFactory() {
        }

        public HomeInfoFragmentFactory(a.d.b.b_2 marker) {
            this();
        }

        public final HomeInfoFragment newInstance(String string, String string2) {
            d.b(string, "param1");
            d.b(string2, "param2");
            HomeInfoFragment homeInfoFragment = new HomeInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("param1", string);
            bundle.putString("param2", string2);
            homeInfoFragment.b(bundle);
            return homeInfoFragment;
        }
    }
}
