package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the old Weibo SDK's share handler, which no registry here serves. Sharing goes
 * through the Weibo app, another program, absent here: shareMessage hands the activity back the
 * result intent the Weibo app would, saying the share failed. The intent starts the same activity
 * class with FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP and carries the int extra
 * "com.sina.weibo.sdk.share.result": 0 success, 1 cancel, 2 fail. doResultIntent reports it.
 */
public class WbShareHandler {

    private static final String EXTRA_RESULT = "com.sina.weibo.sdk.share.result";
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_CANCEL = 1;
    private static final int RESULT_FAIL = 2;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
    }

    /**
     * Does nothing; the SDK tints its web-share progress bar with it.
     */
    public void setProgressColor(int color) {
    }

    /** No Weibo app is installed, so the answer is always that the share failed. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        // Fails even with clientOnly false, where the SDK falls back to sharing through a web
        // page.
        Intent result = new Intent(activity, activity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        result.putExtra(EXTRA_RESULT, RESULT_FAIL);
        activity.startActivity(result);
    }

    /** Reports the result the intent carries; an intent without one reports nothing. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_SUCCESS:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
        }
    }
}
