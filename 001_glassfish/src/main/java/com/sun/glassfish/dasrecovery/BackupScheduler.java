/*
 * Schedules automatic backups from the domain configuration, keeping one armed timer task at a
 * time. scheduleNextBackup reads the Schedules and BackupConfigs extensions and computes each
 * enabled, valid config's next timeout from its last attempt. It then arms a java.util.Timer task
 * for the earliest one. When fired, that task calls BackupManager.backup and then rebuilds the
 * schedule, so each run chains to the next. The object monitor and a one-permit semaphore keep
 * update() and a running backup from rescheduling at once.
 */
package com.sun.glassfish.dasrecovery;

import com.sun.enterprise.config.serverbeans.Config;
import com.sun.enterprise.util.StringUtils;
import com.sun.enterprise.v3.common.PropsFileActionReporter;

import java.util.Calendar;
import java.util.Date;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.glassfish.api.admin.AdminCommandContext;

/**
 * Backup scheduler
 */
public class BackupScheduler {

    private final Logger logger;
    private final Config config;
    private final BackupManager backupManager;
    /**
     * Locks against scheduleNextBackup(). Since scheduleNextBackup()
     * can be called from within the backup thread this cannot be
     * a lock against 'this'.
     */
    private final Semaphore scheduleLock = new Semaphore(1);
    /**
     * The task most recently armed. A firing task that no longer matches this field returns
     * without backing up.
     */
    private BackupTimerTask currentTimerTask = null;
    /**
     * Created lazily and discarded when nothing is scheduled, because a cancelled Timer accepts no
     * new tasks.
     */
    private Timer timer = null;
    
    // Reference time used for backups that have no recorded attempt
    private static final Date startDate = Calendar.getInstance().getTime();

    public BackupScheduler(final Logger logger, final Config config, final BackupManager backupManager) {
        this.logger = logger;
        this.config = config;
        this.backupManager = backupManager;
    }

    /**
     * Cancelling stops pending tasks but not a running one, so the current task's latch is awaited
     * outside the monitor. A task that has not started has no latch, and this returns at once.
     */
    public void stop() throws InterruptedException {
        final BackupTimerTask tmpTask;

        // Timer timer is thread-safe.
        synchronized (this) {
            if (timer != null) {
             timer.cancel();
            }
            tmpTask = currentTimerTask;
        }

        if (tmpTask != null) {
            tmpTask.await();
        }
    }

    /**
     * Updates the schedule based on the current configuration
     * of Schedules and BackupConfigs.
     */
    public synchronized void update() {
        // While a scheduled backup holds the permit this call does nothing; that task rebuilds the
        // schedule itself when it finishes.
        if (scheduleLock.tryAcquire()) {
            try {
                scheduleNextBackup();
            } finally {
                scheduleLock.release();
            }
        }
    }
    
    /**
     * Callers hold both the monitor and the permit. Example: A due at 02:00 and B at 01:00 sort
     * with B first, so only B is armed; once B's new attempt time is recorded, its next timeout
     * moves later and A may come first.
     */
    private void scheduleNextBackup() {
        final Schedules schedules = config.getExtensionByType(Schedules.class);
        final BackupConfigs backups = config.getExtensionByType(BackupConfigs.class);
        // Earlier tasks stay in the Timer queue; clearing this makes them stale so they skip when
        // they fire.
        currentTimerTask = null;
        SortedMap<Calendar, BackupConfig> sortedBackups =
                new TreeMap<Calendar, BackupConfig>();
        /**
         * Build up the sorted map of BackupConfig objects by their timeouts.
         */
        if ((backups != null) && (schedules != null)) {
            for (BackupConfig backup : backups.getBackupConfigs()) {
                // Exact, case-sensitive match, so a value such as "TRUE" leaves the config
                // unscheduled.
                if (backup.getAutoBackupEnabled().equals("true")) {
                    if (validateBackupConfig(backup, schedules)) {
                        // With no usable attempt time, the next timeout counts from when this
                        // class was loaded. A stored 0 counts as none, and non-numeric text is
                        // logged and also falls back here.
                        Date last = startDate;
                        String lastStr = backup.getTimeOfLastBackupAttempt();
                        
                        if (lastStr != null) {
                            try {
                                long lastLong = Long.parseLong(lastStr);
                                if (lastLong != 0) {
                                    last = new Date(lastLong);
                                }
                            } catch (NumberFormatException ex) {
                                logger.log(Level.WARNING, "warning.invalid.backup.time", new Object[]{lastStr, backup.getName()});
                            }
                        }
                        
                        TimerSchedule timerSchedule = new TimerSchedule(toScheduleExpression(schedules.getScheduleByName(backup.getSchedule())));
                        // Configs with identical next timeouts share one key. The later one
                        // overwrites the earlier, so only one of them runs at that time. A
                        // schedule that never fires again has no next timeout and is left out.
                        Calendar nextTimeout = timerSchedule.getNextTimeout(last);
                        if (nextTimeout != null) {
                            sortedBackups.put(nextTimeout, backup);
                        }
                        
                        if (logger.isLoggable(Level.INFO)) {
                            logger.log(Level.INFO, "info.enable.backup", new Object[]{backup.getName(), backup.getSchedule()});
                        }
                    }
                    else {
                        logger.log(Level.WARNING, "warning.backup.validation", backup.getName());
                    }
                }
            }
        }

        if (!sortedBackups.isEmpty()) {
            if (timer == null) {
                timer = new Timer("DAS Backup");
            }

            Calendar firstKey = sortedBackups.firstKey();
            BackupConfig backup = sortedBackups.get(firstKey);
            currentTimerTask = new BackupTimerTask(backup);
            // Only the earliest config is armed. If its time has already passed, Timer runs the
            // task immediately.
            timer.schedule(currentTimerTask, firstKey.getTime());

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "BackupScheduler: Next backup is " + backup.getName() + " at " + firstKey.getTime());
            }
        }
        else if (sortedBackups.isEmpty()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (logger.isLoggable(Level.FINE)) {
                if (backups == null || backups.getBackupConfigs().isEmpty()) {
                    logger.log(Level.FINE, "BackupScheduler: Not enabled. No backups.");
                }
                else if (schedules == null || schedules.getSchedules().isEmpty()) {
                    logger.log(Level.FINE, "BackupScheduler: Not enabled. No schedules.");
                }
                else {
                    logger.log(Level.FINE, "BackupScheduler: Not enabled. No valid or enabled backups.");
                }
            }
        }
    }

    /**
     * One scheduled run of a single config; its latch lets stop() wait for that run to end.
     */
    private class BackupTimerTask extends TimerTask {

        private final BackupConfig backup;
        /**
         * Set only when a run actually starts, so it stays null for skipped or unfired tasks.
         */
        private CountDownLatch latch;

        BackupTimerTask(BackupConfig backup) {
            this.backup = backup;
        }

        public void await() throws InterruptedException {
            final CountDownLatch tmpLatch;
            synchronized (this) {
                tmpLatch = latch;
            }
            if (tmpLatch != null) {
                tmpLatch.await();
            }
        }

        @Override
        public void run() {
            /*
             * Since scheduleNextBackup() can be called from a previous
             * time the schedule for this backup was generated, scheduleNextBackup()
             * must lock against the running backup and vice versa.  This
             * protection only applies for backups called by the scheduler.
             */
            CountDownLatch tmpLatch = null;
            try {
                synchronized (BackupScheduler.this) {
                    if (currentTimerTask != this) {
                        return;
                    }
                    // Set before the permit is taken, so even an interrupted acquire reaches the
                    // countdown in the outer finally.
                    tmpLatch = latch = new CountDownLatch(1);
                    try {
                        // Taken under the monitor and held after leaving it, so update() calls
                        // during the backup return instead of blocking.
                        scheduleLock.acquire();
                    } catch (InterruptedException ex) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, "BackupScheduler: Not performing " + backup.getName() + " backup on " + backup.getSchedule() + " schedule due to interrupt.");
                        }
                        return;
                    }
                }

                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "info.started.backup", new Object[]{backup.getName(), backup.getSchedule()});
                }
                if (backupManager != null) {
                    // A fresh reporter is used per run. Its result is not checked, and the next
                    // backup is scheduled regardless, also when the backup throws.
                    try {
                        // A fresh reporter per run whose outcome is never read. A RuntimeException
                        // is only logged, so rescheduling still happens.
                        backupManager.backup(backup, new AdminCommandContext(logger, new PropsFileActionReporter()));
                    } catch (RuntimeException ex) {
                        logger.log(Level.SEVERE, "severe.scheduled.backup.failed", ex);
                    }
                }
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "info.completed.backup", backup.getName());
                }

                synchronized (BackupScheduler.this) {
                    try {
                        // Arms the next task from the current configuration. The finally returns
                        // the permit even if scheduling throws.
                        scheduleNextBackup();
                    } finally {
                        scheduleLock.release();
                    }
                }
            } finally {
                // Reached on every exit path, including the early returns, so a waiting stop() is
                // released.
                if (tmpLatch != null) {
                    tmpLatch.countDown();
                    tmpLatch = null;
                }
            }
        }
    }

    /**
     * True only when the schedule name passes StringUtils.ok and names an existing Schedule.
     */
    private static boolean validateBackupConfig(BackupConfig bc, Schedules scheds) {
        String schedName = bc.getSchedule();
        if (StringUtils.ok(schedName)) {
            Schedule sched = scheds.getScheduleByName(schedName);
            if (sched == null) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies seven time fields from the Schedule onto a new ScheduleExpression for TimerSchedule.
     */
    private static ScheduleExpression toScheduleExpression(Schedule schedule) {
       final ScheduleExpression expression = new ScheduleExpression();
       expression.second(schedule.getSecond());
       expression.minute(schedule.getMinute());
       expression.hour(schedule.getHour());
       expression.dayOfMonth(schedule.getDayOfMonth());
       expression.month(schedule.getMonth());
       expression.dayOfWeek(schedule.getDayOfWeek());
       expression.year(schedule.getYear());
       return expression;
    }
}
