/*
 * Tests TimerSchedule on its own: parsing fields into BitSets, the error messages for bad values,
 * and the times getNextTimeout picks. The default time zone is set to America/New_York before each
 * test and restored after, because getNextTimeout and the date helper both use the default zone,
 * so expected dates do not depend on the machine's zone. Dates are written with months 1 to 12 and
 * converted in the date helper.
 */
package com.sun.glassfish.dasrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TimerScheduleTest {

    private TimeZone savedZone;

    @Before
    public void setZone() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void parsesNumbersNamesRangesListsAndIncrements() {
        // bits returns BitSet.toString, so the expected text lists the set indexes in braces.
        assertEquals("{0, 1, 59}", bits("0,1,59", 0, 60, true));
        assertEquals("{0, 15, 30, 45}", bits("*/15", 0, 60, true));
        // 8/6 in hours gives 8, 14 and 20; the next step, 26, is past max 23.
        assertEquals("{8, 14, 20}", bits("8/6", 0, 24, true));
        assertEquals(24, bitsOf("*", 0, 24, true).cardinality());
        // Names match without regard to case and spaces after commas are trimmed; lower 1 selects
        // month names, so Jan is 1 and MAR-May is 3 to 5.
        assertEquals("{1, 3, 4, 5, 12}", bits("jan, MAR-May,12", 1, 12, false));
        assertEquals("{1, 2, 3, 4, 5}", bits("Mon-fri", 0, 7, false));
        // Sat-1 wraps: from Sat (6) to max 7, then from 0 to 1. Bit 7 stays set here, since only
        // the constructor folds 7 into 0.
        assertEquals("{0, 1, 6, 7}", bits("Sat-1", 0, 7, false));
        assertEquals("{0, 7}", bits("Sun,7", 0, 7, false));

        TimerSchedule ts = new TimerSchedule();
        ts.parseDaysOfMonth("*");
        // parseDaysOfMonth only checks the text against a 31-day month starting on Sunday and
        // returns nothing, so these calls pass by not throwing.
        ts.parseDaysOfMonth("1,31,Last,-7,-1,2nd Tue,last FRI,5th Sun");
        // In -3-Last the dash is searched for from the second character, so the leading minus
        // stays with -3.
        ts.parseDaysOfMonth("1-Last, -3-Last, 1st Mon-3rd Mon");
        ts.parseYears("*");
        ts.parseYears("2024,2030-2040");
    }

    @Test
    public void rejectsBadValuesNamingFieldAndValue() {
        // assertBad requires the message to name both the field and the whole value.
        assertBad(new ScheduleExpression().second("60"), "second", "60");
        assertBad(new ScheduleExpression().minute("5,x"), "minute", "5,x");
        // A step of 0 is refused because the step's lower bound is 1.
        assertBad(new ScheduleExpression().hour("*/0"), "hour", "*/0");
        // Months take no increments, so 1/2 stays one token and fails to parse as a number.
        assertBad(new ScheduleExpression().month("1/2"), "month", "1/2");
        assertBad(new ScheduleExpression().month("Foo"), "month", "Foo");
        assertBad(new ScheduleExpression().dayOfWeek("8"), "dayOfWeek", "8");
        assertBad(new ScheduleExpression().dayOfMonth("32"), "dayOfMonth", "32");
        assertBad(new ScheduleExpression().dayOfMonth("-8"), "dayOfMonth", "-8");
        // 6th is not an ordinal, so the token falls through to the number parse and fails.
        assertBad(new ScheduleExpression().dayOfMonth("6th Mon"), "dayOfMonth", "6th Mon");
        // Years must lie between 1000 and 9999.
        assertBad(new ScheduleExpression().year("99"), "year", "99");
    }

    @Test
    public void defaultSchedulesFireAtMidnight() {
        ScheduleExpression daily = new ScheduleExpression();
        // From 15:20 on 10 March the next match is the following midnight.
        assertNext(daily, date(2024, 3, 10, 15, 20, 0), date(2024, 3, 11, 0, 0, 0));
        // strictly after: a time that matches gives the next one
        assertNext(daily, date(2024, 3, 11, 0, 0, 0), date(2024, 3, 12, 0, 0, 0));
        // Wednesday to Sunday
        assertNext(new ScheduleExpression().dayOfWeek("Sun"),
                date(2024, 5, 15, 12, 0, 0), date(2024, 5, 19, 0, 0, 0));
        // monthly, across a year end
        assertNext(new ScheduleExpression().dayOfMonth("1"),
                date(2024, 12, 15, 0, 0, 0), date(2025, 1, 1, 0, 0, 0));
        assertNext(new ScheduleExpression().second("30").minute("*/15").hour("9-17"),
                date(2024, 5, 15, 17, 50, 0), date(2024, 5, 16, 9, 0, 30));
    }

    @Test
    public void dayOfMonthFormsAndDayOfWeekRule() {
        // 2023 is not a leap year, so Last is the 28th.
        assertNext(new ScheduleExpression().dayOfMonth("Last"),
                date(2023, 2, 10, 0, 0, 0), date(2023, 2, 28, 0, 0, 0));
        // 2024 is a leap year: Feb has 29 days and -1 gives 29 - 1 = 28.
        assertNext(new ScheduleExpression().dayOfMonth("-1"),
                date(2024, 2, 10, 0, 0, 0), date(2024, 2, 28, 0, 0, 0));
        // May 2024 starts on Wednesday (3): the first Tuesday is 1 + (2 - 3 + 7) % 7 = 7, so the
        // 2nd Tuesday is 7 + 7 = 14.
        assertNext(new ScheduleExpression().dayOfMonth("2nd Tue"),
                date(2024, 5, 1, 0, 0, 0), date(2024, 5, 14, 0, 0, 0));
        // First Friday is 1 + (5 - 3 + 7) % 7 = 3; with 31 days, Last Fri is 3 + 7 * ((31 - 3) /
        // 7) = 31.
        assertNext(new ScheduleExpression().dayOfMonth("Last Fri"),
                date(2024, 5, 1, 0, 0, 0), date(2024, 5, 31, 0, 0, 0));
        // either day field matches: Monday the 13th, then Wednesday the 15th
        ScheduleExpression either = new ScheduleExpression().dayOfMonth("15").dayOfWeek("Mon");
        // Both day fields are set, so either one matching is enough: Monday the 13th comes before
        // the 15th.
        assertNext(either, date(2024, 5, 8, 0, 0, 0), date(2024, 5, 13, 0, 0, 0));
        // From midnight on the 13th the next time is strictly later, so the 15th.
        assertNext(either, date(2024, 5, 13, 0, 0, 0), date(2024, 5, 15, 0, 0, 0));
        // Feb 29 only in leap years
        assertNext(new ScheduleExpression().dayOfMonth("29").month("Feb"),
                date(2024, 3, 1, 0, 0, 0), date(2028, 2, 29, 0, 0, 0));
    }

    @Test
    public void neverMatchingScheduleGivesNull() {
        // years.nextSetBit(2024) is -1, so getNextTimeout returns null at once.
        assertNull(new TimerSchedule(new ScheduleExpression().year("2001"))
                .getNextTimeout(date(2024, 1, 1, 0, 0, 0)));
        // 30 Feb never exists: the search moves through every year's Feb until it passes 9999,
        // then years has no next bit and null returns.
        assertNull(new TimerSchedule(new ScheduleExpression().dayOfMonth("30").month("2"))
                .getNextTimeout(date(2024, 1, 1, 0, 0, 0)));
    }

    /**
     * A fresh BitSet per call, filled by parseNumbersOrNames without the constructor's folding of
     * 7 into 0.
     */
    private static BitSet bitsOf(String value, int lower, int upper, boolean timeOfDay) {
        BitSet bits = new BitSet();
        new TimerSchedule().parseNumbersOrNames(value, bits, lower, upper, timeOfDay, "field");
        return bits;
    }

    private static String bits(String value, int lower, int upper, boolean timeOfDay) {
        return bitsOf(value, lower, upper, timeOfDay).toString();
    }

    private static void assertBad(ScheduleExpression expression, String field, String value) {
        try {
            new TimerSchedule(expression);
            fail(field + " " + value);
        } catch (IllegalArgumentException e) {
            String m = e.getMessage();
            assertTrue(m, m.contains(field) && m.contains(value));
        }
    }

    private static void assertNext(ScheduleExpression expression, Date after, Date expected) {
        // A null result would throw NullPointerException here, so assertNext only suits schedules
        // that have a next time.
        assertEquals(expected, new TimerSchedule(expression).getNextTimeout(after).getTime());
    }

    private static Date date(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months count from 0, so one is subtracted; clear() first leaves milliseconds at
        // 0, matching getNextTimeout's results.
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTime();
    }
}
