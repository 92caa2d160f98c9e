package com.sun.glassfish.dasrecovery;

import com.sun.enterprise.universal.i18n.LocalStringsImpl;

import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;

/**
 * Parses the fields of a schedule and finds when it next fires. Every field takes *, a single
 * value, a range a-b and a list a,b,c. A range whose start is after its end wraps around, so
 * Sat-Mon is Sat, Sun, Mon. Second, minute and hour also take increments x/y, from x on every y,
 * where x may be *.
 */
public class TimerSchedule {

    private static final LocalStringsImpl strings = new LocalStringsImpl(TimerSchedule.class);

    private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
                                             "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
    private static final String[] DAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    // Index 0 is the last such day of the month, the others count from the first.
    private static final String[] ORDINALS = { "Last", "1st", "2nd", "3rd", "4th", "5th" };

    private final BitSet seconds = new BitSet(60);
    private final BitSet minutes = new BitSet(60);
    private final BitSet hours = new BitSet(24);
    private final BitSet months = new BitSet(13);
    // 0 to 6 from Sunday; 7 is folded into 0
    private final BitSet daysOfWeek = new BitSet(8);
    private final BitSet years = new BitSet();
    // Kept as text: Last, -n and ordinals give other days in each month.
    private String daysOfMonth;
    // True when neither day field is *. A day then matches if either field matches it.
    private boolean eitherDay;

    /**
     * Only for checking single fields with the parse methods.
     */
    public TimerSchedule() {
    }

    /**
     * Parses every field, throwing IllegalArgumentException for the first bad one.
     */
    public TimerSchedule(ScheduleExpression expression) {
        parseNumbersOrNames(expression.getSecond(), seconds, 0, 60, true, "second");
        parseNumbersOrNames(expression.getMinute(), minutes, 0, 60, true, "minute");
        parseNumbersOrNames(expression.getHour(), hours, 0, 24, true, "hour");
        parseDaysOfMonth(expression.getDayOfMonth());
        parseNumbersOrNames(expression.getMonth(), months, 1, 12, false, "month");
        parseNumbersOrNames(expression.getDayOfWeek(), daysOfWeek, 0, 7, false, "dayOfWeek");
        parseYears(expression.getYear());
        if (daysOfWeek.get(7)) {
            daysOfWeek.set(0);
        }
        eitherDay = !daysOfMonth.equals("*") && !expression.getDayOfWeek().trim().equals("*");
    }

    /**
     * Sets in bits every value that value matches. timeOfDay is true for second, minute and hour:
     * upper is then exclusive and increments are allowed. It is false for month and day of week:
     * upper is then inclusive and names are allowed, Jan-Dec when lower is 1, else Sun-Sat.
     */
    public void parseNumbersOrNames(String value, BitSet bits, int lower, int upper,
            boolean timeOfDay, String fieldName) {
        if (timeOfDay) {
            parse(value, bits, lower, upper - 1, true, null, fieldName);
        } else {
            parse(value, bits, lower, upper, false, lower == 1 ? MONTHS : DAYS, fieldName);
        }
    }

    /**
     * Checks a day-of-month value: 1 to 31, Last, -7 to -1 (days before the last day), or an
     * ordinal 1st to 5th or Last followed by a day name, in ranges and lists, or *.
     */
    public void parseDaysOfMonth(String value) {
        daysOfMonth(value, 31, 0);
        daysOfMonth = value.trim();
    }

    /**
     * Four-digit years, in ranges and lists, or *.
     */
    public void parseYears(String value) {
        parse(value, years, 1000, 9999, false, null, "year");
    }

    /**
     * The first second after the given time, in the default time zone, that every field matches,
     * or null if there is none up to the year 9999. Each step moves the largest field that does
     * not match to its next matching value and resets the smaller ones; a field with no match
     * left carries one into the next larger field, which the lenient calendar rolls over.
     */
    public Calendar getNextTimeout(Date after) {
        Calendar c = Calendar.getInstance();
        c.setTime(after);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.SECOND, 1);
        while (true) {
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int second = c.get(Calendar.SECOND);
            int next;
            if ((next = years.nextSetBit(year)) != year) {
                if (next < 0) {
                    return null;
                }
                c.set(next, 0, 1, 0, 0, 0);
            } else if ((next = months.nextSetBit(month + 1)) != month + 1) {
                c.set(next < 0 ? year + 1 : year, Math.max(next - 1, 0), 1, 0, 0, 0);
            } else if ((next = nextDay(c)) != day) {
                c.set(year, next < 0 ? month + 1 : month, Math.max(next, 1), 0, 0, 0);
            } else if ((next = hours.nextSetBit(hour)) != hour) {
                c.set(year, month, next < 0 ? day + 1 : day, Math.max(next, 0), 0, 0);
            } else if ((next = minutes.nextSetBit(minute)) != minute) {
                c.set(year, month, day, next < 0 ? hour + 1 : hour, Math.max(next, 0), 0);
            } else if ((next = seconds.nextSetBit(second)) != second) {
                c.set(year, month, day, hour, next < 0 ? minute + 1 : minute, Math.max(next, 0));
            } else {
                return c;
            }
        }
    }

    /**
     * The first day from c's day on in c's month that the day fields match, or -1.
     */
    private int nextDay(Calendar c) {
        int lastDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Day of week of the 1st, 0 being Sunday
        int firstDay = (c.get(Calendar.DAY_OF_WEEK) - day % 7 + 7) % 7;
        BitSet days = daysOfMonth(daysOfMonth, lastDay, firstDay);
        for (int d = day; d <= lastDay; d++) {
            boolean dom = days.get(d);
            boolean dow = daysOfWeek.get((firstDay + d - 1) % 7);
            if (eitherDay ? dom || dow : dom && dow) {
                return d;
            }
        }
        return -1;
    }

    private static void parse(String value, BitSet bits, int lower, int max, boolean increments,
            String[] names, String fieldName) {
        for (String item : value.split(",", -1)) {
            int slash = increments ? item.indexOf('/') : -1;
            int dash = item.indexOf('-');
            if (slash >= 0) {
                String start = item.substring(0, slash).trim();
                int step = number(item.substring(slash + 1), 1, max, null, fieldName, value);
                for (int i = start.equals("*") ? lower : number(start, lower, max, null, fieldName, value);
                        i <= max; i += step) {
                    bits.set(i);
                }
            } else if (item.trim().equals("*")) {
                bits.set(lower, max + 1);
            } else if (dash < 0) {
                bits.set(number(item, lower, max, names, fieldName, value));
            } else {
                int from = number(item.substring(0, dash), lower, max, names, fieldName, value);
                int to = number(item.substring(dash + 1), lower, max, names, fieldName, value);
                if (from <= to) {
                    bits.set(from, to + 1);
                } else {
                    bits.set(from, max + 1);
                    bits.set(lower, to + 1);
                }
            }
        }
    }

    private static int number(String token, int lower, int max, String[] names, String fieldName,
            String value) {
        token = token.trim();
        int i = indexOf(names, token);
        if (i >= 0) {
            return lower + i;
        }
        int n;
        try {
            n = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw invalid(fieldName, value);
        }
        if (n < lower || n > max) {
            // Passed as strings so that MessageFormat does not group 9999 as 9,999
            throw new IllegalArgumentException(strings.get("schedule.value.range", fieldName, value,
                    String.valueOf(lower), String.valueOf(max)));
        }
        return n;
    }

    /**
     * The days that value matches in a month of lastDay days whose 1st is on day of week firstDay
     * (0 being Sunday). It may hold days past lastDay, which match nothing.
     */
    private static BitSet daysOfMonth(String value, int lastDay, int firstDay) {
        BitSet days = new BitSet(32);
        for (String item : value.split(",", -1)) {
            item = item.trim();
            // A leading - belongs to the first day, as in -3-Last
            int dash = item.indexOf('-', 1);
            if (item.equals("*")) {
                days.set(1, lastDay + 1);
            } else if (dash < 0) {
                days.set(day(item, lastDay, firstDay, value));
            } else {
                int from = day(item.substring(0, dash), lastDay, firstDay, value);
                int to = day(item.substring(dash + 1), lastDay, firstDay, value);
                if (from <= to) {
                    days.set(from, to + 1);
                } else {
                    days.set(1, to + 1);
                    days.set(from, Math.max(from, lastDay + 1));
                }
            }
        }
        return days;
    }

    private static int day(String token, int lastDay, int firstDay, String value) {
        String[] words = token.trim().split("\\s+");
        int ordinal = indexOf(ORDINALS, words[0]);
        if (words.length == 2 && ordinal >= 0 && indexOf(DAYS, words[1]) >= 0) {
            int first = 1 + (indexOf(DAYS, words[1]) - firstDay + 7) % 7;
            return ordinal > 0 ? first + 7 * (ordinal - 1) : first + 7 * ((lastDay - first) / 7);
        }
        if (words.length == 1 && ordinal == 0) {
            return lastDay;
        }
        if (words.length == 1) {
            try {
                int n = Integer.parseInt(words[0]);
                if (n >= 1 && n <= 31) {
                    return n;
                }
                if (n >= -7 && n <= -1) {
                    return lastDay + n;
                }
            } catch (NumberFormatException e) {
                // reported below
            }
        }
        throw invalid("dayOfMonth", value);
    }

    private static int indexOf(String[] names, String token) {
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equalsIgnoreCase(token)) {
                return i;
            }
        }
        return -1;
    }

    private static IllegalArgumentException invalid(String fieldName, String value) {
        return new IllegalArgumentException(strings.get("schedule.value.invalid", fieldName, value));
    }
}
