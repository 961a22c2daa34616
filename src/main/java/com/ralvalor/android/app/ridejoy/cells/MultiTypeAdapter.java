/*
 * Feeds a list of Article objects to a RecyclerView through UltimateViewAdapter. The viewType
 * passed to the constructor picks a single cell kind for the whole adapter. onCreateViewHolder
 * builds that cell and wraps it in a matching holder. onBindViewHolder maps the adapter position
 * back to an index in items and hands the Article to the holder. Every cell gets this adapter as
 * its click listener, and onCellClick forwards the taps to the CellClickListener supplied by the
 * caller. Articles enter only through setItems, which can replace or extend the list.
 */
package com.ralvalor.android.app.ridejoy.cells;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.view.home.cell.BannerCell;
import com.ralvalor.android.app.ridejoy.view.home.banner.cell.ArticleCell;
import com.ralvalor.android.app.ridejoy.view.home.banner.cell.BaseCell;
import com.ralvalor.android.app.ridejoy.view.home.banner.cell.ImageCell;
import com.ralvalor.android.app.ridejoy.view.home.banner.cell.ThumbsCell;
import com.ralvalor.android.app.ridejoy.view.home.banner.cell.VideoCell;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MultiTypeAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> implements BaseCell.OnCellClickListener {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position must fall inside the item range once the header shift is applied. With
        // three items and a header, positions 1 to 3 pass and become indexes 0 to 2 below. Without
        // a header, positions 0 to 2 pass unchanged. Position 0 is rejected while a header is set,
        // because that row is the header.
        if (position < getItemCount() && position <= (customHeaderView != null ? this.items.size() : this.items.size() - 1) && (customHeaderView == null || position > 0)) {
            // Item positions are shifted by one when a custom header is shown.
            if (customHeaderView != null) {
                --position;
            }
            // The branch taken depends only on the holder's class, and onCreateViewHolder chose
            // that class from viewType.
            if (holder instanceof ListHolder) {
                ((ListHolder) holder).bind(this.pinned);
            } else if (holder instanceof ArticleHolder) {
                Article article = (this.items.get(position));
                ((ArticleHolder) holder).bind(article);
            } else if (holder instanceof ImageHolder) {
                Article article = (this.items.get(position));
                // Types 5 and 6 share ImageCell and ImageHolder, so the centre icon is what
                // tells them apart. Type 2 keeps the cell's own icon.
                if (this.viewType == 6) {
                    ((ImageHolder) holder).setIcon(R.drawable.vip_report_cell_icon);
                } else if (this.viewType == 5) {
                    ((ImageHolder) holder).setIcon(R.drawable.vip_depth_cell_icon);
                }

                ((ImageHolder) holder).bind(article);
            } else if (holder instanceof VideoHolder) {
                Article article = (this.items.get(position));
                ((VideoHolder) holder).bind(article);
            } else if (holder instanceof ThumbsHolder) {
                Article article = (this.items.get(position));
                ((ThumbsHolder) holder).bind(article);
            }
        }
    }

    private final Context context;
    /**
     * Set once at construction. It chooses the cell kind in onCreateViewHolder and, for 5 and 6,
     * the icon set in onBindViewHolder.
     */
    private final int viewType;
    /**
     * May be null, in which case onCellClick drops the taps.
     */
    private final CellClickListener listener;
    /**
     * The constructor creates both lists empty and the adapter owns them. Only ListHolder reads
     * pinned, and every other holder reads items.
     */
    private final List<Article> pinned;
    private final List<Article> items;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        RecyclerView.ViewHolder holder;
        // The mapping is 1 to video, 2, 5 and 6 to image, 3 to thumbs, and any other value to the
        // article cell. The default label sits before cases 5 and 6, but Java matches labels by
        // value, so 5 and 6 still reach the image branch.
        switch (this.viewType) {
            case 1:
                VideoCell videoCell = new VideoCell(this.context);
                // Registering the adapter as listener routes this cell's taps through onCellClick
                // to the caller.
                videoCell.setListener(this);
                holder = new VideoHolder(videoCell);
                break;
            case 2:
                ImageCell imageCell = new ImageCell(this.context);
                imageCell.setListener(this);
                holder = new ImageHolder(imageCell);
                break;
            case 3:
                ThumbsCell thumbsCell = new ThumbsCell(this.context);
                thumbsCell.setListener(this);
                holder = new ThumbsHolder(thumbsCell);
                break;
            default:
                ArticleCell articleCell = new ArticleCell(this.context);
                articleCell.setListener(this);
                holder = new ArticleHolder(articleCell);
                break;
            case 5:
            case 6:
                ImageCell iconCell = new ImageCell(this.context);
                iconCell.setListener(this);
                holder = new ImageHolder(iconCell);
        }

        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public long generateHeaderId(int position) {
        return -1L;
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return new UltimateRecyclerviewViewHolder<>(view);
    }

    /**
     * With clear false, the new articles are appended after the existing ones. addAll copies the
     * references into the adapter's own list, so later changes to the caller's list do not show
     * up. No notify method is called here, so the caller must notify the RecyclerView afterwards.
     */
    public final void setItems(List<Article> data, boolean clear) {
        if (clear) {
            this.items.clear();
        }

        this.items.addAll(data);
    }

    @Override
    public int getAdapterItemCount() {
        // Counts only items; the pinned list and any header are not included.
        return this.items.size();
    }

    public MultiTypeAdapter(Context context, int viewType, CellClickListener listener) {
        super();
        this.context = context;
        this.viewType = viewType;
        this.listener = listener;
        this.pinned = new ArrayList<>();
        this.items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return new UltimateRecyclerviewViewHolder<>(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The header reuses ThumbsCell with this adapter as its listener, so its taps also pass
        // through onCellClick.
        ThumbsCell thumbsCell = new ThumbsCell(this.context);
        thumbsCell.setListener(this);
        return new ThumbsHolder(thumbsCell);
    }

    @Override
    public void onCellClick(BaseCell cell, Article data) {
        if (this.listener != null) {
            this.listener.onCellClick(cell, data);
        }

    }

    /**
     * Implemented by the caller and passed to the constructor. It receives the tapped cell
     * together with the Article shown in it.
     */
    public interface CellClickListener {
        void onCellClick(BaseCell cell, Article data);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final class ListHolder extends RecyclerView.ViewHolder {
        private BannerCell cell;

        public final void bind(List<Article> data) {
            cell.setData(data);
        }

        protected ListHolder() {
            super(null);
        }
    }

    private final class ArticleHolder extends RecyclerView.ViewHolder {
        private final ArticleCell cell;

        public final void bind(Article data) {
            cell.bind(data);
        }

        public ArticleHolder(ArticleCell cell) {
            super(cell.getView());
            this.cell = cell;
        }
    }

    private final class ImageHolder extends RecyclerView.ViewHolder {
        private final ImageCell cell;

        public final void bind(Article data) {
            cell.bind(data);
        }

        /**
         * Changes only the centre icon, leaving the rest of the cell untouched.
         */
        public final void setIcon(int icon) {
            this.cell.setCenterIcon(icon);
        }

        public ImageHolder(ImageCell cell) {
            super(cell.getView());
            this.cell = cell;
        }
    }

    private final class ThumbsHolder extends RecyclerView.ViewHolder {
        private final ThumbsCell cell;

        public final void bind(Article data) {
            cell.bind(data);
        }

        public ThumbsHolder(ThumbsCell cell) {
            super(cell.getView());
            this.cell = cell;
        }
    }

    private final class VideoHolder extends RecyclerView.ViewHolder {
        private final VideoCell cell;

        public final void bind(Article data) {
            cell.bind(data);
        }

        public VideoHolder(VideoCell cell) {
            super(cell.getView());
            this.cell = cell;
        }
    }
}
