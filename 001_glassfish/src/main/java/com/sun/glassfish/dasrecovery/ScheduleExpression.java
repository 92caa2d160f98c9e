/*
 * Holds the seven fields of a schedule as unparsed strings, set through chained setters and read
 * back through getters. TimerSchedule's constructor reads each getter and parses it, so no value
 * is checked here; any string, null included, is stored as given.
 */
package com.sun.glassfish.dasrecovery;

/**
 * The seven fields of a schedule as strings, in the syntax TimerSchedule parses. The defaults are
 * those of Schedule: 00:00:00 every day.
 */
public class ScheduleExpression {

    /**
     * Second, minute and hour start at 0 and the other four at *, so an instance left untouched
     * matches 00:00:00 on every day.
     */
    private String second = "0";
    private String minute = "0";
    private String hour = "0";
    private String dayOfMonth = "*";
    private String month = "*";
    private String dayOfWeek = "*";
    private String year = "*";

    /**
     * Each setter returns this so calls chain, as in new
     * ScheduleExpression().hour("2").dayOfWeek("Mon-Fri").
     */
    public ScheduleExpression second(String s) {
        second = s;
        return this;
    }

    public ScheduleExpression minute(String m) {
        minute = m;
        return this;
    }

    public ScheduleExpression hour(String h) {
        hour = h;
        return this;
    }

    public ScheduleExpression dayOfMonth(String d) {
        dayOfMonth = d;
        return this;
    }

    public ScheduleExpression month(String m) {
        month = m;
        return this;
    }

    public ScheduleExpression dayOfWeek(String d) {
        dayOfWeek = d;
        return this;
    }

    public ScheduleExpression year(String y) {
        year = y;
        return this;
    }

    public String getSecond() {
        return second;
    }

    public String getMinute() {
        return minute;
    }

    public String getHour() {
        return hour;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    public String getMonth() {
        return month;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getYear() {
        return year;
    }
}
