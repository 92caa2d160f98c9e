/*
 * On the domain administration server, makes sure the config holds a schedules container and a
 * backup-configs container. Either one is created in a config transaction when it is absent, and a
 * newly created schedules container is seeded with daily, weekly and monthly schedules. A
 * BackupScheduler is then built, one listener is registered on both containers, and update is
 * called once so the scheduler matches the current config. Each batch of change events that
 * reaches the listener calls update again, and shutdown stops the scheduler. On a server that is
 * not the DAS, startup and shutdown do nothing.
 */
package com.sun.glassfish.dasrecovery;

import com.sun.enterprise.config.serverbeans.Config;
import com.sun.enterprise.universal.i18n.LocalStringsImpl;
import com.sun.enterprise.v3.common.PropsFileActionReporter;
import com.sun.logging.LogDomains;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.glassfish.api.ActionReport;
import org.glassfish.api.admin.AdminCommandContext;
import org.glassfish.api.admin.ServerEnvironment;
import org.glassfish.internal.api.PostStartup;
import org.jvnet.hk2.annotations.Inject;
import org.jvnet.hk2.annotations.Scoped;
import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.component.PostConstruct;
import org.jvnet.hk2.component.PreDestroy;
import org.jvnet.hk2.component.Singleton;
import org.jvnet.hk2.config.ConfigListener;
import org.jvnet.hk2.config.ConfigSupport;
import org.jvnet.hk2.config.ObservableBean;
import org.jvnet.hk2.config.SingleConfigCode;
import org.jvnet.hk2.config.TransactionFailure;
import org.jvnet.hk2.config.UnprocessedChangeEvents;

/**
 * The service is a singleton, so the startup path, the listener and preDestroy all share the one
 * scheduler field.
 */
@Scoped(Singleton.class)
@Service
public class DomainBackupService implements 
        PostStartup, 
        PostConstruct, 
        PreDestroy {
    @Inject
    private ServerEnvironment env;
    
    /**
     * The containers read and created here are extensions of this injected config.
     */
    @Inject(name="default-instance-name")
    Config config;
    
    static final Logger logger = LogDomains.getLogger(
                        DomainBackupService.class, "javax.enterprise.system.tools.backup");

    @Inject
    BackupManager backupManager;
    
    /**
     * Stays null when postConstruct returns early, which is why preDestroy checks it before
     * stopping.
     */
    volatile BackupScheduler scheduler;
    
    private static final LocalStringsImpl strings = new LocalStringsImpl(DomainBackupService.class);

    public void postConstruct() {
        // The report is local, so failure messages that the create helpers write into it stay
        // inside this method.
        ActionReport report = new AdminCommandContext(
                    logger, new PropsFileActionReporter()).getActionReport();
        
        // Only the DAS runs backups; elsewhere no containers are created and no scheduler exists.
        if( ! env.isDas()) {
            return;
        }

        // A null result means the container could not be created or read back, so startup ends
        // here with no scheduler and no listeners.
        Schedules schedules = createSchedules(report);
        if (schedules == null)
            return;
        
        BackupConfigs backups = createBackupConfigs(report);
        if (backups == null)
            return;
        
        logger.fine("Initializing Domain Backup Service."); 
        // The scheduler is assigned before the listeners are registered, so a change that arrives
        // at once finds it. It is volatile so that the listener thread sees the assignment.
        scheduler = new BackupScheduler(logger, config, backupManager);
        /*
        * Add a listener to the <schedules> element and all the 
        *<schedule> child elements.
        */
        ConfigListener cl = new ConfigListenerImpl();
        // Listeners are attached to the observable bean behind the config proxy, which
        // ConfigSupport.getImpl returns.
        ObservableBean bean = ConfigSupport.getImpl(schedules);
        bean.addListener(cl);

        /**
        * Add a listener to the <backups> element and all the 
        *<backup-configs> child elements.
        */
        bean = ConfigSupport.getImpl(backups);
        // The same listener instance serves both containers, so a change in either one leads to
        // the same full scheduler update.
        bean.addListener(cl);
        
        // The listener only reacts to later changes, so this first update loads the schedules and
        // backup configs that already exist.
        scheduler.update();
        
    }
    
    /**
     * Uses the same DAS check as postConstruct, so shutdown on other servers leaves things alone.
     */
    public void preDestroy(){
        if( ! env.isDas()) {
            return;
        }
        if (scheduler != null) {
            try {
                scheduler.stop();
            } catch (Exception ex) {
                // A failure to stop is only logged as a warning, so shutdown carries on.
                logger.log(Level.WARNING, "warning.stopping.scheduler", ex);
            }
        }
    }
    
    /**
     * Returns an existing container as it is. Otherwise it adds one to the config, reads it back
     * and seeds the defaults. Defaults are only seeded when the container is new, so a default
     * schedule removed from an existing container is not brought back.
     */
    private Schedules createSchedules(ActionReport report) {
        Schedules schedules = config.getExtensionByType(Schedules.class);
        if (schedules == null) {
            try {
                ConfigSupport.apply(new SingleConfigCode<Config>() {
                    
                @Override
                public Object run(Config parent) throws TransactionFailure {
                    Schedules child = parent.createChild(Schedules.class);
                    parent.getContainers().add(child);
                    return child;
                }
                }, config);
                
                } catch(TransactionFailure e) {
                report.setMessage(strings.get("schedule.create.createconfig.failure"));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                report.setFailureCause(e);
                return null; 
                }
        
            // The child returned by the transaction is not kept, so the container is looked up
            // again to get the committed view.
            schedules = config.getExtensionByType(Schedules.class);
            if (schedules == null) {
                report.setMessage(strings.get("schedules is null"));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return null;
            }
            
            //add default schedules if they are not already there
            manageDefaultSchedules(schedules);
            
         }
        return schedules;
    }
    
    /**
     * Follows the same create-then-reread pattern as createSchedules but seeds no default entries.
     */
    private BackupConfigs createBackupConfigs(ActionReport report) {
        BackupConfigs backups = config.getExtensionByType(BackupConfigs.class);
        if (backups == null) {
            try {
                ConfigSupport.apply(new SingleConfigCode<Config>() {
                    
                    public Object run(Config parent) throws TransactionFailure {
                        BackupConfigs child = parent.createChild(BackupConfigs.class);
                        parent.getContainers().add(child);
                        return child;
                    }
                }, config);
                
            } catch(TransactionFailure e) {
                report.setMessage(strings.get("backup.create.createconfig.failure"));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                report.setFailureCause(e);
                return null; 
            }
            
            backups = config.getExtensionByType(BackupConfigs.class);
            if (backups == null) {
                report.setMessage(strings.get("backupConfigs is null"));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return null;
            }
        }
        
        return backups;
    }
    
    
     /**
     * Creates some default schedules daily, weekly, monthly
     * if these are not present already.
     * @param schedules
     */
    private void manageDefaultSchedules(Schedules schedules) {
        // Each default is checked by name and added only if missing. Arguments run second, minute,
        // hour, day of month, month, day of week, year. Daily is 0,0,0 with every day, weekly
        // limits the day of week to Sun, and monthly limits the day of month to 1. createSchedule
        // only logs failures, so one failed default does not stop the rest.
        Schedule sched = schedules.getScheduleByName("daily");
        if (sched == null) {
            createSchedule(schedules, "daily", "0", "0", "0",
                            "*", "*", "*", "*");
        }
        sched = schedules.getScheduleByName("weekly");
        if (sched == null) {
            createSchedule(schedules, "weekly", "0", "0", "0",
                            "*", "*", "Sun", "*") ;
        }
        
        sched = schedules.getScheduleByName("monthly");
        if (sched == null) {
            createSchedule(schedules, "monthly", "0", "0", "0",
                            "1", "*", "*", "*") ;
        }
    }
    
    /**
     * Adds one named Schedule with all seven time fields to the container in a single transaction.
     * A TransactionFailure is logged as a warning and not rethrown, so callers get no sign of
     * failure.
     */
    private void createSchedule(Schedules schedules, 
                final String name, 
                final String second, 
                final String minute, 
                final String hour,
                final String dayOfMonth, 
                final String month, 
                final String dayOfWeek, 
                final String year) {
        try {
            ConfigSupport.apply(new SingleConfigCode<Schedules>() {

               public Object run(Schedules param) throws
                                                    TransactionFailure, PropertyVetoException {
                    // The child is created from param, the container as passed into the
                    // transaction, and it is added to param's list before the transaction commits.
                    Schedule child = param.createChild(Schedule.class);
                    
                    child.setName(name);
                    child.setSecond(second);
                    child.setMinute(minute);
                    child.setHour(hour);
                    child.setDayOfMonth(dayOfMonth);
                    child.setMonth(month);
                    child.setDayOfWeek(dayOfWeek);
                    child.setYear(year);
                    param.getSchedules().add(child);
                    return child;
                 }
            }, schedules);
            
        } catch(TransactionFailure e) {
            logger.log(Level.WARNING, "warning.create.default.schedule", e);
        }
    }
    
    private class ConfigListenerImpl implements ConfigListener {

            /**
             * The event details are only logged; any batch leads to a full scheduler.update. The
             * empty UnprocessedChangeEvents returned reports every change as handled.
             */
            public UnprocessedChangeEvents changed(PropertyChangeEvent[] pces) {
                
                // The guard keeps the per-event string building from running unless FINE logging
                // is on.
                if( logger.isLoggable(Level.FINE) ) {
                    int i=0;
                    for (PropertyChangeEvent pce : pces) {
                        logger.log(Level.FINE, "DomainBackupService: Child change: " + (i++) 
                                + ". "  
                                + " PROP ID " + pce.getPropagationId() + " " 
                                + pce.getPropertyName()
                                + " NEW " + pce.getNewValue() + " (" 
                                + ((pce.getNewValue() == null) ? "null" : pce.getNewValue().getClass().getName()) + ")" 
                                + " OLD " + pce.getOldValue() + " (" 
                                + ((pce.getOldValue() == null) ? "null" : pce.getOldValue().getClass().getName())
                                );
                    }
                }
                // The scheduler is non-null here because listeners are only registered after it is
                // assigned.
                scheduler.update();
                return new UnprocessedChangeEvents(new ArrayList<>());
            }
            
    }
    
}
