/*
 * Shows a race schedule as a vertical list: the first row is a calendar cell and the remaining
 * rows are the races for the selected date, inside a pull-to-refresh layout with a hint label for
 * days without races. Picking a date stores it in selectedDate and calls loadRaces, and so does a
 * pull to refresh. loadRaces serves the day from the racesByDate cache, or asks RideJoyApi for the
 * year-month and merges the reply into the cache. The adapter keeps its own copy of the races, so
 * each change is a setRaces call followed by a notify call. Tapping a race row passes the race and
 * a type to openRaceUrl, which opens its page or live URL in a web view screen.
 */
package com.ralvalor.android.app.ridejoy.view.schedule.home;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.base.RjWebViewActivity;
import com.ralvalor.android.app.ridejoy.feedback.Ride;
import com.ralvalor.android.app.ridejoy.model.calendar.CalendarDate;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.ralvalor.android.app.ridejoy.view.base.PageHolder;
import com.ralvalor.android.app.ridejoy.view.calendar.CalendarCell;
import com.ralvalor.android.app.ridejoy.view.calendar.RaceScheduleCell;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 赛程主页
 */
public final class ScheduleHomePage implements PageHolder {

    private final Activity activity;

    private RaceAdapter adapter;

    private View rootView;

    private SwipeRefreshLayout refreshLayout;

    private TextView hintView;

    private RecyclerView recyclerView;

    private boolean hasLoaded;

    /**
     * Fetched races keyed by a date's toString. Entries are only ever added here, so a day fetched
     * once is shown from memory afterwards, even on pull to refresh.
     */
    private final HashMap<String, List<Ride>> racesByDate;

    /**
     * The day being shown. It is the cache key through toString and, through getYearMonth, the
     * request argument.
     */
    private CalendarDate selectedDate = new CalendarDate();

    public ScheduleHomePage(final Activity context) {
        super();
        activity = context;

        // The adapter keeps this first date object. Later picks replace selectedDate, not the
        // adapter's reference.
        final CalendarDate date = selectedDate;

        // Called by the calendar row. The date is stored before loadRaces runs because loadRaces
        // reads selectedDate for both the lookup and the request.
        kotlin.jvm.functions.Function1<CalendarDate, Unit> selectDate = new kotlin.jvm.functions.Function1() {
            @Override
            public Object invoke(Object p1) {
                selectDate((CalendarDate) p1);
                return Unit.INSTANCE;
            }

            private void selectDate(CalendarDate it) {
                selectedDate = it;

                loadRaces();
            }
        };

        // Called by a race row with an int type. openRaceUrl acts only on 0 (page URL) and 1 (live
        // URL).
        kotlin.jvm.functions.Function2<Ride, Integer, Unit> selectRace = new kotlin.jvm.functions.Function2() {
            @Override
            public Object invoke(Object p1, Object p2) {
                selectRace((Ride) p1, ((Number) p2).intValue());
                return Unit.INSTANCE;
            }

            private void selectRace(Ride race, int type) {
                openRaceUrl(race, type);
            }
        };

        adapter = new RaceAdapter(context, date, selectDate, selectRace);

        racesByDate = new HashMap<>();

        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_homel_24h_schedule, null);

        if (rootView != null) {
            View root = rootView;
            // The pull-to-refresh container has the id header.
            refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.header);
            hintView = (TextView) root.findViewById(R.id.race_hint);
            if (refreshLayout != null) {
                SwipeRefreshLayout view = refreshLayout;
                SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public final void onRefresh() {
                        ScheduleHomePage.this.onRefresh();
                    }
                };
                view.setOnRefreshListener(listener);
            }

            recyclerView = (RecyclerView) root.findViewById(R.id.list_view);
            if (recyclerView != null) {
                RecyclerView view = recyclerView;
                // Vertical and not reversed, so the calendar row at position 0 is at the top.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.VERTICAL, false);
                view.setLayoutManager(layoutManager);
                view.setAdapter(adapter);
            }
        }

        // With no races yet, the list holds only the calendar row, an item count of 1.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getPageView() {
        // Throws NullPointerException when inflation produced no view.
        View rootView = this.rootView;
        if (rootView == null) {
            Intrinsics.throwNpe();
        }
        return rootView;
    }

    @Override
    public void ensureLoaded() {
    }

    private void loadRaces() {
        // Cache hit: the stored list is shown at once, the spinner is stopped in case a pull
        // started this, and the hint is hidden.
        if (racesByDate.containsKey(selectedDate.toString())) {
            List<Ride> cachedRaces = racesByDate.get(selectedDate.toString());
            RaceAdapter raceAdapter = adapter;

            // A key that is present but mapped to null ends here in a NullPointerException.
            if (cachedRaces == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(cachedRaces, "cachedRaces!!");
            raceAdapter.setRaces(cachedRaces);
            adapter.notifyDataSetChanged();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (hintView != null) {
                hintView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Reply handler: stops the spinner, merges every entry of the reply into the cache,
            // then shows the selected day or empties the list.
            kotlin.jvm.functions.Function1<HashMap<String, List<Ride>>, Unit> onLoaded = new kotlin.jvm.functions.Function1() {
                @Override
                public Object invoke(Object p1) {
                    invoke((HashMap<String, List<Ride>>) p1);
                    return Unit.INSTANCE;
                }

                public void invoke(HashMap<String, List<Ride>> it) {
                    int raceCount;

                    hasLoaded = true;

                    SwipeRefreshLayout layout = refreshLayout;
                    if (layout != null && layout.isRefreshing()) {
                        layout.setRefreshing(false);
                    }

                    racesByDate.putAll(it);

                    // selectedDate is read when the reply arrives, so a date picked while the
                    // request was running is the one displayed.
                    if (racesByDate.containsKey(selectedDate.toString())) {
                        List<Ride> list = racesByDate.get(selectedDate.toString());
                        if (list == null) {
                            Intrinsics.throwNpe();
                        }
                        // The new list may hold more or fewer races than the rows shown, so all
                        // rows are bound again, as for a cached day.
                        raceCount = list.size();
                        adapter.setRaces(list);
                        if (hintView != null) {
                            hintView.setVisibility(View.INVISIBLE);
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        // The old count must be read before setRaces empties the list. With 5
                        // races shown, rows 1 to 5 are removed and only the calendar row at 0
                        // remains.
                        raceCount = adapter.getRaceCount();
                        adapter.setRaces(CollectionsKt.emptyList());
                        if (hintView != null) {
                            hintView.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyItemRangeRemoved(1, raceCount);
                    }
                }
            };

            // Failure handler: the cache is left unchanged, so the next pick or refresh of that
            // day sends the request again.
            kotlin.jvm.functions.Function1<IOException, Unit> onFailed = new kotlin.jvm.functions.Function1() {
                @Override
                public Object invoke(Object p1) {
                    invoke((IOException) p1);
                    return Unit.INSTANCE;
                }

                public void invoke(IOException it) {
                    SwipeRefreshLayout layout = refreshLayout;
                    if (layout != null && layout.isRefreshing()) {
                        layout.setRefreshing(false);
                    }

                    adapter.notifyDataSetChanged();

                    // A toast appears only when the exception carries a message.
                    String message = it.getMessage();
                    if (message != null) {
                        CommonUtil.showToast(activity, message);
                    }
                }
            };

            // The request goes by year-month, but the reply is looked up by the full date string
            // after merging.
            RideJoyApi.INSTANCE.getScheduleListByDate(selectedDate.getYearMonth(), onLoaded, onFailed);
        }
    }

    /**
     * Type 0 opens the race's url and type 1 its liveUrl; any other type does nothing.
     */
    private void openRaceUrl(Ride race, int type) {
        // Set to 0 only when the chosen URL is non-null and non-empty; while it stays 1, nothing
        // opens.
        int empty = 1;

        switch (type) {
            case 0:
                if (race.getUrl() != null && race.getUrl().length() != 0) {
                    empty = 0;
                }

                if (empty == 0) {
                    if (race.getUrl() == null) {
                        Intrinsics.throwNpe();
                    }
                    if (!StringsKt.startsWith(race.getUrl(), "http", false)) {
                        return;
                    }

                    // The web view screen reads the address from the extra named url.
                    Intent intent = new Intent(activity, RjWebViewActivity.class);
                    intent.putExtra("url", race.getUrl());
                    activity.startActivity(intent);
                }
                break;

            case 1:
                if (race.getLiveUrl() != null && race.getLiveUrl().length() != 0) {
                    empty = 0;
                }

                if (empty == 0) {
                    if (race.getLiveUrl() == null) {
                        Intrinsics.throwNpe();
                    }
                    // Same lowercase http prefix rule as for the page URL.
                    if (!StringsKt.startsWith(race.getLiveUrl(), "http", false)) {
                        return;
                    }

                    Intent intent = new Intent(activity, RjWebViewActivity.class);
                    intent.putExtra("url", race.getLiveUrl());
                    activity.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Reloads only the selected day, and a cached day is shown again without a request.
     */
    private void onRefresh() {
        loadRaces();
    }

    /**
     * Row 0 is the calendar and each later row is one race. Races are copied into the adapter's
     * own list, so the caller must notify after setRaces.
     */
    private final class RaceAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Row p shows races[p - 1].
         */
        private final List<Ride> races;

        private final CalendarDate initialDate;

        private final kotlin.jvm.functions.Function1<CalendarDate, Unit> onDateSelected;

        private final kotlin.jvm.functions.Function2<Ride, Integer, Unit> onRaceSelected;

        private final Context context;

        /**
         * onCreateViewHolder depends on these two values: 0 for the calendar row and 1 for every
         * race row.
         */
        @Override
        public int getItemViewType(int position) {
            int type;

            if (position == 0) {
                type = 0;
            } else {
                type = 1;
            }

            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 0) {
                kotlin.jvm.functions.Function1<CalendarDate, Unit> onClick = new kotlin.jvm.functions.Function1() {
                    @Override
                    public Object invoke(Object p1) {
                        invoke((CalendarDate) p1);
                        return Unit.INSTANCE;
                    }

                    public void invoke(CalendarDate it) {
                        onDateSelected.invoke(it);
                    }
                };

                // Date picks in the calendar cell are passed on to the page's date callback.
                holder = new DateViewHolder(new CalendarCell(context, onClick));
            } else {
                kotlin.jvm.functions.Function2<Ride, Integer, Unit> onClick = new kotlin.jvm.functions.Function2() {
                    @Override
                    public Object invoke(Object p1, Object p2) {
                        invoke((Ride) p1, ((Number) p2).intValue());
                        return Unit.INSTANCE;
                    }

                    public void invoke(Ride data, int type) {
                        onRaceSelected.invoke(data, type);
                    }
                };

                holder = new RaceViewHolder(new RaceScheduleCell(context, onClick));
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The calendar row is not bound here; only race rows are.
            if (holder instanceof RaceViewHolder) {
                RaceViewHolder raceHolder = (RaceViewHolder) holder;
                // Only the first race row is marked selected. With 3 races, rows 1, 2 and 3 get
                // true, false and false.
                raceHolder.setSelected(position == 1 ? true : false);
                // The adapter position is passed as the index, so the first race gets 1.
                raceHolder.bindRace(position, races.get(position - 1));
            }
        }

        public RaceAdapter(Context context, CalendarDate initialDate,
                                     kotlin.jvm.functions.Function1<? super CalendarDate, Unit> onDateSelected, kotlin.jvm.functions.Function2<? super Ride, ? super Integer, Unit> onRaceSelected) {
            this.context = context;
            this.initialDate = initialDate;
            this.onDateSelected = (kotlin.jvm.functions.Function1<CalendarDate, Unit>) onDateSelected;
            this.onRaceSelected = (kotlin.jvm.functions.Function2<Ride, Integer, Unit>) onRaceSelected;
            races = new ArrayList<>();
        }

        /**
         * Copies data into the adapter's list and sends no notify itself.
         */
        public final void setRaces(List<Ride> data) {
            races.clear();
            races.addAll(data);
        }

        public final int getRaceCount() {
            return races.size();
        }

        @Override
        public int getItemCount() {
            // The extra row is the calendar, so an empty day still has 1 item.
            return races.size() + 1;
        }

        private final class DateViewHolder
                extends RecyclerView.ViewHolder {
            public DateViewHolder(CalendarCell cell) {
                super(cell.getContainer());
            }
        }

        private final class RaceViewHolder
                extends RecyclerView.ViewHolder {
            private final RaceScheduleCell cell;

            private boolean selected;

            /**
             * Stores the flag and passes it on to the cell.
             */
            public final void setSelected(boolean value) {
                selected = value;
                cell.setSelected(value);
            }

            public final void bindRace(int index, Ride race) {
                cell.bind(index, race);
            }

            public RaceViewHolder(RaceScheduleCell cell) {
                super(cell.getContainer());
                this.cell = cell;
            }
        }
    }
}
