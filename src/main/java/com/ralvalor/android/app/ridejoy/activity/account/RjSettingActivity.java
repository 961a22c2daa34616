/*
 * Settings screen whose click handlers open the about and account-security screens, clear Glide's
 * disk cache, check for a newer version and log out. Cache clearing and logout each ask for
 * confirmation in an AlertDialog first; clearing runs Glide's disk-cache wipe on a new thread and
 * posts ClearCacheCallback back to the main thread, which shows a toast and recomputes the size
 * label. The version check goes through RideJoyApi and compares the returned code with
 * BuildConfig.VERSION_CODE, offering a VersionDialog whose callback opens the download link.
 * Logout shows a LoadingDialog, calls UserApi.logout, and on success clears the account and
 * finishes.
 */
package com.ralvalor.android.app.ridejoy.activity.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvalor.android.app.ridejoy.BuildConfig;
import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.model.calendar.VersionInfo;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.FileSizeUtil;
import com.ralvalor.android.app.ridejoy.util.NetworkMonitor;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;
import com.ralvalor.android.app.ridejoy.util.net.user.UserApi;
import com.ralvalor.android.app.ridejoy.view.dialog.LoadingDialog;
import com.ralvalor.android.app.ridejoy.view.dialog.VersionDialog;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class RjSettingActivity extends AppCompatActivity {

    public final void aboutApp (View v) {
        Intrinsics.checkParameterIsNotNull (v, "v");
        Intent intent = new Intent (this, RjAboutUsActivity.class);
        this.startActivity (intent);
    }

    public final void accountSafe (View v) {
        Intrinsics.checkParameterIsNotNull (v, "v");
        Intent intent = new Intent (this, RjAccountSafeActivity.class);
        this.startActivity (intent);
    }

    public final void back (View v) {
        Intrinsics.checkParameterIsNotNull (v, "v");
        this.finish ();
    }

    /**
     * Only the positive button triggers clearing; the negative button has a null listener, so it
     * only dismisses the dialog.
     */
    public final void clearCache (View view) {
        Intrinsics.checkParameterIsNotNull (view, "view");
        new android.app.AlertDialog.Builder(this)
                .setTitle ("\u786e\u5b9a\u8981\u6e05\u9664\u7f13\u5b58\u6570\u636e\u5417\uff1f")
                .setPositiveButton ("\u786e\u5b9a"
                        , new android.content.DialogInterface.OnClickListener () {
                            @Override
                            public final void onClick (DialogInterface dialog, int which) {
                                RjSettingActivity.startClearCache (RjSettingActivity.this);
                            }
                        })
                .setNegativeButton ("\u53d6\u6d88", null)
                .create ()
                .show ();
    }

    /**
     * This only asks for confirmation; the logout request starts in showLogoutDialog once the
     * positive button is pressed.
     */
    public final void logout (View v) {
        Intrinsics.checkParameterIsNotNull (v, "v");
        AlertDialog dialog = new android.app.AlertDialog.Builder (this)
                .setTitle ("\u9000\u51fa\u767b\u5f55")
                .setMessage ("\u786e\u8ba4\u9000\u51fa\u767b\u5f55\uff1f")
                .setPositiveButton ("\u9000\u51fa"
                        , new android.content.DialogInterface.OnClickListener () {
                            @Override
                            public final void onClick (DialogInterface dialog, int which) {
                                RjSettingActivity.confirmLogout (RjSettingActivity.this);
                            }
                        })
                .setNegativeButton ("\u53d6\u6d88", null).create ();
        dialog.show ();
    }

    @SuppressLint(value = {"SetTextI18n"})
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        this.setContentView (R.layout.activity_rj_setting);

        TextView titleLabel = (TextView) findViewById (R.id.rj_navigation_title_label);
        titleLabel.setText (R.string.setting);

        View view = findViewById (R.id.detail_5_label);
        Intrinsics.checkExpressionValueIsNotNull (view, "(findViewById<TextView>(R.id.detail_5_label))");
        ((TextView) view).setText ("v1.3.2");


        // The size is computed here before the screen is shown, and again after each clear.
        this.cacheSizeLabel = (TextView) findViewById (R.id.detail_4_label);
        TextView textView = this.cacheSizeLabel;
        if (textView == null) {
            Intrinsics.throwNpe();
        }

        textView.setText(this.calculateCacheSize ());

        // The switch is optional: if the layout has no switch_2 nothing is registered; otherwise
        // it starts from NetworkMonitor's push setting and reports changes to the shared
        // PushSwitchListener.
        Switch pushSwitch = (Switch) findViewById (R.id.switch_2);
        this.notificationSwitch = pushSwitch;
        if (pushSwitch != null) {
            pushSwitch.setChecked (
                    NetworkMonitor.INSTANCE
                            .isPushEnabled ());
            pushSwitch
                    .setOnCheckedChangeListener (
                            PushSwitchListener.INSTANCE);
        }
    }

    public final void rateApp (View v) {
        Intrinsics.checkParameterIsNotNull (v, "v");
    }

    public final void recommendFriends (View view) {
        Intrinsics.checkParameterIsNotNull (view, "view");
    }

    public final void updateVersion (View v) {
        Intrinsics.checkParameterIsNotNull (v, "v");
        // Errors from the version request go to IgnoreErrorHandler, so a failed check shows the
        // user nothing.
        RideJoyApi.INSTANCE.getVersionInfo (new UpdateHandler ()
                , IgnoreErrorHandler.INSTANCE);
    }

    /**
     * Static bridge that the logout dialog's positive button calls to reach the private
     * showLogoutDialog.
     */
    public static final void confirmLogout (RjSettingActivity activity) {
        activity.showLogoutDialog ();
    }

    /**
     * Static bridge used by UpdateHandler when the server reports a newer version.
     */
    public static final void promptUpdate (RjSettingActivity activity, VersionInfo versionInfo) {
        activity.showUpdateDialog (versionInfo);
    }

    private final void showUpdateDialog (final VersionInfo versionInfo) {
        // A null description becomes an empty string, so the dialog always gets non-null text.
        String versionDesc = versionInfo.getVersionDesc ();
        VersionDialog dialog = new VersionDialog (this
                , versionDesc == null ? "" : versionDesc
                , new OpenLinkHandler (versionInfo));
        dialog.show ();
    }

    /**
     * Static bridge from the clear-cache confirmation to the private clearCacheData.
     */
    public static final void startClearCache (RjSettingActivity activity) {
        activity.clearCacheData ();
    }

    /**
     * Static bridge that ClearCacheCallback uses once the background clear has finished.
     */
    public static final void notifyClearResult (RjSettingActivity activity) {
        activity.showClearResult ();
    }

    /**
     * Measures Glide's photo cache folder through FileSizeUtil and formats the result; if Glide
     * gives no folder, or the size comes back null, the fixed text 0Byte is returned instead.
     */
    private final String calculateCacheSize () {
        File file = Glide.getPhotoCacheDir (this);
        Long size;
        if (file != null) {
            size = FileSizeUtil.instance.getFolderSize(file);
        } else {
            size = null;
        }

        return size != null ? FileSizeUtil.instance.formatFileSize(size.longValue()) : "0Byte";
    }

    private final void showLogoutDialog () {
        // The LoadingDialog is given NoOpAction, so whatever that slot triggers does nothing.
        LoadingDialog loadingDialog = new LoadingDialog (this
                , NoOpAction.INSTANCE);
        loadingDialog.show ();
        // Both callbacks hold the same dialog and hide it, whether logout succeeds or fails.
        UserApi.INSTANCE.logout (new LogoutAction (loadingDialog)
                , new LogoutErrorHandler (loadingDialog));
    }

    private final void clearCacheData () {
        final RjSettingActivity activity = this;
        // Glide requires clearDiskCache to run off the main thread, so it runs on a new plain
        // thread, and the UI update is posted back through MainThread because views may only be
        // touched there.
        new Thread(new Runnable() {
            @Override
            public final void run () {
                // Only the disk cache is cleared; the captured activity serves as Glide's context.
                Glide.get (activity).clearDiskCache ();
                MainThread.postOnMainThread (new ClearCacheCallback ());
            }
        })
                .start ();
    }

    private final void showClearResult () {
        // The label is recomputed after clearing, so it shows whatever is left in the cache folder
        // rather than assuming zero.
        CommonUtil.showToast (this, "\u6e05\u9664\u6210\u529f");
        TextView textView = this.cacheSizeLabel;
        if (textView == null) {
            Intrinsics.throwNpe ();
        }

        textView.setText (this.calculateCacheSize ());
    }

    /**
     * Shows the formatted cache size; set in onCreate and refreshed by showClearResult.
     */
    private TextView cacheSizeLabel;
    private Switch notificationSwitch;


    final class LogoutAction extends Lambda
            implements Function0 {
        private final LoadingDialog loadingDialog;

        @Override
        public Object invoke () {
            this.doLogout ();
            return Unit.INSTANCE;
        }

        /**
         * Order: hide the spinner, clear the local account state, then close the settings screen.
         */
        public final void doLogout () {
            this.loadingDialog.hide ();
            AccountManager.instance.logout ();
            RjSettingActivity.this.finish ();
        }

        LogoutAction (LoadingDialog loadingDialog) {
            super (0);
            this.loadingDialog = loadingDialog;
        }
    }

    final class LogoutErrorHandler extends Lambda
            implements Function1 {
        private final LoadingDialog loadingDialog;

        @Override
        public Object invoke (Object error) {
            this.handleError ((IOException) error);
            return Unit.INSTANCE;
        }

        /**
         * A failed logout keeps both the account and the screen; only the dialog is hidden, and
         * the message is shown when it is non-null.
         */
        public final void handleError (IOException it) {
            Intrinsics.checkParameterIsNotNull (it, "it");
            this.loadingDialog.hide ();
            String message = it.getMessage ();
            if (message != null) {
                CommonUtil.showToast (RjSettingActivity.this, message);
            }
        }

        LogoutErrorHandler (LoadingDialog loadingDialog) {
            super (1);
            this.loadingDialog = loadingDialog;
        }
    }

    final class ClearCacheCallback extends Lambda
            implements Function0 {
        @Override
        public Object invoke () {
            this.onCacheCleared ();
            return Unit.INSTANCE;
        }

        public final void onCacheCleared () {
            RjSettingActivity.notifyClearResult (RjSettingActivity.this);
        }

        ClearCacheCallback () {
            super (0);
        }
    }

    final class OpenLinkHandler extends Lambda
            implements Function1 {
        private final VersionInfo versionInfo;

        @Override
        public Object invoke (Object result) {
            // The cast to Boolean and the unboxing mean that a null result throws
            // NullPointerException.
            this.openLink ((Boolean) result);
            return Unit.INSTANCE;
        }

        public final void openLink (boolean confirmed) {
            // Starts as true so that a null URL counts as empty and skips the intent.
            boolean urlEmpty = true;
            if (confirmed) {
                CharSequence downloadUrl = this.versionInfo.getDownloadUrl();
                if (downloadUrl != null) {
                    urlEmpty = downloadUrl.length() == 0;
                }

                if (!urlEmpty && StringsKt.startsWith(this.versionInfo.getDownloadUrl(), "http", false)) {
                    // Opens the URL with ACTION_VIEW and lets the system choose a handler; https
                    // URLs also pass the http prefix test.
                    Intent intent = new Intent ("android.intent.action.VIEW");
                    intent.setData (Uri.parse (this.versionInfo.getDownloadUrl()));
                    RjSettingActivity.this.startActivity (intent);
                }

            }

        }

        OpenLinkHandler (VersionInfo versionInfo) {
            super (1);
            this.versionInfo = versionInfo;
        }
    }

    final class UpdateHandler extends Lambda
            implements Function1 {
        @Override
        public Object invoke (Object result) {
            this.handleUpdate ((VersionInfo) result);
            return Unit.INSTANCE;
        }

        public final void handleUpdate (VersionInfo it) {
            Intrinsics.checkParameterIsNotNull (it, "it");
            // Strict greater-than: a server code equal to the installed VERSION_CODE counts as up
            // to date, so 12 against 12 shows the toast instead of the prompt.
            if (it.getVersionCode () > BuildConfig.VERSION_CODE) {
                RjSettingActivity.promptUpdate (RjSettingActivity.this, it);
            } else {
                CommonUtil.showToast (RjSettingActivity.this, "\u5f53\u524d\u662f\u6700\u65b0\u7248\u672c");
            }
        }

        UpdateHandler () {
            super (1);
        }
    }
}
