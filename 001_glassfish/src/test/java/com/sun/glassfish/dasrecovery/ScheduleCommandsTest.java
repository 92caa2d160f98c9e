/*
 * Exercises create-schedule, list-schedules and delete-schedule, starting from the three schedules
 * every fresh domain holds: daily, weekly and monthly. Bad field values, bad names and duplicates
 * must fail without storing anything, and a schedule that backup configs use must not be deleted.
 */
package com.sun.glassfish.dasrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScheduleCommandsTest extends StandInDasTest {

    @Test
    public void defaultSchedulesAtStart() {
        assertEquals("daily\nweekly\nmonthly\nCommand list-schedules executed successfully.\n", ok("list-schedules"));
        String weekly = ok("list-schedules --long weekly");
        // The long form prints a header row, then each field in Second, Minute, Hour, Day of Week
        // order; weekly is 0 0 0 on Sun with the remaining fields *.
        assertTrue(weekly, weekly.matches("(?s)Name +Second +Minute +Hour +Day of Week.*\nweekly +0 +0 +0 +Sun +\\* +\\* +\\*\n.*"));
    }

    @Test
    public void createListAndDeleteSchedule() {
        ok("create-schedule --hour 2 --day-of-week Mon-Fri nightly");
        assertTrue(ok("list-schedules").startsWith("daily\nweekly\nmonthly\nnightly\n"));
        // Fields are padded into fixed columns, so the exact spacing is part of the expected text.
        assertTrue(ok("list-schedules -l nightly").contains("nightly  0       0       2     Mon-Fri      *"));
        ok("delete-schedule nightly");
        assertTrue(fails("list-schedules nightly").startsWith("Schedule nightly does not exist."));
    }

    @Test
    public void badFieldsAndNamesAreRefusedAndNothingIsStored() {
        // The refusal message quotes the bad value, here an hour past 23 and an unknown day name.
        assertTrue(fails("create-schedule --hour 25 late").contains("25"));
        assertTrue(fails("create-schedule --day-of-week Funday fun").contains("Funday"));
        assertTrue(fails("create-schedule -- -bad").startsWith("Could not create the schedule"));
        assertEquals("daily\nweekly\nmonthly\nCommand list-schedules executed successfully.\n", ok("list-schedules"));
        assertTrue(fails("create-schedule weekly").startsWith("A schedule named weekly already exists."));
        assertTrue(fails("delete-schedule nosuch").startsWith("Schedule nosuch does not exist."));
    }

    @Test
    public void scheduleInUseIsNotDeleted() {
        ok("create-backup-config --schedule weekly one");
        ok("create-backup-config --schedule weekly two");
        // The refusal names every config that uses the schedule, joined by ", ", and the next line
        // shows the schedule is still there.
        assertTrue(fails("delete-schedule weekly").contains("one, two"));
        ok("list-schedules weekly");
    }
}
