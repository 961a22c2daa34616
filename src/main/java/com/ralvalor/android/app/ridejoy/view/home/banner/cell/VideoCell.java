/*
 * Builds a list row for a video article. The constructor inflates the video layout and finds its
 * views. bind fills in the title, relative time, VIP flag and cover image, taking the cover from
 * the article's first picture. Clicks on the row reach BaseCell.onClick, which passes the bound
 * article to the listener.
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
 * 视频 cell
 */
public final class VideoCell extends BaseCell {
    private View rootView;
    private final TextView titleView;
    private final TextView datetimeView;
    private final TextView durationView;
    private final ImageView thumbView;
    private final ImageView playButtonView;
    private final ImageView vipFlagView;

    public VideoCell(Context context) {
        super(context);
        // rootView is assigned before the lookups since getView returns it. Inflating with a null
        // parent leaves no layout params, hence the RecyclerView params set below.
        rootView = LayoutInflater.from(context).inflate(R.layout.cell_home_info_module_video_list, null);
        titleView = (TextView) getView().findViewById(R.id.cell_title);
        datetimeView = (TextView) getView().findViewById(R.id.cell_datetime);
        durationView = (TextView) getView().findViewById(R.id.cell_duration);
        thumbView = (ImageView) getView().findViewById(R.id.cell_video);
        playButtonView = (ImageView) getView().findViewById(R.id.cell_play_btn);

        vipFlagView = (ImageView) getView().findViewById(R.id.cell_vip_flag);

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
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
        titleView.setText(data.getTitle());
        datetimeView.setText(CommonUtil.formatTimeAgo(data.getTimestamp()));
        // The duration label is emptied on every bind, so no duration from a previously bound
        // article remains.
        durationView.setText((CharSequence)null);

        if(data.isVip()) {
            vipFlagView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the flag's space, so the row layout stays the same
            // for VIP and non-VIP videos.
            vipFlagView.setVisibility(View.INVISIBLE);
        }

        // The cover loads only when the network is reachable and the image list is non-null. A
        // non-null list must also hold at least one image, as first throws on an empty list.
        if (NetworkMonitor.INSTANCE.isReachable(getContext()) && data.getImages()!=null) {
            List<ResourceImage> images = data.getImages();
            Glide.with(getContext())
                    .load(CollectionsKt.first(images).getUrl())
                    .into(thumbView);

        }
        else {
            // Cleared so a cell bound again offline, or to an article without images, shows no
            // stale cover.
            thumbView.setImageDrawable(null);
        }

    }
}
