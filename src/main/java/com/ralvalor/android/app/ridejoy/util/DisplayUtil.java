/*
 * Reads the system display metrics once, when the class loads, and offers a density-based
 * dp-to-pixel conversion and the screen width.
 */
package com.ralvalor.android.app.ridejoy.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DisplayUtil {

    public static final DisplayUtil instance = new DisplayUtil();
    private static final DisplayMetrics displayMetrics;
    private static final int SCREEN_WIDTH;
    private static final int SCREEN_HEIGHT;
    private static final float density;

    static {
        Resources resources = Resources.getSystem();
        displayMetrics = resources.getDisplayMetrics();
        SCREEN_WIDTH = displayMetrics.widthPixels;
        SCREEN_HEIGHT = displayMetrics.heightPixels;
        density = displayMetrics.density;
    }

    private DisplayUtil() {
    }

    public final int dpToPx(float dp) {
        // Truncates toward zero: at density 2.75, 10 dp is 27.5 and returns 27.
        return (int)(density * dp);
    }

    public final int getScreenWidth(){
       return SCREEN_WIDTH;
   }
}
