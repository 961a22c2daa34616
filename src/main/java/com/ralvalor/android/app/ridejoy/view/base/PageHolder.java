package com.ralvalor.android.app.ridejoy.view.base;

import android.view.View;

/**
 * Supplies a page's root view, together with a release call for it.
 */
public abstract interface PageHolder  {

    View getPageView();

    void release();
}
