/*
 * Shows two tabs, real time and schedule, over a ViewPager whose pages come from
 * Home24hPagerAdapter. Button taps and page swipes both end in selectTab, which colours the
 * buttons, shows one selector line and moves the pager only when it is not already on the asked
 * index. selectedTab is the state they share: when selectTab moves the pager, the pager calls back
 * onPageSelected with the same index, and the same-tab guard stops that second call. onCreateView
 * must run before selectTab, because selectTab dereferences the view fields it fills. onDestroy
 * releases the pager adapter.
 */
package com.ralvalor.android.app.ridejoy.fragment.home;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.cells.Home24hPagerAdapter;

import java.util.HashMap;

public final class Home24hFragment extends Fragment implements ViewPager.OnPageChangeListener, HomePageListener {
    /**
     * Holds the factory whose newInstance builds the fragment with its argument bundle.
     */
    public static final Home24hFragmentFactory Companion = new Home24hFragmentFactory(null);
    /**
     * Filled in onCreate from the argument bundle. Bundle.getString gives null when a key is
     * absent.
     */
    private String param1;
    private String param2;
    /**
     * These view fields are null until onCreateView runs. Any use before that reaches
     * Intrinsics.throwNpe().
     */
    private Button realTimeButton;
    private Button scheduleButton;
    private View realTimeLine;
    private View scheduleLine;
    private ViewPager viewPager;
    private Home24hPagerAdapter pagerAdapter;
    private HashMap viewCache;
    /**
     * Index of the tab that is currently styled. The value -1 means none, so the first selectTab
     * call after creation always applies the styling.
     */
    private int selectedTab;

    public Home24hFragment() {
        this.selectedTab = -1;
    }

    public void clearViewCache() {
        if (this.viewCache != null) this.viewCache.clear();
    }

    public void onHidden() {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onShown() {
    }

    /**
     * Fires for swipes and for setCurrentItem calls. When selectTab itself moved the pager,
     * selectedTab already equals position, so this call returns at the guard.
     */
    public void onPageSelected(int position) {
        this.selectTab(position);
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Both params stay null when getArguments() returns null.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            Bundle args = this.getArguments();
            if (args == null) {
                Intrinsics.throwNpe();
            }
            this.param1 = args.getString("param1");
            // getArguments() is read again rather than reused, so it gets its own null check.
            args = this.getArguments();
            if (args == null) {
                Intrinsics.throwNpe();
            }
            this.param2 = args.getString("param2");
        }

    }

    public void onDestroyView() {
        super.onDestroyView();
        // A new view's tabs are unstyled, so its selectTab(0) must not hit the same-tab guard.
        this.selectedTab = -1;
        this.clearViewCache();
    }

    public void onDestroy() {
        super.onDestroy();
        // The adapter is null if onCreateView never ran, hence the check before release().
        Home24hPagerAdapter adapter = this.pagerAdapter;
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Example: a tap on the schedule button calls selectTab(1). selectedTab becomes 1, the
     * schedule button turns white and its line shows, and the pager moves to 1. The pager then
     * fires onPageSelected(1), which calls selectTab(1) again and returns at once.
     */
    private void selectTab(int index) {
        if (this.selectedTab == index) {
            return;
        }

        this.selectedTab = index;
        Button button;
        // Index 0 makes the real-time button white with its line visible, and the schedule button
        // grey with its line hidden.
        if (this.selectedTab == 0) {
            button = this.realTimeButton;
            if (button == null) {
                Intrinsics.throwNpe();
            }

            button.setTextColor(Color.parseColor("#ffffffff"));
            View view = this.realTimeLine;
            if (view == null) {
                Intrinsics.throwNpe();
            }

            view.setVisibility(View.VISIBLE);
            button = this.scheduleButton;
            if (button == null) {
                Intrinsics.throwNpe();
            }

            button.setTextColor(Color.parseColor("#ff999999"));
            view = this.scheduleLine;
            if (view == null) {
                Intrinsics.throwNpe();
            }

            view.setVisibility(View.INVISIBLE);
        } else if (this.selectedTab == 1) {
            button = this.realTimeButton;
            if (button == null) {
                Intrinsics.throwNpe();
            }

            button.setTextColor(Color.parseColor("#ff999999"));
            View view = this.realTimeLine;
            if (view == null) {
                Intrinsics.throwNpe();
            }

            view.setVisibility(View.INVISIBLE);
            button = this.scheduleButton;
            if (button == null) {
                Intrinsics.throwNpe();
            }

            button.setTextColor(Color.parseColor("#ffffffff"));
            view = this.scheduleLine;
            if (view == null) {
                Intrinsics.throwNpe();
            }

            view.setVisibility(View.VISIBLE);
        }

        ViewPager viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwNpe();
        }

        // This check avoids a redundant setCurrentItem when the change came from a swipe, because
        // the pager is already on that page.
        if (viewPager.getCurrentItem() != index) {
            viewPager = this.viewPager;
            if (viewPager == null) {
                Intrinsics.throwNpe();
            }

            viewPager.setCurrentItem(index);
        }

    }

    /**
     * Finds the views, then registers the fragment as the page listener, then sets the adapter.
     * Only after that does it call selectTab(0), since selectTab needs every field filled.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_rj_home_24h, container, false);
        this.realTimeButton = (Button) view.findViewById(R.id.home_24h_real_time_btn);
        this.scheduleButton = (Button) view.findViewById(R.id.home_24h_schedule_btn);
        this.realTimeLine = view.findViewById(R.id.home_24h_real_time_selector_line);
        this.scheduleLine = view.findViewById(R.id.home_24h_schedule_selector_line);
        this.viewPager = (ViewPager) view.findViewById(R.id.home_24h_view_pager);
        ViewPager viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwNpe();
        }

        viewPager.addOnPageChangeListener(this);
        // The pager adapter needs the hosting activity. With no activity attached, this throws.
        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(fragmentActivity, "activity!!");
        this.pagerAdapter = new Home24hPagerAdapter(fragmentActivity);
        viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwNpe();
        }

        viewPager.setAdapter(this.pagerAdapter);
        Button button = this.realTimeButton;
        if (button == null) {
            Intrinsics.throwNpe();
        }

        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Home24hFragment.this.selectTab(0);
            }
        });
        button = this.scheduleButton;
        if (button == null) {
            Intrinsics.throwNpe();
        }

        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Home24hFragment.this.selectTab(1);
            }
        });
        // selectedTab is -1 here, set either by the constructor or by onDestroyView, so the first
        // tab gets styled. The pager is already on item 0, so it is not moved.
        this.selectTab(0);
        return view;
    }

    /**
     * newInstance requires both strings. It stores them under "param1" and "param2", the same keys
     * onCreate() reads back.
     */
    public static final class Home24hFragmentFactory {
        private Home24hFragmentFactory() {
        }

        /**
         * The marker argument is ignored. Companion passes null.
         */
        public Home24hFragmentFactory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final Home24hFragment newInstance(String param1, String param2) {
            Intrinsics.checkParameterIsNotNull(param1, "param1");
            Intrinsics.checkParameterIsNotNull(param2, "param2");
            Home24hFragment fragment = new Home24hFragment();
            Bundle args = new Bundle();
            args.putString("param1", param1);
            args.putString("param2", param2);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
