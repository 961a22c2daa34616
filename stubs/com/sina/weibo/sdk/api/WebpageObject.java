package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the old Weibo SDK's web page message part (no registry here serves the SDK).
 */
public class WebpageObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    private Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        // Kept as a Bitmap; the SDK compresses it into thumbData bytes.
        thumbImage = bitmap;
    }
}
