/*
 * Hosts a four-tab home screen: TabBar reports tab changes through onTabSelected, which maps each
 * index 0 to 3 to a page that is built once and cached, then hides and shows or adds pages in
 * home_container. onCreate must build tabBar and fragmentManager before it shows page 0, and only
 * then checks notification permission. The update lookup runs only when notifications are enabled.
 * A newer version that has not been ignored opens a VersionDialog, whose answer either opens the
 * download link or stores the version as ignored. Back must be pressed twice within two seconds to
 * close the screen.
 */
package com.ralvalor.android.app.ridejoy.activity.base;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin._Assertions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.ralvalor.android.app.ridejoy.BuildConfig;
import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.fragment.home.Home24hFragment;
import com.ralvalor.android.app.ridejoy.fragment.home.HomeInfoFragment;
import com.ralvalor.android.app.ridejoy.fragment.home.HomePageListener;
import com.ralvalor.android.app.ridejoy.fragment.home.HomeVipFragment;
import com.ralvalor.android.app.ridejoy.fragment.home.MineFragment;
import com.ralvalor.android.app.ridejoy.model.calendar.VersionInfo;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.ralvalor.android.app.ridejoy.util.prefs.AppPreferences;
import com.ralvalor.android.app.ridejoy.view.dialog.VersionDialog;
import com.ralvalor.android.app.ridejoy.view.home.TabBar;

public final class RjHomeActivity extends AppCompatActivity implements TabBar.TabSelectListener {
    private final String tag = "TAG_RjHomeActivity";
    /**
     * Becomes true only when checkPushPermission finds notifications enabled. Nothing resets it,
     * and it decides whether the update check runs.
     */
    private boolean notificationsEnabled;
    private TabBar tabBar;
    /**
     * Assigned in onCreate and used by every switchFragment call, so no switch may happen before
     * that assignment.
     */
    private FragmentManager fragmentManager;
    /**
     * Tab pages: getFragment builds each one on first request and reuses it afterwards, so a page
     * keeps its state across tab switches.
     */
    private HomeInfoFragment firstFragment;
    private Home24hFragment secondFragment;
    private HomeVipFragment thirdFragment;
    private MineFragment fourthFragment;

    /**
     * A page goes into home_container only when isAdded() is false. Otherwise the same cached instance
     * is passed to show(), and the outgoing page, if any, is passed to hide() first.
     */
    private void switchFragment(Fragment fragTo, Fragment fragFrom) {
        FragmentTransaction transaction;
        if (fragFrom != null) {
            if (!fragTo.isAdded()) {
                // Hiding the outgoing page and adding or showing the incoming one go into a single
                // transaction, so both changes are committed together.
                transaction = this.fragmentManager.beginTransaction().hide(fragFrom).add(R.id.home_container, fragTo);
            } else {
                transaction = this.fragmentManager.beginTransaction().hide(fragFrom).show(fragTo);
            }
        } else if (!fragTo.isAdded()) {
            transaction = this.fragmentManager.beginTransaction().add(R.id.home_container, fragTo);
        } else {
            transaction = this.fragmentManager.beginTransaction().show(fragTo);
        }

        // commit() runs before the listeners, so onShown and onHidden are called with the switch
        // already requested.
        transaction.commit();
        if (fragTo instanceof HomePageListener) {
            ((HomePageListener)fragTo).onShown();
        }

        // A null fragFrom (first display or an unknown previous index) skips onHidden.
        if (fragFrom instanceof HomePageListener) {
            ((HomePageListener)fragFrom).onHidden();
        }
    }

    private void showUpdateDialog(VersionInfo versionInfo) {
        String versionDesc = versionInfo.getVersionDesc();
        // A null description is shown as an empty string. The dialog's boolean answer goes to an
        // UpdateChoiceHandler bound to this versionInfo.
        new VersionDialog(this, versionDesc != null ? versionDesc : "", new RjHomeActivity.UpdateChoiceHandler(versionInfo)).show();
    }

    /**
     * Maps tab indexes 0 to 3 to their cached pages and builds a page with fixed arguments the
     * first time it is asked for. Any other index, such as -1, returns null. Because looking up an
     * index can create its page, asking for the previous tab also builds that page if it does not
     * exist yet.
     */
    private Fragment getFragment(int index) {
        Fragment fragment;
        switch(index) {
           case 0:
               if (this.firstFragment == null) {
                   this.firstFragment = HomeInfoFragment.Companion.newInstance("111", "111");
               }

               fragment = this.firstFragment;
               break;
           case 1:
               if (this.secondFragment == null) {
                   this.secondFragment = Home24hFragment.Companion.newInstance("222", "222");
               }

               fragment = this.secondFragment;
               break;
           case 2:
               if (this.thirdFragment == null) {
                   this.thirdFragment = HomeVipFragment.Companion.newInstance("333", "333");
               }

               fragment = this.thirdFragment;
               break;
           case 3:
               if (this.fourthFragment == null) {
                   this.fourthFragment = MineFragment.Companion.newInstance("444", "444");
               }

               fragment = this.fourthFragment;
               break;
           default:
               return null;
        }

        return fragment;
    }

    /**
     * Prompts only while NotificationManagerCompat reports false and "pushSet" is unset. Both buttons store "pushSet", so
     * after either answer the prompt is not shown again.
     */
    private void checkPushPermission() {
        if (!NotificationManagerCompat.from(this.getApplicationContext()).areNotificationsEnabled()) {
            SharedPreferences preferences = AppPreferences.PrefsInstance.getPreferences();
            if (preferences == null) {
                Intrinsics.throwNpe();
            }

            if (!preferences.getBoolean("pushSet", false)) {
                (new AlertDialog.Builder(this)).setTitle("打开推送？").setMessage("打开推送，会获得更多消息").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", "com.ralvalor.android.app.ridejoy", null));
                        RjHomeActivity.this.startActivity(intent);
                        SharedPreferences settingsPreferences = AppPreferences.PrefsInstance.getPreferences();
                        if (settingsPreferences == null) {
                            Intrinsics.throwNpe();
                        }

                        settingsPreferences.edit().putBoolean("pushSet", true).apply();
                    }
                }).setNegativeButton("取消", PushSettingsCancelListener.instance).create().show();
            }
        } else {
            this.notificationsEnabled = true;
        }

        // notificationsEnabled is set only in the else branch, so the update check runs only when
        // NotificationManagerCompat reports true.
        if (this.notificationsEnabled) {
            this.checkUpdate();
        }

    }

    private void checkUpdate() {
        // UpdateCheckHandler receives the result, and IoErrors go to IgnoreIoErrorHandler, which
        // drops them, so a failed lookup shows the user nothing.
        RideJoyApi.INSTANCE.getVersionInfo(new RjHomeActivity.UpdateCheckHandler(this), IgnoreIoErrorHandler.instance);
    }

    /**
     * Lets UpdateCheckHandler open the dialog on the activity reference it holds.
     */
    public static final void openUpdateDialog(RjHomeActivity activity, VersionInfo versionInfo) {
        activity.showUpdateDialog(versionInfo);
    }

    @Override
    public boolean shouldSelectTab(int prevIndex, int currIndex) {
        return true;
    }

    @Override
    public void onTabSelected(int prevIndex, int currIndex) {
        Fragment fragTo = this.getFragment(currIndex);
        // If prevIndex is outside 0 to 3, fragFrom is null, and switchFragment then only adds or
        // shows the new page.
        Fragment fragFrom = this.getFragment(prevIndex);
        boolean found = fragTo != null;
        // fragTo must be non-null. The AssertionError is raised only while _Assertions.ENABLED is set.
        if (!_Assertions.ENABLED || found) {
            if (fragTo == null) {
                Intrinsics.throwNpe();
            }

            this.switchFragment(fragTo, fragFrom);
        } else {
            throw new AssertionError("Assertion failed");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rj_home);
        // The TabBar is bound to the tab_bar view and reports back to this activity as its
        // listener.
        this.tabBar = new TabBar(this, R.id.tab_bar, this);
        this.fragmentManager = this.getSupportFragmentManager();
        TabBar bar = this.tabBar;
        if (bar == null) {
            Intrinsics.throwNpe();
        }

        // The bar is marked on tab 0 before page 0 is shown directly, with null as the outgoing
        // page.
        bar.setSelectedIndex(0);
        Fragment first = this.getFragment(0);
        if (first == null) {
            Intrinsics.throwNpe();
        }

        this.switchFragment(first, null);
        // Runs after the first page is shown. The update check is started only from inside this
        // call.
        this.checkPushPermission();
    }

    /**
     * Time in milliseconds of the back press that armed the exit; 0 means it is not armed.
     */
    private long lastBackPressTime;

    // back must be pressed twice within 2 seconds to leave
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // A press at t=10000 arms the timer and shows a toast. A second press
        // at 11500 (1500 ≤ 2000) finishes; one at 12500 (2500 > 2000) re-arms instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.lastBackPressTime == 0L || System.currentTimeMillis() - this.lastBackPressTime > 2000) {
                this.lastBackPressTime = System.currentTimeMillis();
                CommonUtil.showToast(this, "再按一次返回键退出");
                return true;
            }

            // When the first branch is skipped, the elapsed time was at most 2000 at the first
            // clock read. This test therefore fails only if a later read has crossed the limit,
            // and in that case the code below disarms the timer without finishing.
            if (System.currentTimeMillis() - this.lastBackPressTime <= 2000) {
                this.lastBackPressTime = 0L;
                this.finish();
                return true;
            }

            this.lastBackPressTime = 0L;
            return true;
        }

        // Any other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the VersionDialog answer, which arrives as a Boolean, for one fixed versionInfo.
     */
    private final class UpdateChoiceHandler extends Lambda implements Function1 {
        private final VersionInfo versionInfo;

        UpdateChoiceHandler(VersionInfo versionInfo) {
            super(1);
            this.versionInfo = versionInfo;
        }

        @Override
        public Object invoke(Object result) {
            this.onResult(((Boolean)result).booleanValue());
            return Unit.INSTANCE;
        }

        public final void onResult(boolean confirmed) {
            // On confirm, the download link opens in a viewer only when it is non-empty and starts
            // with "http", compared case-sensitively because the flag is false. A link that starts
            // with "https" passes and one that starts with "ftp" does not. Otherwise confirming
            // does nothing.
            if (confirmed) {
                CharSequence downloadUrl = versionInfo.getDownloadUrl();
                if (downloadUrl != null && downloadUrl.length() != 0) {
                    String url = versionInfo.getDownloadUrl();
                    if (url == null) {
                        Intrinsics.throwNpe();
                    }

                    if (StringsKt.startsWith(url, "http", false)) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(versionInfo.getDownloadUrl()));
                        RjHomeActivity.this.startActivity(intent);
                        return;
                    }
                }
            } else {
                // On decline, this version code is stored under "ignoreVer". UpdateCheckHandler
                // then stays silent for that code and any lower one: ignoring 12 hides 12, but 13
                // still opens the dialog.
                SharedPreferences preferences = AppPreferences.PrefsInstance.getPreferences();
                if (preferences == null) {
                    Intrinsics.throwNpe();
                }

                preferences.edit().putInt("ignoreVer", versionInfo.getVersionCode()).apply();
            }

        }
    }

    /**
     * Receives the fetched VersionInfo and decides whether to open the update dialog on the held
     * activity.
     */
    private final class UpdateCheckHandler extends Lambda implements Function1 {

        final RjHomeActivity activity;

        UpdateCheckHandler(RjHomeActivity activity) {
            super(1);
            this.activity = activity;
        }

        @Override
        public Object invoke(Object result) {
            this.onUpdateInfo((VersionInfo)result);
            return Unit.INSTANCE;
        }

        public final void onUpdateInfo(VersionInfo info) {
            Intrinsics.checkParameterIsNotNull(info, "it");
            // Opens the dialog only when the fetched code is above both the installed
            // BuildConfig.VERSION_CODE and the stored ignored code, which defaults to 0. For
            // example, with 10 installed and ignoreVer at 12, a fetched 12 stays silent and a
            // fetched 13 opens the dialog.
            if (info.getVersionCode() > BuildConfig.VERSION_CODE) {
                SharedPreferences preferences = AppPreferences.PrefsInstance.getPreferences();
                if (preferences == null) {
                    Intrinsics.throwNpe();
                }

                // skip versions the user chose to ignore
                if (info.getVersionCode() > preferences.getInt("ignoreVer", 0)) {
                    RjHomeActivity.openUpdateDialog(this.activity, info);
                }
            }

        }
    }
}
