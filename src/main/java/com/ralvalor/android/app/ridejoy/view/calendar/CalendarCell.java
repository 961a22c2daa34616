/*
 * Builds a calendar cell for a RecyclerView, made of a header label over a ViewPager that pages
 * through weeks. WeekPagerAdapter builds 402 weeks in advance, each Sunday to Saturday: 201
 * earlier weeks, the current week and 200 later weeks. It shows them through four reused WeekCell
 * views, and each WeekCell drives seven DayCell views. A tap on a day passes through DayCell, then
 * WeekCell.updateDay, then the adapter's handler, and ends in CalendarCell's handler, which writes
 * the day into the header and calls selectDate; a swipe reports to that same handler from
 * onPageSelected. A CalendarDate's selected flag controls how its card is drawn, and the adapter
 * keeps the one chosen day in selectedDate. After construction, a delayed task jumps the pager to
 * the current week while page removal is switched off.
 */
package com.ralvalor.android.app.ridejoy.view.calendar;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.model.calendar.CalendarDate;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class CalendarCell {
  /**
   * The Context is also handed to the adapter and to each WeekCell it builds. selectDate receives
   * every day picked by tap or reached by swipe.
   */
  public CalendarCell(final Context context, final kotlin.jvm.functions.Function1<? super CalendarDate, Unit> selectDate) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(selectDate, "selectDate");
    this.context = context;
    // The layout is inflated without a parent, so it stays unattached until a RecyclerView adds
    // the view returned by getContainer.
    View view = LayoutInflater.from(this.context).inflate(
        com.ralvalor.android.app.ridejoy.R.layout.cell_homel_24h_schedule_calendar
        , null);
    Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont…_schedule_calendar, null)");
    this.container = view;
    view = this.container.findViewById(com.ralvalor.android.app.ridejoy.R.id.cell_date_label);
    Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.cell_date_label)");
    this.dateLabel = (TextView)view;
    view = this.container.findViewById(com.ralvalor.android.app.ridejoy.R.id.cell_list_view);
    Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.cell_list_view)");
    this.viewPager = (ViewPager)view;
    // This is the last step of every selection. It gets the day, its week and the week's page
    // index, puts the day's toString into the header label and passes only the day on to
    // selectDate.
    final class DaySelectHandler
   extends Lambda
   implements kotlin.jvm.functions.Function3 {
      DaySelectHandler() {
         super(3);
      }

      @Override
      public Object invoke(Object p1, Object p2, Object p3) {
         this.select((CalendarDate)p1, (List)p2, ((Number)p3).intValue());
         return Unit.INSTANCE;
      }

      public final void select(final CalendarDate day, List week, int index) {
         Intrinsics.checkParameterIsNotNull(day, "day");
         Intrinsics.checkParameterIsNotNull(week, "<anonymous parameter 1>");
         dateLabel.setText(day.toString());
         selectDate.invoke(day);
      }
   }

    // The adapter has to exist before the listener and adapter calls below, because both of them
    // take it.
    this.weekAdapter = new WeekPagerAdapter(this.context, new DaySelectHandler());
    // Inflating with a null parent drops the layout root's own params, so they are set here. The
    // cell is full width and content height.
    this.container.setLayoutParams(new RecyclerView.LayoutParams(
        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    // One object serves as both the page listener and the adapter: onPageSelected moves the
    // selection when the user swipes, and the PagerAdapter methods place the reused week views.
    this.viewPager.addOnPageChangeListener(this.weekAdapter);
    this.viewPager.setAdapter(this.weekAdapter);
    this.weekAdapter.notifyDataSetChanged();
    // Moves the pager from position 0, where setAdapter leaves it, to the current week. The jump
    // from 0 to 201 drops pages 0 and 1, which use cells 0 and 1, and brings in pages 200 and 201,
    // which use the same two cells because 200 % 4 is 0 and 201 % 4 is 1. If destroyItem were not
    // locked, it would pull those freshly filled views out of the pager.
    final class ScrollToTodayTask
   extends Lambda
   implements kotlin.jvm.functions.Function0 {
      ScrollToTodayTask() {
         super(0);
      }

      @Override
      public Object invoke() {
         this.scroll();
         return Unit.INSTANCE;
      }

      // The adapter is locked so that jumping to the current week does not remove its pages.
      public final void scroll() {
         weekAdapter.setLocked(true);
         // Passing false skips a smooth scroll across about 200 pages. The jump also fires
         // onPageSelected(201), which selects the same weekday column in the current week and
         // reports it, so the header label first gets text from code here.
         viewPager.setCurrentItem(weekAdapter.getCurrentPage(), false);
         weekAdapter.setLocked(false);
      }
   }

    // The jump waits 200 ms on the main thread through MainThread instead of running in the
    // constructor. Until it runs, the pager shows the oldest week at position 0.
    MainThread.postDelayedOnMainThread(200L, new ScrollToTodayTask());
 }

  /**
   * This is the one root view for the whole cell, and it already carries full-width RecyclerView
   * layout params.
   */
  public final View getContainer() {
    return this.container;
  }

private final Context context;
private final View container;
/**
 * Only DaySelectHandler writes to this label, using the chosen day's toString.
 */
private final TextView dateLabel;
private final ViewPager viewPager;
/**
 * This object is the pager's adapter and its page listener; its locked flag is switched only
 * around the first jump.
 */
private final CalendarCell.WeekPagerAdapter weekAdapter;

/**
 * Holds every week as data but only four WeekCell views, and picks a cell for each page as the
 * position modulo four. It also tracks the current page and the single selected CalendarDate
 * shared across all weeks, and reports each selection through weekSelect together with the page
 * index.
 */
private final class WeekPagerAdapter
   extends PagerAdapter
   implements ViewPager.OnPageChangeListener {
   public WeekPagerAdapter(Context context, kotlin.jvm.functions.Function3<? super CalendarDate, ? super List<CalendarDate>, ? super Integer, Unit> weekSelect) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(weekSelect, "weekSelect");
      this.context = context;
      this.weekSelect = (kotlin.jvm.functions.Function3<CalendarDate, List<CalendarDate>, Integer, Unit>)weekSelect;
      this.weeks = new ArrayList<>();
      this.weekCells = new ArrayList<>();
      // until(0, 4) yields 0 to 3, so exactly four cells are made; each has its own handler, and
      // all the handlers write to this adapter's state.
      Iterator cellIterator = ((Iterable)kotlin.ranges.RangesKt.until(0, 4)).iterator();
      while(cellIterator.hasNext()) {
         ((IntIterator)cellIterator).nextInt();
         // Connects a tap inside a WeekCell to the adapter. It stores the tapped day as
         // selectedDate, so a later swipe keeps that weekday, finds the week's page through
         // indexOf, and passes all three values to weekSelect.
         final class WeekSelectHandler
          extends Lambda
          implements Function2 {
            WeekSelectHandler() {
               super(2);
            }

            @Override
            public Object invoke(Object p1, Object p2) {
               this.select((CalendarDate)p1, (List)p2);
               return Unit.INSTANCE;
            }

            public final void select(CalendarDate date, List<CalendarDate> week) {
               Intrinsics.checkParameterIsNotNull(date, "date");
               Intrinsics.checkParameterIsNotNull(week, "week");
               selectedDate = date;
               // indexOf compares with List.equals and returns the first equal week, or -1 when
               // none matches.
               int index = weeks.indexOf(week);
               weekSelect.invoke(date, week, index);
            }
         }
         this.weekCells.add(new WeekCell(this.context, new WeekSelectHandler()));
      }

      // One Calendar is walked forward and then backward to build every week. Only its date fields
      // are read, so the time of day it keeps has no effect.
      Calendar calendar = Calendar.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
      calendar.setTimeInMillis(System.currentTimeMillis());

      // Weeks from the current one onwards, each starting on Sunday.
      Iterator weekIterator = ((Iterable)(new kotlin.ranges.IntRange(0, 200))).iterator();
      // IntRange(0, 200) includes both ends, so this builds 201 weeks: the current week and the
      // 200 after it.
      while(weekIterator.hasNext()) {
         ((IntIterator)weekIterator).nextInt();
         // Each step is one calendar day, whatever its hours. Only the
         // first pass moves back. After seven days the calendar already sits on the next Sunday,
         // so the weeks are contiguous.
         while(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            // On a Wednesday (DAY_OF_WEEK 4) this steps back three days to Sunday; on a Sunday it
            // takes no step.
            calendar.add(Calendar.DATE, -1);
         }

         List<CalendarDate> week = new ArrayList<>();
         Iterator dayIterator = ((Iterable)kotlin.ranges.RangesKt.until(0, 7)).iterator();

         while(dayIterator.hasNext()) {
            ((IntIterator)dayIterator).nextInt();
            // Calendar's MONTH is zero-based while the stored month is one-based, so a MONTH
            // value of 0 becomes month 1.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            // The stored weekday is Calendar's DAY_OF_WEEK, 1 for Sunday up to 7 for Saturday.
            // onPageSelected and WeekCell use it to find the right column.
            week.add(new CalendarDate(year, month, day, weekday));
            calendar.add(Calendar.DATE, 1);
         }

         this.weeks.add(week);
      }

      // At this point weeks holds only the current and later weeks, so its first entry is the
      // current week. That list object is kept so it can be found again after the earlier weeks
      // are inserted in front.
      List currentWeek = CollectionsKt.first(this.weeks);
      CalendarDate firstDay = (CalendarDate)CollectionsKt.first(currentWeek);
      // Calendar months start at zero, hence the minus one. This puts the calendar back on the
      // current week's Sunday after the forward pass left it 201 weeks ahead.
      calendar.set(firstDay.getYear(), firstDay.getMonth() - 1, firstDay.getDay());

      // Weeks before the current one, filled backwards from Saturday.
      Iterator pastIterator = ((Iterable)(new kotlin.ranges.IntRange(0, 200))).iterator();
      while(pastIterator.hasNext()) {
         ((IntIterator)pastIterator).nextInt();
         // From the Sunday that starts the current week this steps back
         // one day. After each backward week the calendar already sits on the previous Saturday.
         while(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            calendar.add(Calendar.DATE, -1);
         }

         List<CalendarDate> week = new ArrayList<>();
         Iterator dayIterator = ((Iterable)kotlin.ranges.RangesKt.until(0, 7)).iterator();

         while(dayIterator.hasNext()) {
            ((IntIterator)dayIterator).nextInt();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            // Inserting each day at index 0 while stepping back from Saturday gives
            // Sunday-to-Saturday order: Saturday goes in first and ends up last, and Sunday goes
            // in last and ends up first.
            week.add(0, new CalendarDate(year, month, day, weekday));
            calendar.add(Calendar.DATE, -1);
         }

         // Prepending keeps the list oldest first, so a higher page position always means a later
         // week.
         this.weeks.add(0, week);
      }

      // After 201 weeks are inserted in front, the current week sits at position 201 of 402.
      this.currentPage = this.weeks.indexOf(currentWeek);
      calendar.setTimeInMillis(System.currentTimeMillis());
      // The current week's days are checked against a CalendarDate made with no arguments, using
      // isSameDay; a day that matches becomes selectedDate and is flagged selected. If no day
      // matches, selectedDate stays null and the first swipe selects Sunday.
      CalendarDate today = new CalendarDate();
      Iterator todayIterator = ((List<CalendarDate>)currentWeek).iterator();

      while(todayIterator.hasNext()) {
         CalendarDate day = (CalendarDate)todayIterator.next();
         if (day.isSameDay(today)) {
            this.selectedDate = day;
            day.setSelected(true);
         }
      }
   }

   @Override
   public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   public void onPageSelected(final int position) {
      // The weekday column carries over to the new page. If a Tuesday (index 2) was selected on any
      // page, index 2 of the new week becomes selected. With nothing selected, Sunday (index
      // 0) is chosen.
      List currentWeek = (List)this.weeks.get(this.currentPage);
      CalendarDate selected = this.selectedDate;
      int dayIndex;
      if(selected != null) {
         // Sunday is 1 and Saturday is 7, so subtracting one gives positions 0 to 6 in a week that
         // starts on Sunday.
         dayIndex = selected.getWeekday() - 1;
         // Clearing the old day's flag means its cell is drawn unselected the next time it is
         // redrawn.
         selected.setSelected(false);
      } else {
         dayIndex = 0;
      }

      List newWeek = (List)this.weeks.get(position);
      this.selectedDate = (CalendarDate)newWeek.get(dayIndex);
      selected = this.selectedDate;
      if(selected == null) {
         Intrinsics.throwNpe();
      }

      selected.setSelected(true);
      // From here on, currentPage names the week that holds selectedDate.
      this.currentPage = position;
      // Each cell that holds data is redrawn from the same list so the flag changes above become
      // visible. This covers the old and new weeks when their cells are still live.
      Iterator cellIterator = ((Iterable)this.weekCells).iterator();

      while(cellIterator.hasNext()) {
         Object element = cellIterator.next();
         CalendarCell.WeekCell cell = (CalendarCell.WeekCell)element;
         List data = cell.getData();
         if(data != null) {
            cell.setData(data);
         }
      }

      kotlin.jvm.functions.Function3<CalendarDate, List<CalendarDate>, Integer, Unit> listener = this.weekSelect;
      CalendarDate current = this.selectedDate;
      if(current == null) {
         Intrinsics.throwNpe();
      }

      // Reports the swipe through the same callback a tap uses, with the page position as the
      // index.
      listener.invoke(current, newWeek, position);
   }

   @Override
   public void onPageScrollStateChanged(final int state) {
   }

   @Override
   public int getCount() {
      // weeks is filled only in the constructor, so this count is 402.
      return this.weeks.size();
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      Intrinsics.checkParameterIsNotNull(container, "container");
      Log.d("MainActivity", "instantiateItem position = " + position);
      // Four cells serve all 402 positions: position 201 uses cell 1, 202 uses cell 2, 203 uses
      // cell 3, and 204 wraps round to cell 0. Each position gets its own cell only while no more
      // than four consecutive positions are live at once.
      int index = position % this.weekCells.size();
      final WeekCell weekCell = this.weekCells.get(index);
      // Binding the week on every call lets a reused cell show whichever week it now stands for.
      weekCell.setData(this.weeks.get(position));
      // A reused cell may still be attached from an earlier position whose removal was skipped,
      // and adding a view that already has a parent throws, hence this check.
      if (container.indexOfChild(weekCell.getContainer()) == -1) {
         container.addView(weekCell.getContainer());
      }

      View cellContainer = weekCell.getContainer();
      Intrinsics.checkExpressionValueIsNotNull(cellContainer, "weekCell.container");
      // The page's key is the view itself, which isViewFromObject compares by identity.
      return cellContainer;
   }

   @Override
   public boolean isViewFromObject(View view, Object obj) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      Intrinsics.checkParameterIsNotNull(obj, "obj");
      return view == obj;
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object obj) {
      Intrinsics.checkParameterIsNotNull(container, "container");
      Intrinsics.checkParameterIsNotNull(obj, "obj");
      // While the adapter is locked nothing is removed, so a cell reused for a new position keeps
      // its view. Otherwise the removed view is that of cell position % 4, the same cell
      // instantiateItem picked for that position.
      if(!this.locked) {
         WeekCell cell = this.weekCells.get(position % this.weekCells.size());
         Log.d("MainActivity", "destroyItem position = " + position);
         container.removeView(cell.getContainer());
      }
   }

   /**
    * This is 201 until a page is selected; the first jump reads it.
    */
   public final int getCurrentPage() {
      return this.currentPage;
   }

   public final void setLocked(boolean locked) {
      this.locked = locked;
   }

   private final Context context;
   private final kotlin.jvm.functions.Function3<CalendarDate, List<CalendarDate>, Integer, Unit> weekSelect;
   /**
    * Holds 402 seven-day weeks, oldest first, each running Sunday to Saturday.
    */
   private final List<List<CalendarDate>> weeks;
   private final List<CalendarCell.WeekCell> weekCells;
   private int currentPage;
   /**
    * This is the one selected day across all weeks. It is null only when no day matched at
    * construction and no tap or swipe has happened yet.
    */
   private CalendarDate selectedDate;
   /**
    * When true, destroyItem leaves page views attached.
    */
   private boolean locked;
}

/**
 * One row of seven DayCells bound to a week list. A tap on any day goes through updateDay, which
 * moves the selected flag within the week, redraws the row and passes the day and the list to
 * daySelected.
 */
public final class WeekCell {
   public WeekCell(final Context context, final Function2<? super CalendarDate, ? super List<CalendarDate>, Unit> daySelected) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(daySelected, "daySelected");
      this.daySelected = (Function2<CalendarDate, List<CalendarDate>, Unit>)daySelected;
      // Each weekday view looked up below must contain the card, the two labels and the indicator
      // that DayCell looks for.
      this.container = LayoutInflater.from(context).inflate(com.ralvalor.android.app.ridejoy.R.layout.cell_calendar_weekday, null);
      View view = this.container.findViewById(com.ralvalor.android.app.ridejoy.R.id.weekday_sunday);
      Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById<View>(R.id.weekday_sunday)");
      // The seven click handlers differ only in their names; each passes the tapped day to
      // updateDay.
      final class SundayClick
          extends Lambda
          implements kotlin.jvm.functions.Function1 {
         SundayClick() {
            super(1);
         }

         @Override
         public Object invoke(Object p1) {
            this.select((CalendarDate)p1);
            return Unit.INSTANCE;
         }

          public final void select(CalendarDate it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            updateDay(it);
         }
      }
      this.sundayCell = new DayCell(view, new SundayClick());
      view = this.container.findViewById(com.ralvalor.android.app.ridejoy.R.id.weekday_monday);
      Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById<View>(R.id.weekday_monday)");
      final class MondayClick
         extends Lambda
         implements kotlin.jvm.functions.Function1 {
         MondayClick() {
            super(1);
         }

         @Override
         public Object invoke(Object p1) {
            this.select((CalendarDate)p1);
            return Unit.INSTANCE;
         }

          public final void select(CalendarDate it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            updateDay(it);
         }
      }
      this.mondayCell = new DayCell(view, new MondayClick());
      view = this.container.findViewById(com.ralvalor.android.app.ridejoy.R.id.weekday_tuesday);
      Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById<View>(R.id.weekday_tuesday)");
      final class TuesdayClick
         extends Lambda
         implements kotlin.jvm.functions.Function1 {
         TuesdayClick() {
            super(1);
         }

         @Override
         public Object invoke(Object p1) {
            this.select((CalendarDate)p1);
            return Unit.INSTANCE;
         }

          public final void select(CalendarDate it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            updateDay(it);
         }
      }
      this.tuesdayCell = new DayCell(view, new TuesdayClick());
      view = this.container.findViewById(com.ralvalor.android.app.ridejoy.R.id.weekday_wednesday);
      Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById<V…>(R.id.weekday_wednesday)");
      final class WednesdayClick
         extends Lambda
         implements kotlin.jvm.functions.Function1 {
         WednesdayClick() {
            super(1);
         }

         @Override
         public Object invoke(Object p1) {
            this.select((CalendarDate)p1);
            return Unit.INSTANCE;
         }

          public final void select(CalendarDate it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            updateDay(it);
         }
      }
      this.wednesdayCell = new DayCell(view, new WednesdayClick());
      view = this.container.findViewById(com.ralvalor.android.app.ridejoy.R.id.weekday_thursday);
      Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById<V…w>(R.id.weekday_thursday)");
      final class ThursdayClick
         extends Lambda
         implements kotlin.jvm.functions.Function1 {
         ThursdayClick() {
            super(1);
         }

         @Override
         public Object invoke(Object p1) {
            this.select((CalendarDate)p1);
            return Unit.INSTANCE;
         }

          public final void select(CalendarDate it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            updateDay(it);
         }
      }
      this.thursdayCell = new DayCell(view, new ThursdayClick());
      view = this.container.findViewById(com.ralvalor.android.app.ridejoy.R.id.weekday_friday);
      Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById<View>(R.id.weekday_friday)");
      final class FridayClick
         extends Lambda
         implements kotlin.jvm.functions.Function1 {
         FridayClick() {
            super(1);
         }

         @Override
         public Object invoke(Object p1) {
            this.select((CalendarDate)p1);
            return Unit.INSTANCE;
         }

          public final void select(CalendarDate it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            updateDay(it);
         }
      }
      this.fridayCell = new DayCell(view, new FridayClick());
      view = this.container.findViewById(com.ralvalor.android.app.ridejoy.R.id.weekday_saturday);
      Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById<V…w>(R.id.weekday_saturday)");
      final class SaturdayClick
         extends Lambda
         implements kotlin.jvm.functions.Function1 {
         SaturdayClick() {
            super(1);
         }

         @Override
         public Object invoke(Object p1) {
            this.select((CalendarDate)p1);
            return Unit.INSTANCE;
         }

          public final void select(CalendarDate it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            updateDay(it);
         }
      }
      this.saturdayCell = new DayCell(view, new SaturdayClick());
   }

   /**
    * Flags only the day that isSameDay matches, clears the other days of this week and redraws
    * each column. When no week is bound, it changes no view and skips the callback as well.
    */
   private final void updateDay(CalendarDate selected) {
      List days = this.data;
      if (days != null) {
         Iterator iterator = days.iterator();

         while(iterator.hasNext()) {
            Object element = iterator.next();
            CalendarDate day = (CalendarDate)element;
            day.setSelected(day.isSameDay(selected));
            CalendarCell.WeekCell.DayCell cell;
            switch(day.getWeekday()) {
            case Calendar.SUNDAY:
               cell = this.sundayCell;
               break;
            case Calendar.MONDAY:
               cell = this.mondayCell;
               break;
            case Calendar.TUESDAY:
               cell = this.tuesdayCell;
               break;
            case Calendar.WEDNESDAY:
               cell = this.wednesdayCell;
               break;
            case Calendar.THURSDAY:
               cell = this.thursdayCell;
               break;
            case Calendar.FRIDAY:
               cell = this.fridayCell;
               break;
            case Calendar.SATURDAY:
               cell = this.saturdayCell;
               break;
            default:
               // A weekday outside SUNDAY to SATURDAY has no column and is skipped.
               continue;
            }

            cell.setDay(day);
         }
      }

      days = this.data;
      if (days != null) {
         // The callback fires after the redraw, so whoever receives it sees this week already
         // updated.
         this.daySelected.invoke(selected, days);
      }

   }

   public final View getContainer() {
      return this.container;
   }

    /**
     * Returns null until the adapter first binds a week; onPageSelected relies on this to skip
     * cells that were never bound.
     */
    public final List<CalendarDate> getData() {
      return this.data;
   }

   /**
    * Columns are picked by each day's weekday rather than by its list position. A column whose
    * weekday is missing from data keeps the day it had before.
    */
   public final void setData(List<CalendarDate> data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      this.data = data;
      Iterator iterator = data.iterator();

      while(iterator.hasNext()) {
         Object element = iterator.next();
         CalendarDate day = (CalendarDate)element;
         CalendarCell.WeekCell.DayCell cell;
         switch(day.getWeekday()) {
         case Calendar.SUNDAY:
            cell = this.sundayCell;
            break;
         case Calendar.MONDAY:
            cell = this.mondayCell;
            break;
         case Calendar.TUESDAY:
            cell = this.tuesdayCell;
            break;
         case Calendar.WEDNESDAY:
            cell = this.wednesdayCell;
            break;
         case Calendar.THURSDAY:
            cell = this.thursdayCell;
            break;
         case Calendar.FRIDAY:
            cell = this.fridayCell;
            break;
         case Calendar.SATURDAY:
            cell = this.saturdayCell;
            break;
         default:
            continue;
         }

         cell.setDay(day);
      }

   }

   private final View container;
    /**
     * This is the same list object held in the adapter's weeks, so flags changed there show up on
     * the next redraw.
     */
    private List<CalendarDate> data;
   private final CalendarCell.WeekCell.DayCell sundayCell;
   private final CalendarCell.WeekCell.DayCell mondayCell;
   private final CalendarCell.WeekCell.DayCell tuesdayCell;
   private final CalendarCell.WeekCell.DayCell wednesdayCell;
   private final CalendarCell.WeekCell.DayCell thursdayCell;
   /**
    * Receives the tapped day and this cell's current week list.
    */
   private final Function2<CalendarDate, List<CalendarDate>, Unit> daySelected;
   private final CalendarCell.WeekCell.DayCell fridayCell;
   private final CalendarCell.WeekCell.DayCell saturdayCell;

    /**
     * Binds one weekday view: the card background and the indicator show the day's selected flag,
     * and the two labels show the weekday name and the day of the month.
     */
    private final class DayCell {
      public DayCell(View container, final kotlin.jvm.functions.Function1<? super CalendarDate, Unit> daySelected) {
         Intrinsics.checkParameterIsNotNull(container, "container");
         Intrinsics.checkParameterIsNotNull(daySelected, "daySelected");
         // Each lookup searches only inside the given weekday view, so the same ids resolve
         // separately for each of the seven columns.
         View view = container.findViewById(com.ralvalor.android.app.ridejoy.R.id.cell_card_view);
         Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.cell_card_view)");
         this.card = (CardView)view;
         view = container.findViewById(com.ralvalor.android.app.ridejoy.R.id.cell_weekday_label);
         Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.cell_weekday_label)");
         this.weekdayLabel = (TextView)view;
         view = container.findViewById(com.ralvalor.android.app.ridejoy.R.id.cell_date_label);
         Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.cell_date_label)");
         this.dateLabel = (TextView)view;
         view = container.findViewById(com.ralvalor.android.app.ridejoy.R.id.cell_indicator);
         Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(R.id.cell_indicator)");
         this.indicator = (ImageView)view;
         container.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
             public final void onClick(View clicked) {
               CalendarDate day = CalendarCell.WeekCell.DayCell.this.getDay();
               // Only a bound, unselected day reacts, so tapping the day that is already selected
               // fires no callback.
               if(day != null && !day.isSelected()) {
                  daySelected.invoke(day);
               }
            }
         });
      }

       public final CalendarDate getDay() {
         return this.day;
      }

      public final void setDay(CalendarDate value) {
         // The day is stored before drawing because the click listener reads it back through
         // getDay.
         this.day = value;
         if(value != null) {
            if(value.isSelected()) {
               // A selected day gets an opaque white card and a visible indicator; any other day
               // gets a transparent card.
               this.card.setCardBackgroundColor(Color.parseColor("#ffffffff"));
               // INVISIBLE hides the indicator but keeps its space so
               // the layout does not shift.
               this.indicator.setVisibility(View.VISIBLE);
            } else {
               this.card.setCardBackgroundColor(Color.parseColor("#00000000"));
               this.indicator.setVisibility(View.INVISIBLE);
            }

            this.weekdayLabel.setText(value.getWeekName());
            this.dateLabel.setText(String.valueOf(value.getDay()));
         } else {
            // A null day blanks both labels and is drawn unselected.
            this.card.setCardBackgroundColor(Color.parseColor("#00000000"));
            this.indicator.setVisibility(View.INVISIBLE);
            TextView label = this.weekdayLabel;
            CharSequence text = null;
            label.setText(text);
            this.dateLabel.setText(text);
         }
      }

      private final CardView card;
      private final TextView weekdayLabel;
       /**
        * Null until setDay is called; taps are ignored while it is null.
        */
       private CalendarDate day;
      private final TextView dateLabel;
      private final ImageView indicator;
   }
}

}
