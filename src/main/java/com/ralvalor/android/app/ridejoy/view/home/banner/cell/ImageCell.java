/*
 * Builds a list row for an image article. The constructor inflates the image layout and finds its
 * views, and bind sets the title, VIP flag and picture. setCenterIcon can overlay an icon in the
 * middle of the row. The icon and the VIP flag follow one rule: the flag is hidden whenever the
 * icon shows.
 */
package com.ralvalor.android.app.ridejoy.view.home.banner.cell;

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
import com.ralvalor.android.app.ridejoy.util.NetworkMonitor;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * 图片 cell
 */
public final class ImageCell extends BaseCell {
    private View rootView;
    private final TextView titleView;
    private final ImageView thumbView;
    private final ImageView centerIconView;
    private final ImageView vipFlagView;

    public ImageCell(Context context) {
        super(context);
        // rootView is assigned before the lookups because getView returns it. The null parent
        // leaves no layout params, which is why RecyclerView params are set below.
        rootView = LayoutInflater.from(context).inflate(R.layout.cell_home_info_module_image_list, null);

        titleView = (TextView) getView().findViewById(R.id.cell_title);
        thumbView = (ImageView) getView().findViewById(R.id.cell_image);
        centerIconView = (ImageView) (getView().findViewById(R.id.center_icon));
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

    /**
     * Nothing in this class hides the icon again, so after this call the VIP flag stays hidden
     * across later binds.
     */
    public final void setCenterIcon(int iconRes) {
        centerIconView.setImageResource(iconRes);
        centerIconView.setVisibility(View.VISIBLE);
        vipFlagView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bind(Article data) {
        super.bind(data);
        titleView.setText(data.getTitle());
        if(data.isVip()) {
            vipFlagView.setVisibility(View.VISIBLE);
        } else {
            vipFlagView.setVisibility(View.INVISIBLE);
        }
        // This runs after the VIP branch so a visible center icon overrides it: a VIP article with
        // the icon shown still ends with the flag hidden.
        if (centerIconView.getVisibility() == View.VISIBLE) {
            vipFlagView.setVisibility(View.INVISIBLE);
        }
        // The first image is loaded only when the network is reachable and the list is non-null.
        // An empty list would make first throw.
        if (NetworkMonitor.INSTANCE.isReachable(getContext()) && data.getImages()!=null) {
            List<ResourceImage> images = data.getImages();
            Glide.with(getContext())
                    .load(CollectionsKt.first(images).getUrl())
                    .into(thumbView);

        }
        else {
            // The picture is cleared so a rebound cell does not keep the previous article's image.
            thumbView.setImageDrawable(null);
        }

    }
}
