/*
 * Builds one list row for an ordinary article and fills it from an Article. The constructor
 * inflates the layout and looks up its views. bind, called for each article, sets the text labels,
 * relative time, capped like and comment counts, VIP flag and thumbnail. Clicks on the row go to
 * BaseCell.onClick, which forwards the bound article to the listener.
 */
package com.ralvalor.android.app.ridejoy.view.home.banner.cell;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.article.ResourceImage;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.NetworkMonitor;

import java.util.List;

/**
 * 普通文章cell
 */
public final class ArticleCell extends BaseCell {
    private View rootView;
    private final TextView titleView;
    private final TextView summaryView;
    private final ImageView thumbView;
    private final TextView datetimeView;
    private final TextView likeCountView;
    private final TextView commentCountView;
    private final ImageView vipFlagView;

    public ArticleCell(Context context) {
        super(context);
        // rootView is assigned first because getView returns it and every lookup below uses
        // getView. Inflating with a null parent gives the root no layout params from a container,
        // so they are set explicitly further down.
        rootView = LayoutInflater.from(context).inflate(R.layout.cell_home_info_module_article_list, null);

        titleView = (TextView) getView().findViewById(R.id.cell_title);
        summaryView = (TextView) getView().findViewById(R.id.cell_summary);
        thumbView = (ImageView) getView().findViewById(R.id.cell_thumb);
        datetimeView = (TextView) getView().findViewById(R.id.cell_datetime);
        likeCountView = (TextView) getView().findViewById(R.id.like_count_label);
        commentCountView = (TextView) getView().findViewById(R.id.comment_count_label);

        vipFlagView = (ImageView) getView().findViewById(R.id.cell_vip_flag);

        // The row takes the full width and a height that wraps its content, as it sits in a
        // RecyclerView.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        getView().setLayoutParams(params);
        getView().setOnClickListener(this);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bind(Article data) {
        super.bind(data);
        summaryView.setText(data.getTitle());
        datetimeView.setText(CommonUtil.formatTimeAgo(data.getTimestamp()));
        // Counts above 999 are shown as "999+": 999 prints as is, while 1000 becomes "999+". The
        // comment count below follows the same rule.
        if(data.getPraiseNum() > 999) {
            likeCountView.setText("999+");
        } else {
            likeCountView.setText(""+data.getPraiseNum());
        }

        if(data.getCommentNum() > 999) {
            commentCountView.setText("999+");
        } else {
            commentCountView.setText(""+data.getCommentNum());
        }

        if(data.isVip()) {
            vipFlagView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the flag's space in the layout, so the row does not shift between
            // VIP and non-VIP articles.
            vipFlagView.setVisibility(View.INVISIBLE);
        }

        // The thumbnail loads only when the network is reachable and the article has an image
        // list. The first image is used, so a non-null list must not be empty, since first throws
        // on an empty one.
        if (NetworkMonitor.INSTANCE.isReachable(getContext()) && data.getImages()!=null) {
            List<ResourceImage> images = data.getImages();
            Glide.with(getContext())
                    .load(CollectionsKt.first(images).getUrl())
                    .into(thumbView);

        }
        else {
            // Clearing the image stops a cell that is bound again from keeping the previous
            // article's picture.
            thumbView.setImageDrawable(null);
        }
    }
}
