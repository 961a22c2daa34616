package com.sina.weibo.sdk.share;

/**
 * Stand-in for the old Weibo SDK's share outcome callback (no registry here serves the SDK).
 */
public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareFail();

    void onWbShareCancel();
}
