/*
 * Builds one row of a race schedule list from an inflated layout, fills it from a Ride, and
 * reports taps back through a callback. The constructor inflates the layout once, finds the child
 * views and wires the name label and live button to the callback. bind refills those views for a
 * list position and stores the ride, so later taps carry it. setSelected only recolors the top
 * strip, and getContainer hands the root view to the host list. Taps before the first bind do
 * nothing.
 */
package com.ralvalor.android.app.ridejoy.view.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.feedback.Ride;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RaceScheduleCell {
    public static final Companion Companion = new Companion(null);
    /**
     * Root of the inflated layout; it is inflated without a parent, so the constructor gives it
     * RecyclerView layout params itself.
     */
    private final View container;
    private final ImageView raceBgView;
    private final View topBackView;
    private final View bottomContainer;
    /**
     * Receives the bound ride and an action code: 0 for a tap on the name label, 1 for a tap on
     * the live button.
     */
    private final Function2<Ride, Integer, Unit> raceSelect;
    private final TextView winnerLabel;
    private final TextView gcLabel;
    private final TextView nameLabel;
    private final TextView locationLabel;
    private final ImageButton liveButton;
    private boolean selected;
    /**
     * Null until bind first runs; both click handlers read it at tap time.
     */
    private Ride race;

    public RaceScheduleCell(final Context context, final Function2<? super Ride, ? super Integer, Unit> raceSelect) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(raceSelect, "raceSelect");
        this.raceSelect = (Function2<Ride, Integer, Unit>) raceSelect;
        // Inflating with a null root drops the layout root's own params, which is why params are
        // set on the container further down.
        View view = LayoutInflater.from(context).inflate(R.layout.cell_homel_24h_schedule_race, null);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont\u2026_24h_schedule_race, null)");
        this.container = view;
        view = this.container.findViewById(R.id.cell_top_back_view);
        Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.cell_top_back_view)");
        this.topBackView = view;
        view = this.container.findViewById(R.id.race_bg_view);
        Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.race_bg_view)");
        this.raceBgView = (ImageView) view;
        view = this.container.findViewById(R.id.bottom_container);
        Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.bottom_container)");
        this.bottomContainer = view;
        view = this.container.findViewById(R.id.race_winner_label);
        Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.race_winner_label)");
        this.winnerLabel = (TextView) view;
        view = this.container.findViewById(R.id.gc_label);
        Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.gc_label)");
        this.gcLabel = (TextView) view;
        view = this.container.findViewById(R.id.race_name_label);
        Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.race_name_label)");
        this.nameLabel = (TextView) view;
        view = this.container.findViewById(R.id.race_location_label);
        Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.race_location_label)");
        this.locationLabel = (TextView) view;
        view = this.container.findViewById(R.id.live_btn);
        Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.live_btn)");
        this.liveButton = (ImageButton) view;
        // The row fills the width and its height
        // follows its content.
        this.container.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        this.nameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // The field is read when the tap happens rather than captured at construction, so
                // a reused row reports whichever ride was bound last.
                final Ride race = RaceScheduleCell.this.race;
                if (race != null) {
                    RaceScheduleCell.this.raceSelect.invoke(race, 0);
                }
            }
        });
        this.liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final Ride race = RaceScheduleCell.this.race;
                if (race != null) {
                    RaceScheduleCell.this.raceSelect.invoke(race, 1);
                }
            }
        });
    }

    public final View getContainer() {
        return this.container;
    }

    @SuppressLint(value = {"SetTextI18n"})
    public final void bind(final int position, final Ride race) {
        Intrinsics.checkParameterIsNotNull(race, "race");
        this.race = race;
        int background = 0;
        // Rotates three backgrounds by position, e.g. 4 gives 1 and type2. A negative position gives
        // a negative remainder and always falls to type3.
        switch (position % 3) {
            case 0: {
                background = R.drawable.race_bg_type1;
                break;
            }
            case 1: {
                background = R.drawable.race_bg_type2;
                break;
            }
            default: {
                background = R.drawable.race_bg_type3;
                break;
            }
        }
        this.raceBgView.setImageResource(background);
        this.nameLabel.setText(race.getTitle());
        final CharSequence stage = race.getLeg();
        // GONE removes the bottom area from the layout, so a ride whose leg is null or has zero
        // length gets a shorter row.
        final boolean hidden = stage == null || stage.length() == 0;
        if (hidden) {
            this.bottomContainer.setVisibility(View.GONE);
        }
        else {
            this.bottomContainer.setVisibility(View.VISIBLE);
        }
        // Both labels are written even when the bottom area is hidden. The label held in
        // winnerLabel shows the leg after a fixed prefix, and gcLabel shows getRackinger after its
        // own prefix.
        this.gcLabel.setText("GC\uff1a" + race.getRackinger());
        this.winnerLabel.setText("\u8d5b\u6bb5\uff1a" + race.getLeg());
        this.locationLabel.setText(race.getArea());
        final CharSequence live = race.getLiveUrl();
        int liveVisibility;
        // INVISIBLE keeps the button's space, so rows with and without a live URL line up the
        // same.
        if (live == null || live.length() == 0) {
            liveVisibility = View.INVISIBLE;
        }
        else {
            liveVisibility = View.VISIBLE;
        }
        this.liveButton.setVisibility(liveVisibility);
    }

    /**
     * Only the top strip's background changes: an opaque color when selected, and a fully
     * transparent one (alpha 00) otherwise, which lets whatever is behind the strip show through.
     */
    public final void setSelected(final boolean selected) {
        this.selected = selected;
        int color;
        if (selected) {
            color = Color.parseColor("#ff1A237E");
        }
        else {
            color = Color.parseColor("#00000000");
        }
        this.topBackView.setBackgroundColor(color);
    }

    /**
     * Has no members. The public constructor with the marker argument only delegates to the
     * private one, which the static Companion field uses.
     */
    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
