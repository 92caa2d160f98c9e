package com.sun.glassfish.dasrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.enterprise.config.serverbeans.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class BackupRunTest extends StandInDasTest {

    @Test
    public void startBackupWritesAFileAndResumesTheDomain() throws Exception {
        File dir = new File(folder.getRoot(), "backups");
        ok("create-backup-config --backupdir " + dir + " nightly");
        assertEquals("Command _start-backup executed successfully.\n", ok("_start-backup nightly"));
        // One successful run leaves exactly one file in the backup directory.
        assertEquals(1, dir.list().length);
        String details = ok("list-backup-configs --long nightly");
        // \w{3} matches the abbreviated day name that starts each printed date, so both an attempt
        // date and a success date must be present.
        assertTrue(details, details.matches("(?s).*Last Backup Attempt +\\w{3} .*\nLast Successful Backup +\\w{3} .*"));
        // After the backup the domain must not be left suspended.
        assertTrue(ok("suspend-domain --_test=true").startsWith("SUSPENDED=FALSE"));
        assertTrue(fails("_start-backup nosuch").startsWith("Backup configuration nosuch does not exist."));
    }

    @Test
    public void failedBackupIsReportedAndNotRecordedAsSuccess() throws Exception {
        File notADir = folder.newFile("file");
        // A directory below a regular file cannot be created, so backup-domain fails.
        ok("create-backup-config --backupdir " + notADir + "/sub broken");
        String out = fails("_start-backup broken");
        // On this path the backup process exits non-zero and the message carries the asadmin
        // command line it ran.
        assertTrue(out, out.startsWith("The backup command exited with a non-zero status: asadmin backup-domain"));
        String root = System.getProperty("com.sun.aas.installRoot");
        // Pointing the install root at the temporary folder makes the run fail with a different
        // message; finally puts the property back so later tests see the real install root.
        System.setProperty("com.sun.aas.installRoot", folder.getRoot().getPath());
        try {
            assertTrue(fails("_start-backup broken").startsWith("The backup-domain command failed: "));
        } finally {
            System.setProperty("com.sun.aas.installRoot", root);
        }
        String details = ok("list-backup-configs --long broken");
        // "Last Successful Backup" is followed straight by a line break: the attempt was recorded
        // but no success date was.
        assertTrue(details, details.matches("(?s).*Last Backup Attempt +\\w{3} .*\nLast Successful Backup\nSchedule:.*"));
        assertTrue(ok("suspend-domain --_test=true").startsWith("SUSPENDED=FALSE"));
    }

    @Test
    public void scheduledBackupRunsAndMovesOnToItsNextTime() throws Exception {
        File dir = new File(folder.getRoot(), "scheduled");
        // A schedule fixed to 2001 has no next time, so the config using it must not stop the
        // every-second config from running.
        ok("create-schedule --year 2001 past");
        ok("create-backup-config --schedule past never");
        ok("create-schedule --second * --minute * --hour * everysecond");
        ok("create-backup-config --schedule everysecond --backupdir " + dir + " quick");
        // Polls up to 100 times at 100 ms, about ten seconds, until two backup files exist, which
        // needs at least two scheduled runs.
        for (int i = 0; i < 100 && (dir.list() == null || dir.list().length < 2); i++) {
            Thread.sleep(100);
        }
        assertTrue(dir.list() != null && dir.list().length >= 2);
    }

    @Test
    public void scheduledBackupThatThrowsIsScheduledAgain() throws Exception {
        ok("create-schedule --second * --minute * --hour * everysecond");
        ok("create-backup-config --schedule everysecond --activebackupenabled=true --backupdir "
                + new File(folder.getRoot(), "scheduled") + " quick");
        BackupManager backupManager = das.getHabitat().getByContract(BackupManager.class);
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch secondRun = new CountDownLatch(1);
        // A scheduler of the test's own whose backup action throws on its first run and calls
        // BackupManager after that; the latch opens only if the scheduler runs again after the
        // exception.
        BackupScheduler scheduler = new BackupScheduler(DomainBackupService.logger,
                das.getHabitat().getComponent(Config.class, "default-instance-name"), (config, context) -> {
                    if (runs.incrementAndGet() == 1) {
                        throw new IllegalStateException("first run fails");
                    }
                    backupManager.backup(config, context);
                    secondRun.countDown();
                });
        scheduler.update();
        try {
            // await gives false if no second run comes within five seconds, failing the test; stop
            // in finally ends the scheduler either way.
            assertTrue(secondRun.await(5, TimeUnit.SECONDS));
        } finally {
            scheduler.stop();
        }
    }

    @Test
    public void suspendAndResume() {
        assertTrue(ok("suspend-domain --message maintenance").startsWith("Admin commands suspended at "));
        assertTrue(ok("suspend-domain --_test=true").startsWith("SUSPENDED=TRUE"));
        // While suspended, other admin commands fail and their message carries the reason given to
        // suspend-domain.
        assertTrue(fails("create-backup-config nightly").contains("Reason: maintenance"));
        String again = fails("suspend-domain");
        // A second suspend fails and repeats the time and reason of the first.
        assertTrue(again, again.matches("Admin commands were already suspended at .* Reason: maintenance\n.*\n"));
        assertTrue(ok("resume-domain").startsWith("Admin commands resumed at "));
        assertTrue(fails("resume-domain").startsWith("Admin commands are not suspended."));
        // After resuming, the create that failed while suspended succeeds.
        ok("create-backup-config nightly");
    }

    @Test
    public void badTimeoutIsRefused() {
        // Non-numeric and negative timeouts are both refused, and the next line shows a refused
        // suspend leaves the domain running.
        assertTrue(fails("suspend-domain --timeout abc").startsWith("Invalid timeout abc."));
        assertTrue(fails("suspend-domain --timeout -1").startsWith("Invalid timeout -1."));
        assertTrue(ok("suspend-domain --_test=true").startsWith("SUSPENDED=FALSE"));
    }
}
