/*
 * Shows a VIP tab where logged-out or non-VIP users see a pay view with up to three price labels,
 * and VIP users see a horizontal module strip tied to a ViewPager of categories. updateVisibility
 * is the central step; it runs from onResume, from onShown once the fragment has resumed, and
 * again after modules load. It requests the module list once per view through modulesRequested,
 * and it keeps requesting price labels until one load succeeds. The strip and the pager share
 * positions, so selecting in either one updates the other. Network results arrive through the
 * inner Lambda callbacks, which write into views bound in onCreateView, so those views must exist
 * before any request is made.
 */
package com.ralvalor.android.app.ridejoy.fragment.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.pay.RjPayVipActivity;
import com.ralvalor.android.app.ridejoy.cells.CategoryPagerAdapter;
import com.ralvalor.android.app.ridejoy.cells.VipModuleAdapter;
import com.ralvalor.android.app.ridejoy.order.Product;
import com.ralvalor.android.app.ridejoy.article.ResourceCategory;
import com.ralvalor.android.app.ridejoy.user.User;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.ralvalor.android.app.ridejoy.util.net.user.VipApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Companion#newInstance} factory method to
 * create an instance of this fragment.
 */
public final class HomeVipFragment extends Fragment implements ViewPager.OnPageChangeListener, HomePageListener {
    /**
     * Holds the newInstance factory, which puts both strings into the arguments that onCreate
     * reads back.
     */
    public static final Companion Companion = new Companion();

    private String firstParam;
    private String secondParam;
    private int selectedPosition = -1;
    private ConstraintLayout loadingContainer;
    private AVLoadingIndicatorView loadingView;
    private Button retryButton;
    private ViewGroup payView;
    private ViewGroup vipContentView;
    private TextView firstPayLabel;
    private TextView secondPayLabel;
    private TextView thirdPayLabel;
    private RecyclerView moduleListView;
    private VipModuleAdapter moduleAdapter;
    private ViewPager viewPager;
    private CategoryPagerAdapter vipPagerAdapter;
    /**
     * Set on the first successful price load, even an empty one. After that, updateVisibility
     * stops requesting labels.
     */
    private boolean labelsLoaded;
    /**
     * Becomes true only after the first onResume has run updateVisibility. Until then, onShown
     * does nothing.
     */
    private boolean resumed;
    /**
     * Stops updateVisibility from reloading modules on every call. It is reset when the load fails
     * and when the view is destroyed.
     */
    private boolean modulesRequested;

    private HashMap viewCache;

    /**
     * AccountManager.fetchUserInfo sends this broadcast once the profile has been stored, so a
     * purchase or a login shows here.
     */
    private final BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes through onShown so that a broadcast arriving before the first resume is
            // ignored.
            onShown();
        }
    };

    public HomeVipFragment() {
        // Required empty public constructor
    }

    /**
     * Chooses the unit suffix from the product's day count: 28–31 days is a month, 84–93 is a
     * season, 360 or more is a year, and anything else is a day. For example, 90 days gives the "/
     * 季" suffix, while 45 days falls through both ranges and the yearly check, so it gets "/ 天".
     */
    private String formatPriceLabel(Product product) {
        String priceStr;
        if (28 <= product.getDays() && 31 >= product.getDays()) {
            priceStr = CommonUtil.doubleToString(product.getDiscountPrice()) + "元\n/ 月";
        } else if (84 <= product.getDays() && 93 >= product.getDays()) {
            priceStr = CommonUtil.doubleToString(product.getDiscountPrice()) + "元\n/ 季";
        } else {
            if (product.getDays() >= 360) {
                priceStr = CommonUtil.doubleToString(product.getDiscountPrice()) + "元\n/ 年";
            } else {
                priceStr = CommonUtil.doubleToString(product.getDiscountPrice()) + "元\n/ 天";
            }
        }

        return priceStr;
    }

    /**
     * Resource type 7 gets a dark blue background and every other type gets white. The strip then
     * highlights the same position.
     */
    private void applyModuleSelection(ResourceCategory module, int position) {
        if (module.getResourceType() == 7) {
            vipContentView.setBackgroundColor(android.graphics.Color.parseColor("#ff1A237E"));
        } else {
            vipContentView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }

        moduleAdapter.selectModule(position);
    }

    private void showModules(List<ResourceCategory> modules) {
        // Enables the first module before the pager adapter receives the list. An empty list skips
        // this step and gives the pager no pages.
        if (!modules.isEmpty()) {
            kotlin.collections.CollectionsKt.first(modules).setEnabled(true);
        }

        this.vipPagerAdapter.setDataSource(modules);
        vipPagerAdapter.notifyDataSetChanged();
    }


    private void loadPayLabels() {
        VipApi.INSTANCE.fetchVipProList(new PayLabelsLoadedCallback(), new PayLabelsErrorCallback());
    }

    private void updateVisibility() {
        // Content is shown only for a logged-in user whose stored user is non-null and VIP. Every
        // other case falls back to the pay view.
        if (AccountManager.instance.isLoggedIn()) {
            User user = AccountManager.instance.getUser();
            if (user != null && user.isVip()) {
                // The first VIP update for each view starts the module load. Later calls only
                // switch visibility.
                if (!modulesRequested) {
                    modulesRequested = true;
                    loadModules();
                }

                this.payView.setVisibility(View.GONE);
                this.vipContentView.setVisibility(View.VISIBLE);

            } else {
                this.payView.setVisibility(View.VISIBLE);
                this.vipContentView.setVisibility(View.GONE);
            }
        } else {
            this.payView.setVisibility(View.VISIBLE);
            this.vipContentView.setVisibility(View.GONE);
        }

        // Runs whatever the login state is, so a failed price load is retried on the next update.
        if (!labelsLoaded) {
            loadPayLabels();
        }
    }

    private void loadModules() {
        // Shows the overlay before the request so the callbacks can hide it or show the retry
        // button.
        showLoading();
        RideJoyApi.INSTANCE.getModuleListById(11, new ModulesLoadedCallback(), new ModulesErrorCallback());
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        loadingView.show();
        retryButton.setVisibility(View.INVISIBLE);
    }

    /**
     * On failure, the spinner stops but the overlay stays up with the retry button visible. On
     * success, the overlay is hidden and visibility is recomputed; modulesRequested is already
     * true at that point, so this does not start another load.
     */
    private void setLoadingState(boolean failed) {
        loadingView.hide();

        if (failed) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            loadingContainer.setVisibility(View.INVISIBLE);
            updateVisibility();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rj_home_vip, container, false);

        loadingContainer = (ConstraintLayout) view.findViewById(R.id.loading_container);
        loadingView = (AVLoadingIndicatorView) view.findViewById(R.id.loading_view);

        retryButton = (Button) view.findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Calls loadModules directly and does not set modulesRequested.
                loadModules();
            }
        });

        payView = (ViewGroup) view.findViewById(R.id.pay_view);
        vipContentView = (ViewGroup) view.findViewById(R.id.vip_content_view);

        firstPayLabel = (TextView) view.findViewById(R.id.first_pay_Label);
        secondPayLabel = (TextView) view.findViewById(R.id.second_pay_Label);
        thirdPayLabel = (TextView) view.findViewById(R.id.third_pay_Label);

        moduleListView = (RecyclerView) view.findViewById(R.id.module_list_view);
        // The module strip scrolls sideways, and each of its positions matches a pager page.
        moduleListView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        moduleAdapter = new VipModuleAdapter(this.getContext(), new ModuleClickCallback());

        moduleListView.setAdapter(moduleAdapter);

        viewPager = (ViewPager) view.findViewById(R.id.home_vip_view_pager);
        // The fragment listens for page changes so that swiping the pager also moves the strip
        // selection.
        viewPager.addOnPageChangeListener(this);

        vipPagerAdapter = new CategoryPagerAdapter(this.getActivity());
        viewPager.setAdapter(vipPagerAdapter);

        //立即开会员操作
        view.findViewById(R.id.vip_purchase_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // A logged-in user opens the payment screen. Anyone else is sent to the
                        // login flow instead.
                        if (AccountManager.instance.isLoggedIn()) {
                            startActivity(new Intent(HomeVipFragment.this.getActivity(),
                                    RjPayVipActivity.class));
                        } else {
                            AccountManager accountManager = AccountManager.instance;
                            FragmentActivity hostActivity = HomeVipFragment.this.getActivity();
                            accountManager.showLogin(hostActivity);
                        }
                    }
                });

        // Price labels are requested as soon as the view exists because the pay view can be
        // visible before any login.
        loadPayLabels();

        // Registered for each created view and paired with the unregister call in onDestroyView.
        getContext().registerReceiver(userInfoReceiver, new IntentFilter("com.ralvalor.android.app.ridejoy.fetchUserInfo"));
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Applies the selection only when the adapter returns a module for this page. The strip
        // scrolls in every case.
        if (moduleAdapter != null) {
            ResourceCategory module = moduleAdapter.getModule(position);
            if (module != null) {
                applyModuleSelection(module, position);
            }
        }

        moduleListView.smoothScrollToPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onShown() {
        // Before the first resume the views may not be ready, and onResume performs its own update
        // anyway.
        if (resumed) {
            updateVisibility();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            Bundle arguments = this.getArguments();
            firstParam = arguments.getString("param1");
            arguments = this.getArguments();
            secondParam = arguments.getString("param2");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The update runs before resumed is set, so onShown calls made before this point are
        // skipped.
        updateVisibility();
        resumed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onCreateView. Each created view registers the receiver
        // once.
        getContext().unregisterReceiver(userInfoReceiver);
        // A new view starts with empty adapters, so its first update requests the modules again.
        modulesRequested = false;
        clearViewCache();
    }

    /**
     * Selects the clicked module and shows its page.
     */
    private final class ModuleClickCallback extends Lambda implements Function2 {

        ModuleClickCallback() {
            super(2);
        }

        @Override
        public Object invoke(Object module, Object position) {
            invoke((ResourceCategory) module, ((java.lang.Number) position).intValue());
            return Unit.INSTANCE;
        }

        /**
         * Highlights the clicked module and then moves the pager. If the page actually changes,
         * onPageSelected applies the same selection again.
         */
        public final void invoke(ResourceCategory module, int position) {
            applyModuleSelection(module, position);
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Fills the three price labels from the loaded products.
     */
    private final class PayLabelsLoadedCallback extends Lambda implements Function1 {

        PayLabelsLoadedCallback() {
            super(1);
        }

        @Override
        public Object invoke(Object result) {
            invoke((List) result);
            return Unit.INSTANCE;
        }

        /**
         * Each label shows the product at its index or is cleared to null. For example, a list of
         * two products fills the first and second labels and clears the third.
         */
        public final void invoke(List<Product> it) {
            labelsLoaded = true;
            CharSequence priceLabel;
            if (!it.isEmpty()) {
                priceLabel = formatPriceLabel(it.get(0));
            } else {
                priceLabel = null;
            }

            firstPayLabel.setText(priceLabel);

            if (it.size() > 1) {
                priceLabel = formatPriceLabel(it.get(1));
            } else {
                priceLabel = null;
            }

            secondPayLabel.setText(priceLabel);

            if (it.size() > 2) {
                priceLabel = formatPriceLabel(it.get(2));
            } else {
                priceLabel = null;
            }

            thirdPayLabel.setText(priceLabel);
        }
    }

    /**
     * Shows the error message of a failed price request.
     */
    private final class PayLabelsErrorCallback extends Lambda implements Function1 {

        PayLabelsErrorCallback() {
            super(1);
        }

        @Override
        public Object invoke(Object error) {
            invoke((IOException) error);
            return Unit.INSTANCE;
        }

        public final void invoke(IOException it) {
            // Nothing is shown when the exception has no message or the fragment has no context.
            // labelsLoaded stays false, so a later update tries again.
            String errorMessage = it.getMessage();
            if (errorMessage != null) {
                Context context = getContext();
                if (context != null) {
                    CommonUtil.showToast(context, errorMessage);
                }

            }
        }
    }

    private final class ModulesLoadedCallback extends Lambda implements Function1 {

        ModulesLoadedCallback() {
            super(1);
        }

        @Override
        public Object invoke(Object result) {
            invoke((List) result);
            return Unit.INSTANCE;
        }


        /**
         * The strip and the pager receive the same list, so their positions line up.
         * setLoadingState(false) then hides the overlay and recomputes visibility.
         */
        public void invoke(List<ResourceCategory> it) {
            moduleAdapter.setModules(it);
            showModules(it);

            moduleAdapter.notifyDataSetChanged();
            setLoadingState(false);
        }
    }

    private final class ModulesErrorCallback extends Lambda implements Function1 {

        ModulesErrorCallback() {
            super(1);
        }

        @Override
        public Object invoke(Object error) {
            invoke((IOException) error);
            return Unit.INSTANCE;
        }


        public void invoke(IOException it) {
            // Shows the retry button and clears the flag, so the next updateVisibility also
            // requests the modules again.
            setLoadingState(true);
            modulesRequested = false;
        }
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Stores the two strings under "param1" and "param2", the keys onCreate reads back.
         */
        public final HomeVipFragment newInstance(String param1, String param2) {
            HomeVipFragment fragment = new HomeVipFragment();
            Bundle args = new Bundle();
            args.putString("param1", param1);
            args.putString("param2", param2);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
