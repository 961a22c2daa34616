/*
 * Shows a horizontal list of modules (a RecyclerView with InfoModuleAdapter) above a ViewPager of
 * module pages (CategoryPagerAdapter), with a loading overlay, a retry button and a search button.
 * onResume starts loadModules once per view. loadModules shows the overlay and asks RideJoyApi for
 * the module list with id 1. On success both adapters get the same list and the module container
 * appears. On failure the retry button appears and the loaded flag is cleared. The list and the
 * pager are kept in step in both directions: a list tap goes through onItemChanged to move the
 * pager, and a page change goes through onPageSelected to select and scroll the list. Every method
 * that touches a view field needs onCreateView to have run first, or it reaches
 * Intrinsics.throwNpe().
 */
package com.ralvalor.android.app.ridejoy.fragment.home;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.ralvalor.android.app.ridejoy.cells.CategoryPagerAdapter;
import com.ralvalor.android.app.ridejoy.cells.InfoModuleAdapter;
import com.ralvalor.android.app.ridejoy.article.ResourceCategory;
import com.ralvalor.android.app.ridejoy.util.LogUtil;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public final class HomeInfoFragment extends Fragment implements ViewPager.OnPageChangeListener, InfoModuleAdapter.ModuleChangeListener, HomePageListener {
    /**
     * Holds the factory whose newInstance builds the fragment with its argument bundle.
     */
    public static final HomeInfoFragment.HomeInfoFragmentFactory Companion = new HomeInfoFragmentFactory(null);
    /**
     * Filled in onCreate from the argument bundle. A missing key or a missing bundle leaves the
     * value null.
     */
    private String param1;
    private String param2;
    /**
     * The overlay shown while loading. It holds the indicator and the retry button, and
     * showLoading and showLoadResult switch their visibility.
     */
    private ConstraintLayout loadingContainer;
    private AVLoadingIndicatorView loadingIndicator;
    private Button retryButton;
    private ImageButton searchButton;
    /**
     * Made visible by showLoadResult(false) once modules have arrived.
     */
    private ConstraintLayout moduleContainer;
    private RecyclerView moduleList;
    private InfoModuleAdapter moduleAdapter;
    private ViewPager moduleViewPager;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * True from the start of a request until the request fails or the view is destroyed. onResume
     * reads it to avoid starting a duplicate load.
     */
    private boolean loaded;
    private HashMap viewCache;

    public void clearViewCache() {
        if (this.viewCache != null) this.viewCache.clear();
    }

    public void onHidden() {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * A tap on a module marks it in the list and moves the pager to the same index.
     */
    public void onItemChanged(int position, ResourceCategory module) {
        // A null module throws here.
        Intrinsics.checkParameterIsNotNull(module, "data");
        InfoModuleAdapter adapter = this.moduleAdapter;
        if (adapter == null) {
            Intrinsics.throwNpe();
        }

        // Selects the tapped item first. If the pager then moves, it fires onPageSelected, which
        // selects the same position again and scrolls the list to it.
        adapter.select(position);
        ViewPager viewPager = this.moduleViewPager;
        if (viewPager == null) {
            Intrinsics.throwNpe();
        }

        viewPager.setCurrentItem(position);
    }

    public void onShown() {
    }

    /**
     * Keeps the module list in step with the pager. The selected item is marked and smoothly
     * scrolled into view, so swiping to page 3 highlights and reveals module 3.
     */
    public void onPageSelected(int position) {
        LogUtil.log("HomeViewPager", "position = " + position);
        InfoModuleAdapter adapter = this.moduleAdapter;
        if (adapter == null) {
            Intrinsics.throwNpe();
        }

        adapter.select(position);
        RecyclerView recyclerView = this.moduleList;
        if (recyclerView == null) {
            Intrinsics.throwNpe();
        }

        recyclerView.smoothScrollToPosition(position);
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same argument read as in the other home pages: each getArguments() call gets its own
        // null check.
        if (this.getArguments() != null) {
            Bundle args = this.getArguments();
            if (args == null) {
                Intrinsics.throwNpe();
            }

            this.param1 = args.getString("param1");
            args = this.getArguments();
            if (args == null) {
                Intrinsics.throwNpe();
            }

            this.param2 = args.getString("param2");
        }

    }

    /**
     * loaded is set before the request starts, so a second onResume() call while the request is pending
     * does not start another. The failure callback clears the flag, so a later onResume() tries again.
     */
    public void onResume() {
        super.onResume();
        if (!this.loaded) {
            this.loaded = true;
            this.loadModules();
        }

    }

    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts with empty adapters, so its onResume() loads the modules again.
        this.loaded = false;
        this.clearViewCache();
    }

    /**
     * The same list object is handed to both adapters in onLoaded. Enabling its first element is
     * therefore seen by the module list as well as the pager. With an empty list nothing is
     * enabled, and both adapters simply get no items.
     */
    private void setModules(List<ResourceCategory> list) {
        // The first module starts out selected.
        if (!list.isEmpty()) {
            kotlin.collections.CollectionsKt.first(list).setEnabled(true);
        }

        CategoryPagerAdapter adapter = this.pagerAdapter;
        if (adapter == null) {
            Intrinsics.throwNpe();
        }

        // The pager pages come from the same list, which keeps page index and list index equal.
        // onItemChanged and onPageSelected rely on that when they pass one position to both.
        adapter.setDataSource(list);
        adapter = this.pagerAdapter;
        if (adapter == null) {
            Intrinsics.throwNpe();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Used at the start of every load, including ones from the retry button. Hiding the retry
     * button keeps it from being pressed again while the request runs.
     */
    private void showLoading() {
        ConstraintLayout container = this.loadingContainer;
        if (container == null) {
            Intrinsics.throwNpe();
        }

        container.setVisibility(View.VISIBLE);
        AVLoadingIndicatorView indicator = this.loadingIndicator;
        if (indicator == null) {
            Intrinsics.throwNpe();
        }

        indicator.show();
        Button button = this.retryButton;
        if (button == null) {
            Intrinsics.throwNpe();
        }

        button.setVisibility(View.INVISIBLE);
    }

    /**
     * On failure the overlay stays up with the indicator hidden and the retry button shown. On
     * success the overlay is hidden and the module container and pager are shown.
     */
    private void showLoadResult(boolean failed) {
        AVLoadingIndicatorView indicator = this.loadingIndicator;
        if (indicator == null) {
            Intrinsics.throwNpe();
        }

        indicator.hide();
        Button button;
        if (failed) {
            button = this.retryButton;
            if (button == null) {
                Intrinsics.throwNpe();
            }

            button.setVisibility(View.VISIBLE);
        } else {
            ConstraintLayout container = this.loadingContainer;
            if (container == null) {
                Intrinsics.throwNpe();
            }

            container.setVisibility(View.INVISIBLE);
            container = this.moduleContainer;
            if (container == null) {
                Intrinsics.throwNpe();
            }

            container.setVisibility(View.VISIBLE);
            ViewPager viewPager = this.moduleViewPager;
            if (viewPager == null) {
                Intrinsics.throwNpe();
            }

            viewPager.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called from onResume, when loaded is false, and from the retry button. The overlay is shown
     * before the request is sent.
     */
    private void loadModules() {
        this.showLoading();

        // The success callback. invoke casts the untyped result to a module list before passing it
        // on, so a result of any other type would throw ClassCastException.
        final class OnModulesLoaded extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            OnModulesLoaded() {
                super(1);
            }

            @Override
            public Object invoke(Object result) {
                onLoaded((List<ResourceCategory>) result);
                return Unit.INSTANCE;
            }

            void onLoaded(List<ResourceCategory> moduleList) {
                Intrinsics.checkParameterIsNotNull(moduleList, "moduleList");
                InfoModuleAdapter adapter = HomeInfoFragment.this.moduleAdapter;
                if (adapter == null) {
                    Intrinsics.throwNpe();
                }

                // The list adapter gets the items first, so setModules can flag the first one on
                // this same list.
                adapter.setItems(moduleList);
                // setModules runs between setting the list data and the later notifyDataSetChanged() call, so the
                // first module is already flagged when notifyDataSetChanged() runs.
                HomeInfoFragment.this.setModules(moduleList);
                adapter = HomeInfoFragment.this.moduleAdapter;
                if (adapter == null) {
                    Intrinsics.throwNpe();
                }

                adapter.notifyDataSetChanged();
                // The module views are revealed only after both adapters hold the data.
                HomeInfoFragment.this.showLoadResult(false);
            }
        }

        // The failure callback. invoke casts its argument to IOException in the same way.
        final class OnModulesFailed extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            OnModulesFailed() {
                super(1);
            }

            @Override
            public Object invoke(Object error) {
                onFailed((IOException) error);
                return Unit.INSTANCE;
            }

            void onFailed(IOException it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                HomeInfoFragment.this.showLoadResult(true);
                // With loaded cleared, loading is retried on the next onResume() as well as from the
                // retry button.
                HomeInfoFragment.this.loaded = false;
            }
        }

        // Requests the module list for id 1 and passes the two callbacks above.
        RideJoyApi.INSTANCE.getModuleListById(1, (kotlin.jvm.functions.Function1) new OnModulesLoaded(), (kotlin.jvm.functions.Function1) new OnModulesFailed());
    }

    /**
     * Opens the search screen as a separate activity.
     */
    private void openSearch() {
        this.startActivity(new Intent(this.getContext(), RjHomeSearchActivity.class));
    }

    /**
     * Inflates the layout and wires each view in turn: the retry and search buttons, the
     * horizontal module list with its adapter, then the pager with its listener and adapter. No
     * data is loaded here; onResume does that.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_rj_home_info, container, false);
        this.loadingContainer = (ConstraintLayout) view.findViewById(R.id.homeInfoLoadingIndicatorContainer);
        this.loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.homeInfoLoadingIndicator);
        this.retryButton = (Button) view.findViewById(R.id.home_info_retry_btn);
        Button button = this.retryButton;
        if (button == null) {
            Intrinsics.throwNpe();
        }

        // Retry goes straight to loadModules rather than through onResume.
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                loadModules();
            }
        });
        this.searchButton = (ImageButton) view.findViewById(R.id.search_btn);
        ImageButton imageButton = this.searchButton;
        if (imageButton == null) {
            Intrinsics.throwNpe();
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
            Intrinsics.throwNpe();
        }

        Context context = this.getContext();
        // A horizontal layout, and false means it is not
        // reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // InfoModuleAdapter needs a non-null context, so a detached fragment throws here.
        context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        InfoModuleAdapter.ModuleChangeListener listener = this;
        // The fragment itself is the listener, so taps on modules come back to onItemChanged.
        this.moduleAdapter = new InfoModuleAdapter(context, listener);
        recyclerView = this.moduleList;
        if (recyclerView == null) {
            Intrinsics.throwNpe();
        }

        recyclerView.setAdapter(this.moduleAdapter);
        this.moduleViewPager = (ViewPager) view.findViewById(R.id.homeInfoModuleViewPager);
        ViewPager viewPager = this.moduleViewPager;
        if (viewPager == null) {
            Intrinsics.throwNpe();
        }

        // Page changes come back to onPageSelected, which updates the module list.
        viewPager.addOnPageChangeListener(this);
        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(fragmentActivity, "activity!!");
        // The pager adapter needs the hosting activity. With no activity attached, the line before
        // throws.
        this.pagerAdapter = new CategoryPagerAdapter(fragmentActivity);
        viewPager = this.moduleViewPager;
        if (viewPager == null) {
            Intrinsics.throwNpe();
        }

        viewPager.setAdapter(this.pagerAdapter);
        return view;
    }

    /**
     * Stores both strings under "param1" and "param2", the keys onCreate() reads back.
     */
    public static final class HomeInfoFragmentFactory {
        private HomeInfoFragmentFactory() {
        }

        /**
         * The marker argument is ignored. Companion passes null.
         */
        public HomeInfoFragmentFactory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final HomeInfoFragment newInstance(String param1, String param2) {
            Intrinsics.checkParameterIsNotNull(param1, "param1");
            Intrinsics.checkParameterIsNotNull(param2, "param2");
            HomeInfoFragment fragment = new HomeInfoFragment();
            Bundle args = new Bundle();
            args.putString("param1", param1);
            args.putString("param2", param2);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
