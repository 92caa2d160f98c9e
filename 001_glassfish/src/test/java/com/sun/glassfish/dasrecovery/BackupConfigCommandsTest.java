/*
 * Drives the backup-config admin commands through StandInDasTest's ok and fails helpers, and reads
 * list-backup-configs after each change. Every test gets a fresh domain, so listings start empty.
 * Refused creates are checked to leave the stored configs unchanged, and commands on unknown names
 * are checked to fail with a message naming them.
 */
package com.sun.glassfish.dasrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BackupConfigCommandsTest extends StandInDasTest {

    @Test
    public void createListEnableDisableAndDelete() {
        // A new domain has no backup configs; the trailing line is the success line that ok
        // requires.
        assertEquals("Nothing to list.\nCommand list-backup-configs executed successfully.\n", ok("list-backup-configs"));
        ok("create-backup-config --schedule weekly --backupdir /tmp/b --recyclelimit 5 --configonly nightly");
        ok("create-backup-config second");
        assertTrue(ok("list-backup-configs").startsWith("nightly\nsecond\n"));
        String details = ok("list-backup-configs --long nightly");
        // (?s) lets .* cross line breaks: the long form prints space-padded name and value rows,
        // then a Schedule section whose table includes the weekly row.
        assertTrue(details, details.matches("(?s)Name +nightly\nAuto Backup Enabled +true\nSchedule +weekly\n"
                + "Recycle Limit +5\nConfig Only +true\n.*Backup Directory +/tmp/b\n.*Schedule:\nName .*\nweekly .*"));
        ok("disable-backup-config nightly");
        assertTrue(ok("list-backup-configs -l nightly").matches("(?s).*Auto Backup Enabled +false\n.*"));
        ok("enable-backup-config nightly");
        assertTrue(ok("list-backup-configs -l nightly").matches("(?s).*Auto Backup Enabled +true\n.*"));
        ok("delete-backup-config nightly");
        assertEquals("second\nCommand list-backup-configs executed successfully.\n", ok("list-backup-configs"));
    }

    @Test
    public void refusedConfigsAreNotAdded() {
        ok("create-backup-config nightly");
        assertTrue(fails("create-backup-config nightly").startsWith("A backup configuration named nightly already exists."));
        assertTrue(fails("create-backup-config --schedule nosuch other").startsWith("Schedule nosuch does not exist."));
        // "--" ends the options, so "-bad" reaches the command as the config name, and the create
        // must fail.
        fails("create-backup-config -- -bad");
        fails("create-backup-config --recyclelimit -1 negative");
        fails("create-backup-config --recyclelimit abc text");
        // After five refused creates only nightly is listed, so none of them stored anything.
        assertEquals("nightly\nCommand list-backup-configs executed successfully.\n", ok("list-backup-configs"));
        assertTrue(fails("delete-backup-config nosuch").startsWith("Backup configuration nosuch does not exist."));
        assertTrue(fails("enable-backup-config nosuch").startsWith("Backup configuration nosuch does not exist."));
    }
}
