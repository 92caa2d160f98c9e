/*
 * The admin command list-schedules prints schedule names one per line, or, with --long, one table
 * with a row for each schedule. With a name it checks that the schedule exists and prints either
 * the name or its one-row table. A missing container fails a named request and gives an empty
 * success otherwise.
 */
package com.sun.glassfish.dasrecovery;

import com.sun.enterprise.config.serverbeans.Config;
import com.sun.enterprise.universal.i18n.LocalStringsImpl;
import com.sun.enterprise.util.StringUtils;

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

@Service(name="list-schedules")
@ExecuteOn(value={RuntimeType.DAS})
@Scoped(PerLookup.class)
@CommandLock(CommandLock.LockType.NONE)
@I18n("schedule.list.command")
public class ListSchedules implements AdminCommand {
    
    private static final String EOL = "\n";
    private static final String TAB = "\t";
    private final StringBuilder message = new StringBuilder();
    
    @Inject(name="default-instance-name")
    Config config;
    
    @Inject
    private Habitat habitat;
    
    @Param(primary=true, optional=true)
    @I18n("schedule.list.name")
    private String name;
    
    @Param(shortName="l", optional=true, defaultValue = "false", name = "long")
    @I18n("schedule.list.verbose")    
    private boolean verbose;
    
    private static final LocalStringsImpl strings = new LocalStringsImpl(ListSchedules.class);
    
    public void execute(AdminCommandContext context) {
        final ActionReport report = context.getActionReport();      
                
        Schedules schedules = config.getExtensionByType(Schedules.class);
        if (schedules == null) {
            if (StringUtils.ok(name) == true) {
                report.setMessage(strings.get("schedule.list.notfound", name));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            } else {
                report.setActionExitCode(ActionReport.ExitCode.SUCCESS);            
                return;
            }
        }
        
        // A single formatter is shared so that every verbose row ends up in one table with one set
        // of headings.
        ScheduleFormatter sf = new ScheduleFormatter();
        
        if (StringUtils.ok(name) == true) {
            Schedule sched = schedules.getScheduleByName(name);
            if (sched == null) {
                report.setMessage(strings.get("schedule.list.notfound", name));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            }
            
            // Without --long a found schedule is echoed back by name only.
            if (verbose == false) {
                report.setMessage(name);
                report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
                return;
            }
            
            sf.formatSchedule(sched);
            
            message.append(sf.toString());
            report.setMessage(message.toString());
            report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
            return;
        }
        
        // The first flag puts newlines only between names, so "daily" and "weekly" give
        // "daily\nweekly" with no trailing newline.
        boolean first = true;
        for (Schedule sched : schedules.getSchedules()) {
            if (verbose == true) {
                // Verbose rows only go into the formatter; the table is written once after the
                // loop.
                sf.formatSchedule(sched);
                continue;
            }
            if (first) 
                first = false;
            else 
                message.append(EOL);
            message.append(sched.getName());
        }
        if (verbose == true) {
            // In verbose mode the message buffer holds nothing but this table.
            message.append(sf.toString());
        }
        report.setMessage(message.toString());
        report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
    }
    
}
