/*
 * Shows a list of Reply objects, each as a RealTimeCell with a time, a summary and a share button,
 * grouped under date headers built from DateCell. The constructor takes two callbacks: dataShare
 * runs when a row's share button is tapped, and linkClick runs when its trailing link text is
 * tapped. onCreateViewHolder wires both callbacks into every new cell. Each cell keeps the Reply
 * it was last bound to, and its click handlers read it at tap time, so a recycled row acts on the
 * item it currently shows. generateHeaderId groups rows by their date value, setItems replaces the
 * list and addItems extends it.
 */
package com.ralvalor.android.app.ridejoy.cells;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.feedback.Reply;

import java.util.ArrayList;
import java.util.List;

public final class RealTimeAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> {

    private final Context context;

    /**
     * The adapter creates this list empty and owns it. Only setItems and addItems fill it, copying
     * elements in.
     */
    private final List<Reply> items;

    /**
     * Must be non-null, because the lambdas in onCreateViewHolder invoke it without a check.
     */
    private final Function1<Reply, Unit> dataShare;

    private final Function1<Reply, Unit> linkClick;

    /**
     * Builds and holds one row's views. onCreateViewHolder creates one for each holder.
     */
    public final class RealTimeCell {
        private final View view;

        private final TextView timeText;

        private final TextView summaryText;

        private final ImageButton shareButton;

        /**
         * Set after construction through setLinkListener. Until then, taps on the link text do
         * nothing.
         */
        private Function1<? super Reply, Unit> linkListener;

        /**
         * The Reply last passed to bind, or null. Both click handlers read it when tapped instead
         * of capturing it.
         */
        private Reply data;

        public final View getView() {
            return view;
        }

        public final Function1<Reply, Unit> getLinkListener() {
            return (Function1<Reply, Unit>)linkListener;
        }

        public final void setLinkListener(Function1<? super Reply, Unit> listener) {
            linkListener = listener;
        }

        public final Reply getData() {
            return data;
        }

        public RealTimeCell(Context context, Function1<? super Reply, Unit> shareClick) {
            super();
            // Inflated without a parent, so layout parameters are set by hand below: full width
            // and content height.
            view = LayoutInflater.from(context).inflate(R.layout.cell_home_real_time, null);
            timeText = (TextView)this.view.findViewById(R.id.cell_datetime);
            summaryText = (TextView)this.view.findViewById(R.id.cell_summary);
            shareButton = (ImageButton)this.view.findViewById(R.id.cell_share_btn);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // The handler reads getData() at tap time. It shares whichever Reply is bound at that
            // moment, and does nothing before the first bind or after a null bind.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    Reply current = getData();
                    if (current != null) {
                        shareClick.invoke(current);
                    }
                }
            });
        }

        public final void bind(Reply data) {
            this.data = data;
            // A null Reply still clears data, which disables both click paths, but the texts keep
            // whatever the previous bind set.
            if (data != null) {
                CharSequence url = data.getUrl();
                if (url == null || url.length() == 0) {
                    summaryText.setText(data.getContent());
                } else {
                    // Summary followed by a clickable link to the original source.
                    SpannableString summary = new SpannableString(data.getContent() + " 查看原文");
                    // A tap on the suffix goes to the listener from setLinkListener, not to the
                    // share-button callback, and does nothing until that listener is set.
                    ClickableSpan clickSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            if (getData() != null && getLinkListener() != null) {
                                getLinkListener().invoke(getData());
                            }
                        }

                        // Keeps the link colour from the default drawing but removes the
                        // underline.
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    };
                    // The appended suffix is a space plus four characters, so the span starts just
                    // after the space and runs to the end of the string. For content of length 10,
                    // the text has length 15 and the span covers indexes 11 to 15.
                    int startSpan = data.getContent().length() + 1;
                    // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge does
                    // not join the span.
                    summary.setSpan(clickSpan, startSpan, data.getContent().length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    summaryText.setText(summary);
                    // Without LinkMovementMethod, the TextView would not pass taps to the
                    // ClickableSpan.
                    summaryText.setMovementMethod(LinkMovementMethod.getInstance());
                    // Colour 0 is fully transparent, so nothing is drawn behind the link while it
                    // is pressed.
                    summaryText.setHighlightColor(0);
                }
                timeText.setText(data.getTime());
            }
        }
    }

    /**
     * Wraps a RealTimeCell. onCreateViewHolder creates it and onBindViewHolder binds it.
     */
    public final class RealTimeHolder extends UltimateRecyclerviewViewHolder<Object> {
        private final RealTimeCell cell;

        public final void bind(Reply data) {
            cell.bind(data);
        }

        public RealTimeHolder(RealTimeCell cell) {
            super(cell.getView());
            this.cell = cell;
        }
    }

    /**
     * Header holder created by onCreateHeaderViewHolder; onBindHeaderViewHolder fills it with a
     * date string.
     */
    public final class DateHolder extends UltimateRecyclerviewViewHolder<Object> {
        private final DateCell cell;

        public final void bindDate(String date) {
            cell.setDate(date);
        }

        public DateHolder(DateCell cell) {
            super(cell.getView());
            this.cell = cell;
        }
    }

    public final class DateCell {
        private final View view;

        private final TextView dateText;

        private String date;

        public final View getView() {
            return view;
        }

        public final void setDate(String date) {
            this.date = date;
            dateText.setText(date);
        }

        public DateCell(Context context) {
            super();
            view = LayoutInflater.from(context).inflate(R.layout.cell_home_real_time_date, null);
            dateText = (TextView)this.view.findViewById(R.id.cell_datetime);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Each new cell gets fresh lambdas that forward to the adapter's two callbacks. They
        // return Unit.INSTANCE because Function1 must return a value.
        RealTimeCell cell = new RealTimeCell(context, it -> {
            dataShare.invoke(it);
            return Unit.INSTANCE;
        });
        cell.setLinkListener(it -> {
            linkClick.invoke(it);
            return Unit.INSTANCE;
        });
        return new RealTimeHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only RealTimeHolder rows inside the item range are bound, and position 0 is skipped
        // while a custom header view is set, which shifts the items down by one.
        if (position < getItemCount() && position <= (customHeaderView != null ? items.size() : items.size() - 1)
                && (customHeaderView == null || position > 0) && holder instanceof RealTimeHolder) {
            ((RealTimeHolder)holder).bind(this.items.get(customHeaderView != null ? position - 1 : position));
        }
    }

    @Override
    public long generateHeaderId(int position) {
        // The header id is the Reply's date value, so items with equal date values get equal ids.
        // For example, values 5, 5 and 7 give ids 5, 5 and 7, and a value of 0 gives -1.
        int dateValue = this.items.get(position).getDateValue();
        return dateValue == 0 ? -1 : dateValue;
    }

    /**
     * Replaces the whole list, while addItems appends to it. Neither method calls notify, so the
     * caller must notify the RecyclerView afterwards.
     */
    public final void setItems(List<Reply> data) {
        this.items.clear();
        this.items.addAll(data);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header shows the date text of the item at this position.
        if (holder instanceof DateHolder) {
            ((DateHolder)holder).bindDate(this.items.get(position).getDate());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        DateCell dateCell = new DateCell(context);
        return new DateHolder(dateCell);
    }

    public final void addItems(List<Reply> data) {
        this.items.addAll(data);
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View itemView) {
        return new UltimateRecyclerviewViewHolder<>(itemView);
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View itemView) {
        return new UltimateRecyclerviewViewHolder<>(itemView);
    }

    @Override
    public int getAdapterItemCount() {
        return this.items.size();
    }

    public RealTimeAdapter(Context context, Function1<? super Reply, Unit> dataShare, Function1<? super Reply, Unit> linkClick) {
        super();
        this.context = context;
        // The wildcard types are narrowed by unchecked casts. A function that accepts any
        // supertype of Reply also accepts Reply.
        this.dataShare = (Function1<Reply, Unit>)dataShare;
        this.linkClick = (Function1<Reply, Unit>)linkClick;
        this.items = new ArrayList<>();
    }
}
