package com.ralvalor.android.app.ridejoy.activity.base;

import a.d.a.b_2;
import a.d.b.d;
import a.d.b.e;
import a.g_2;
import a.h.f;
import a.h_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ac;
import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.r;
import android.support.v7.app.c;
import android.view.KeyEvent;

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

/**
 * Home screen with four tab pages. The first page is shown on creation, then the push prompt and
 * update check run.
 */
public final class RjHomeActivity extends c implements TabBar.TabSelectListener {
    private final String tag = "TAG_RjHomeActivity";
    private boolean notificationsEnabled;
    private TabBar tabBar;
    private m fragmentManager;
    private HomeInfoFragment firstFragment;
    private Home24hFragment secondFragment;
    private HomeVipFragment thirdFragment;
    private MineFragment fourthFragment;

    /**
     * A page goes into home_container only when l() is false. Otherwise the same cached instance
     * is passed to b(), and the outgoing page, if any, is passed to a() first.
     */
    private void switchFragment(h fragTo, h fragFrom) {
        r transaction;
        if (fragFrom != null) {
            if (!fragTo.l()) {
                transaction = this.fragmentManager.a().a(fragFrom).a(R.id.home_container, fragTo);
            } else {
                transaction = this.fragmentManager.a().a(fragFrom).b(fragTo);
            }
        } else if (!fragTo.l()) {
            transaction = this.fragmentManager.a().a(R.id.home_container, fragTo);
        } else {
            transaction = this.fragmentManager.a().b(fragTo);
        }

        // b() runs before the listeners, so onDataLoaded and onReload are called with the switch
        // already requested.
        transaction.b();
        if (fragTo instanceof HomePageListener) {
            ((HomePageListener)fragTo).onDataLoaded();
        }

        // A null fragFrom (first display or an unknown previous index) skips onReload.
        if (fragFrom instanceof HomePageListener) {
            ((HomePageListener)fragFrom).onReload();
        }
    }

    private void showUpdateDialog(VersionInfo versionInfo) {
        String versionDesc = versionInfo.getVersionDesc();
        new VersionDialog(this, versionDesc != null ? versionDesc : "", new RjHomeActivity.UpdateChoiceHandler(versionInfo)).show();
    }

    /**
     * Pages are created lazily and cached, so each tab always returns the same instance. Indices
     * outside 0..3 give null.
     */
    private h getFragment(int index) {
        h fragment;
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
     * Prompts only while ac reports false and "pushSet" is unset. Both buttons store "pushSet", so
     * after either answer the prompt is not shown again.
     */
    private void checkPushPermission() {
        if (!ac.a(this.getApplicationContext()).a()) {
            SharedPreferences preferences = AppPreferences.PrefsInstance.getPreferences();
            if (preferences == null) {
                d.a();
            }

            if (!preferences.getBoolean("pushSet", false)) {
                (new AlertDialog.Builder((Context)this)).setTitle((CharSequence)"打开推送？").setMessage((CharSequence)"打开推送，会获得更多消息").setPositiveButton((CharSequence)"去设置", (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // The package name is fixed here and must match this app's id, or the
                        // settings screen opens for another package.
                        intent.setData(Uri.fromParts("package", "com.ralvalor.android.app.ridejoy", (String)null));
                        RjHomeActivity.this.startActivity(intent);
                        SharedPreferences settingsPreferences = AppPreferences.PrefsInstance.getPreferences();
                        if (settingsPreferences == null) {
                            d.a();
                        }

                        // This is stored right after settings is launched, whatever the user then
                        // changes there.
                        settingsPreferences.edit().putBoolean("pushSet", true).apply();
                    }
                })).setNegativeButton((CharSequence)"取消", PushSettingsCancelListener.instance).create().show();
            }
        } else {
            this.notificationsEnabled = true;
        }

        // notificationsEnabled is set only in the else branch, so the update check runs only when
        // ac reports true.
        if (this.notificationsEnabled) {
            this.checkUpdate();
        }

    }

    private void checkUpdate() {
        RideJoyApi.INSTANCE.getVersionInfo(new RjHomeActivity.UpdateCheckHandler(this), IgnoreIoErrorHandler.instance);
    }

    public static final void openUpdateDialog(RjHomeActivity activity, VersionInfo versionInfo) {
        activity.showUpdateDialog(versionInfo);
    }

    @Override
    public boolean shouldSelectTab(int prevIndex, int currIndex) {
        return true;
    }

    @Override
    public void onTabSelected(int prevIndex, int currIndex) {
        h fragTo = this.getFragment(currIndex);
        // prevIndex may be outside 0..3, giving a null fragFrom that switchFragment treats as
        // first display.
        h fragFrom = this.getFragment(prevIndex);
        boolean found = fragTo != null;
        // fragTo must be non-null. The AssertionError is raised only while h_2.a is set.
        if (!h_2.a || found) {
            if (fragTo == null) {
                d.a();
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
        this.tabBar = new TabBar((Activity)this, R.id.tab_bar, (TabBar.TabSelectListener)this);
        // fragmentManager must be assigned before switchFragment below uses it.
        this.fragmentManager = this.f();
        TabBar bar = this.tabBar;
        if (bar == null) {
            d.a();
        }

        bar.setSelectedIndex(0);
        h first = this.getFragment(0);
        if (first == null) {
            d.a();
        }

        this.switchFragment(first, (h)null);
        this.checkPushPermission();
    }

    private long lastBackPressTime;

    // back must be pressed twice within 2 seconds to leave
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        d.b(event, "event");
        // 4 is the back key. A press at t=10000 arms the timer and shows a toast. A second press
        // at 11500 (1500 ≤ 2000) finishes; one at 12500 (2500 > 2000) re-arms instead.
        if (keyCode == 4) {
            if (this.lastBackPressTime == 0L || System.currentTimeMillis() - this.lastBackPressTime > (long)2000) {
                this.lastBackPressTime = System.currentTimeMillis();
                CommonUtil.showToast(this, "再按一次返回键退出");
                return true;
            }

            if (System.currentTimeMillis() - this.lastBackPressTime <= (long)2000) {
                // Resetting to 0 means the next launch's first press starts a new round.
                this.lastBackPressTime = 0L;
                this.finish();
                return true;
            }

            this.lastBackPressTime = 0L;
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private final class UpdateChoiceHandler extends e implements b_2 {
        private final VersionInfo versionInfo;

        UpdateChoiceHandler(VersionInfo versionInfo) {
            super(1);
            this.versionInfo = versionInfo;
        }

        /**
         * result is the Boolean chosen in VersionDialog.
         */
        @Override
        public Object a(Object result) {
            this.onResult(((Boolean)result).booleanValue());
            return g_2.a;
        }

        public final void onResult(boolean confirmed) {
            if (confirmed) {
                CharSequence downloadUrl = versionInfo.getDownloadUrl();
                // A null or empty URL, or one failing the "http" test, makes confirming do
                // nothing.
                if (downloadUrl != null && downloadUrl.length() != 0) {
                    String url = versionInfo.getDownloadUrl();
                    if (url == null) {
                        d.a();
                    }

                    if (f.a(url, "http", false, 2, (Object)null)) {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse(versionInfo.getDownloadUrl()));
                        RjHomeActivity.this.startActivity(i);
                        return;
                    }
                }
            } else {
                SharedPreferences preferences = AppPreferences.PrefsInstance.getPreferences();
                if (preferences == null) {
                    d.a();
                }

                // Declining records this code so the same version is not offered again. A newer
                // one still is.
                preferences.edit().putInt("ignoreVer", versionInfo.getVersionCode()).apply();
            }

        }
    }

    private final class UpdateCheckHandler extends e implements b_2 {

        final RjHomeActivity activity;

        UpdateCheckHandler(RjHomeActivity activity) {
            super(1);
            this.activity = activity;
        }

        @Override
        public Object a(Object result) {
            this.onUpdateInfo((VersionInfo)result);
            return g_2.a;
        }

        public final void onUpdateInfo(VersionInfo info) {
            d.b(info, "it");
            // Codes of 8 or below never prompt. Stored ignoreVer defaults to 0. With ignoreVer 10,
            // code 10 is skipped and code 11 shows the dialog.
            if (info.getVersionCode() > 8) {
                SharedPreferences preferences = AppPreferences.PrefsInstance.getPreferences();
                if (preferences == null) {
                    d.a();
                }

                // skip versions the user chose to ignore
                if (info.getVersionCode() > preferences.getInt("ignoreVer", 0)) {
                    RjHomeActivity.openUpdateDialog(this.activity, info);
                }
            }

        }
    }
}
