/*
 * Hosts a WebView that is built in code with the application context, placed first in
 * web_view_container, and loads the page named by the "url" extra. Page progress drives the
 * navigation bar's RjNavigationIndicator, and both the back handler and the hardware back key step
 * back through page history, revealing the close button, before they finish the activity. The
 * WebView is paused, resumed and destroyed along with the activity, and subclasses reach the title
 * label, WebView and indicator through the protected getters.
 */
package com.ralvalor.android.app.ridejoy.activity.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.util.LogUtil;
import com.ralvalor.android.app.ridejoy.view.base.RjNavigationIndicator;

import kotlin.jvm.internal.Intrinsics;

public class RjWebViewActivity extends AppCompatActivity {
    private WebView webView;
    private TextView titleView;
    private RjNavigationIndicator progressIndicator;

    /**
     * Goes back one page while history exists and reveals the close button, which leaves at once
     * through close(); with no history it finishes.
     */
    public final void back(View view) {
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwNpe();
        }
        if (webView.canGoBack()) {
            webView.goBack();
            ((Button)findViewById(com.ralvalor.android.app.ridejoy.R.id.rj_navigation_close_btn)).setVisibility(View.VISIBLE);
            return;
        }
        finish();
    }

    public final void close(View v) {
        finish();
    }

    /**
     * These getters return null until onCreate has run.
     */
    protected final TextView getTitleView() {
        return this.titleView;
    }

    protected final WebView getWebView() {
        return this.webView;
    }

    protected final RjNavigationIndicator getProgressIndicator() {
        return this.progressIndicator;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralvalor.android.app.ridejoy.R.layout.activity_rj_web_view);
        titleView = ((TextView) findViewById(com.ralvalor.android.app.ridejoy.R.id.rj_navigation_title_label));
        progressIndicator = ((RjNavigationIndicator) findViewById(com.ralvalor.android.app.ridejoy.R.id.navigation_progress));
        // Created with the application context and added at index 0, so it sits before the
        // container's other children, filling width and height.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout linearLayout = (LinearLayout) findViewById(com.ralvalor.android.app.ridejoy.R.id.web_view_container);
        linearLayout.addView(webView, 0);
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            // JavaScript and database storage are on, zoom and file access off, and mixed content
            // is never allowed, so a secure page loads no plain-http resources.
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(false);
            settings.setAllowFileAccess(false);
            settings.setUseWideViewPort(true);
            settings.setDatabaseEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.log("webView", "progress = " + newProgress);
                RjNavigationIndicator indicator = progressIndicator;
                if (indicator == null) {
                    Intrinsics.throwNpe();
                }
                // Progress from 0 to 100 becomes a fraction, so 45 becomes 0.45.
                indicator.setProgressAnimated(((float) newProgress) / 100.0f);
            }
        });
        // Consumes long presses so the WebView's own long-press handling does not run.
        webView.setOnLongClickListener(NoopLongClickListener.instance);
        String urlString = getIntent().getStringExtra("url");
        // Without a url extra the WebView stays blank.
        if (urlString != null) {
            WebView webView = this.webView;
            if (webView == null) {
                Intrinsics.throwNpe();
            }
            webView.loadUrl(urlString);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // removeAllViews runs before destroy; the field still refers to the destroyed WebView
            // afterwards.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys, and a back press with no page history, get the
        // default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwNpe();
        }
        if (!webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        webView = this.webView;
        if (webView == null) {
            Intrinsics.throwNpe();
        }
        webView.goBack();
        ((Button)findViewById(com.ralvalor.android.app.ridejoy.R.id.rj_navigation_close_btn)).setVisibility(View.VISIBLE);
        // Returning true keeps the key from also closing the activity.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Forwarding pause and resume lets the WebView pause and restart its own processing
            // with the activity.
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
