/*
 * Agreement screen built on RjWebViewActivity: after base setup it sets the page title, reads the
 * raw user_agreement resource line by line into a StringBuilder, and loads that text as HTML into
 * the inherited WebView. Any throwable, checked IOExceptions included, is rethrown unchanged
 * through sneakyThrow.
 */
package com.ralvalor.android.app.ridejoy.activity.account;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.base.RjWebViewActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RjUserAgreementActivity extends RjWebViewActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        try {
            super.onCreate (savedInstanceState);
            TextView textView = this.getTitleView();
            if (textView == null) {
                Intrinsics.throwNpe();
            }

            textView.setText (R.string.user_agreement);
            StringBuilder agreement = new StringBuilder();
            InputStream inputStream = this.getResources ().openRawResource (R.raw.user_agreement);

            // forEachLine drops line terminators and AppendToBuilder adds none, so the HTML
            // arrives as one line; words separated only by a newline are joined together.
            TextStreamsKt.forEachLine (new BufferedReader (new InputStreamReader(inputStream))
                    , new AppendToBuilder(agreement));
            inputStream.close ();

            WebView webView = this.getWebView();
            if (webView == null) {
                Intrinsics.throwNpe();
            }

            // A null base URL means relative references in the agreement resolve against
            // about:blank, and the content is decoded as UTF-8 HTML.
            webView.loadDataWithBaseURL (null
                    , agreement.toString ()
                    , "text/html"
                    , "utf-8"
                    , null);
        } catch (Throwable thrown) {
            throw sneakyThrow (thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T {
        throw (T) thrown;
    }
}
