/*
 * Base for the banner list cells. It keeps the context, the article last passed to bind and an
 * optional click listener, and its onClick reports that article to the listener. Subclasses supply
 * the row view by overriding getView.
 */
package com.ralvalor.android.app.ridejoy.view.home.banner.cell;

import android.content.Context;
import android.view.View;

import com.ralvalor.android.app.ridejoy.article.Article;

public class BaseCell implements View.OnClickListener {
    public interface OnCellClickListener {
        void onCellClick(BaseCell cell, Article data);
    }

    private View view;
    private Article item;
    private Context context;
    private OnCellClickListener listener;

    public BaseCell(Context context) {
        this.context = context;
    }

    public View getView() {
        return view;
    }

    public void bind(Article data) {
        this.item = data;
    }

    public final void setListener(OnCellClickListener listener) {
        this.listener = listener;
    }

    protected final Context getContext() {
        return this.context;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored, and before any bind the article passed is null.
        if (this.listener!=null) {
            OnCellClickListener callback = this.listener;
            callback.onCellClick(this, item);
        }
    }
}
