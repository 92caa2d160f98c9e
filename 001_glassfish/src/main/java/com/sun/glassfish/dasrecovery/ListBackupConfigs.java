/*
 * The admin command list-backup-configs reads backup configs without changing them. With no name
 * it lists every config name one per line, or, with --long, a details table for each config. With
 * a name it prints that name, or, with --long, its details followed by the table for the schedule
 * it references. If there is no container, a named request fails and an unnamed one succeeds with
 * no message.
 */
package com.sun.glassfish.dasrecovery;

import com.sun.enterprise.admin.util.RowFormatter;
import com.sun.enterprise.config.serverbeans.Config;
import com.sun.enterprise.universal.i18n.LocalStringsImpl;
import com.sun.enterprise.util.StringUtils;

import java.util.Date;

import org.glassfish.api.ActionReport;
import org.glassfish.api.I18n;
import org.glassfish.api.Param;
import org.glassfish.api.admin.AdminCommand;
import org.glassfish.api.admin.AdminCommandContext;
import org.glassfish.api.admin.CommandLock;
import org.glassfish.api.admin.ExecuteOn;
import org.glassfish.api.admin.RuntimeType;
import org.jvnet.hk2.annotations.Inject;
import org.jvnet.hk2.annotations.Scoped;
import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.component.Habitat;
import org.jvnet.hk2.component.PerLookup;

/**
 * Asks for no command lock, and per-lookup scope gives each run a fresh instance.
 */
@Service(name="list-backup-configs")
@ExecuteOn(value={RuntimeType.DAS})
@Scoped(PerLookup.class)
@CommandLock(CommandLock.LockType.NONE)
@I18n("backup.list.command")
public class ListBackupConfigs implements AdminCommand {
    
    private static final String EOL = "\n";
    private static final String TAB = "\t";
    // Output is built in this field, which starts empty because each run gets a new instance.
    private final StringBuilder message = new StringBuilder();
  
    @Inject(name="default-instance-name")
    Config config;
    
    @Inject
    private Habitat habitat;
    
    @Param(primary=true, optional=true)
    @I18n("backup.list.name")
    private String name;
    
    @Param(shortName="l", optional=true, defaultValue = "false", name = "long")
    @I18n("backup.list.verbose")    
    private boolean verbose;
    
    private static final LocalStringsImpl strings = new LocalStringsImpl(ListBackupConfigs.class);
    
    // These headings are resolved from the localized strings once for each command instance.
    private final String NOTHING_TO_LIST = 
                                strings.get("nothing.to.list");   
    
    private final String NAME = 
            strings.get("backup.list.namebc");                                

    private final String BACKUP_DIR = 
            strings.get("backup.list.backupdir");   
        
    private final String SCHEDULE = 
            strings.get("backup.list.schedule");   
        
    private final String RECYCLE_LIMIT =
            strings.get("backup.list.recyclelimit"); 

    private final String CONFIG_ONLY =
            strings.get("backup.list.configonly"); 
        
    private final String AUTOBACKUP_ENABLED =
            strings.get("backup.list.autobackupenabled");    
        
    private final String ACTIVEBACKUP_ENABLED =
            strings.get("backup.list.activebackupenabled"); 
        
    private final String LAST_BACKUP_SUCCESS =
            strings.get("backup.list.lastsuccessfulbackup");
        
    private final String LAST_BACKUP_ATTEMPT =
            strings.get("backup.list.lastattemptbackup");
        
    public void execute(AdminCommandContext context) {
        final ActionReport report = context.getActionReport();      
                
        BackupConfigs backupConfigs = config.getExtensionByType(BackupConfigs.class);
        if (backupConfigs == null) {
            // Asking for one name when no container exists is a failure, but listing nothing is a
            // success with an empty message.
            if (StringUtils.ok(name) == true) {
                report.setMessage(strings.get("backup.list.notfound", name));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            } else {
                report.setActionExitCode(ActionReport.ExitCode.SUCCESS);            
                return;
            }
        }
        
        if (StringUtils.ok(name) == true) {
            
            //get the BackupConfig by name 
            // if backup config is not found - fail 
            // otherwise
            //      if verbose, get all info about the schedule
            //      else, just print name
            BackupConfig backupConfig = backupConfigs.getBackupConfigByName(name);
            // An unknown name fails whether or not --long was given.
            if (backupConfig == null) {
                report.setMessage(strings.get("backup.list.notfound", name));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            }
            
            // just print name of the matching backup config
            if (verbose == false) {
                report.setMessage(name);
                report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
                return;
            }
            
            // print details about the matching backup config
            StringBuilder sb = new StringBuilder();
            // The details table comes first, then the optional schedule section.
            sb.append(generateBackupDetails(backupConfig));
            // just one schedule
            
            Schedules schedules = config.getExtensionByType(Schedules.class);
            if (schedules != null) {
                // The config's schedule value is used as a schedule name. If that schedule or the
                // schedules container is absent, only the details are printed.
                Schedule sched = schedules.getScheduleByName(
                                                backupConfig.getSchedule());

                if (sched != null) {
                    ScheduleFormatter sf = new ScheduleFormatter();
                    sf.formatSchedule(sched);

                    sb.append( EOL + strings.get("backup.list.scheddetails") + EOL);
                    sb.append(sf.toString());
                }
            }
            report.setMessage(sb.toString());
            report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
            return;
        }
        
        
        /*
         * There is no particular backup configuration named by the user.
        */
        if (backupConfigs.getBackupConfigs().isEmpty()) {
            // An existing but empty container gets the localized nothing-to-list message instead
            // of empty output.
            report.setMessage(NOTHING_TO_LIST);
            report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
            return;
        }
        for (BackupConfig backupConfig : backupConfigs.getBackupConfigs()) {
            if (verbose == true) {
                // In verbose mode each config adds a whole details table followed by a newline.
                message.append(generateBackupDetails(backupConfig) + EOL );
                continue;
            }
            message.append(backupConfig.getName() + EOL);
        }
        if (message.length() != 0) {
            // Drops the last newline, for example "a\nb\n" becomes "a\nb".
            report.setMessage(message.substring(0, message.length() - 1));
        }
        report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
    }

    // Builds a one-row RowFormatter table, and the headings must stay in the same order as the
    // value array.
    private String generateBackupDetails(BackupConfig backupConfig) {
        String[] headings = { NAME, 
                              AUTOBACKUP_ENABLED, 
                              SCHEDULE,
                              RECYCLE_LIMIT,
                              CONFIG_ONLY,
                              ACTIVEBACKUP_ENABLED,
                              BACKUP_DIR,
                              LAST_BACKUP_ATTEMPT,
                              LAST_BACKUP_SUCCESS
                             };
        RowFormatter rf = new RowFormatter(headings);
        // The two timestamps are stored as strings of epoch milliseconds and shown through
        // Date.toString in the JVM's default zone, so "0" shows the epoch instant. A null value
        // shows as empty, and a non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        return rf.addColumn(
                        new Object[] {
                                backupConfig.getName(), 
                                backupConfig.getAutoBackupEnabled(), 
                                backupConfig.getSchedule(),
                                backupConfig.getRecycleLimit(),
                                backupConfig.getConfigOnly(),
                                backupConfig.getActiveBackupEnabled(),
                                backupConfig.getBackupDir(),
                                (backupConfig.getTimeOfLastBackupAttempt() != null) ? 
                            new Date(Long.parseLong(backupConfig.getTimeOfLastBackupAttempt())).toString() : "",
                                (backupConfig.getTimeOfLastBackupSuccess() != null) ?
                            new Date(Long.parseLong(backupConfig.getTimeOfLastBackupSuccess())).toString() : ""
                      });
    }
}
