package com.ralvalor.android.app.ridejoy.fragment.home;

/**
 * Callbacks the home screen sends to its tab pages: onShown to the page switched to, onHidden to
 * the page left.
 */
public interface HomePageListener {
    void onShown();

    void onHidden();
}
