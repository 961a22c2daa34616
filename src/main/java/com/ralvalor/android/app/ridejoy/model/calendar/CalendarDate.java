/*
 * Represents a single calendar day with a 1-based month, a Calendar-style weekday and a Chinese
 * weekday name, plus a selection flag for display. The no-argument constructor stamps the current
 * date from the system clock. The four-argument constructor runs it first and then overwrites
 * every date field with the given values. Two dates are compared by year, month and day only, and
 * toString and getYearMonth produce zero-padded text.
 */
package com.ralvalor.android.app.ridejoy.model.calendar;

import java.util.Calendar;

/**
 * 文件描述：日期类
 */
public final class CalendarDate {
    private int year;
    private int month = 1;
    private int day = 1;
    private int weekday = 1;
    private String weekName;
    private boolean selected;

    public CalendarDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        this.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 stores January as 1. Weekday and weekName are
        // not set here, so they stay 1 and null.
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DATE);
    }

    public CalendarDate(int year, int month, int day, int weekday) {
        this();
        this.year = year;
        this.month = month;
        this.day = day;
        this.weekday = weekday;
        this.weekName = toChineseWeekday(weekday);
    }

    /**
     * Maps Calendar.SUNDAY through Calendar.SATURDAY to a single Chinese character. Any other
     * value leaves the name as the empty string.
     */
    private String toChineseWeekday(int weekday) {
        String name = "";
        switch (weekday) {
            case Calendar.SUNDAY:
                name = "日";
                break;
            case Calendar.MONDAY:
                name = "一";
                break;
            case Calendar.TUESDAY:
                name = "二";
                break;
            case Calendar.WEDNESDAY:
                name = "三";
                break;
            case Calendar.THURSDAY:
                name = "四";
                break;
            case Calendar.FRIDAY:
                name = "五";
                break;
            case Calendar.SATURDAY:
                name = "六";
                break;
        }
        return name;
    }

    public int getYear() {
        return this.year;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Ignores weekday and selected, so two objects with the same date but different weekday values
     * still count as the same day.
     */
    public boolean isSameDay(CalendarDate date) {
        return this.year == date.year && this.month == date.month && this.day == date.day;
    }

    public int getMonth() {
        return this.month;
    }

    public int getDay() {
        return this.day;
    }

    public int getWeekday() {
        return this.weekday;
    }

    public String getWeekName() {
        return this.weekName;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public String getYearMonth() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.year).append('-');
        if (this.month < 10) {
            sb.append("0").append(this.month);
        } else {
            sb.append(this.month);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.year).append('-');
        if (this.month < 10) {
            sb.append("0").append(this.month);
        } else {
            sb.append(this.month);
        }
        sb.append('-');
        // Pads month and day to two digits but not the year. A month of 3 and a day of 7 give
        // "-03-07" after the year.
        if (this.day < 10) {
            sb.append("0").append(this.day);
        } else {
            sb.append(this.day);
        }
        return sb.toString();
    }
}
