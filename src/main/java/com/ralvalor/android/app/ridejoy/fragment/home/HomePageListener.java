package com.ralvalor.android.app.ridejoy.fragment.home;

/**
 * Callbacks a host can send to a home page. Both fragments in this package implement them as
 * no-ops.
 */
public interface HomePageListener {
    void onDataLoaded();

    void onReload();
}
