/*
 * Removes one named Schedule from the Schedules extension of the injected Config, but refuses
 * while any BackupConfig still refers to it. execute checks that the container exists, that the
 * name is non-empty and that the schedule exists. It then calls scheduleInUse, which gathers the
 * names of the backup configs that refer to the schedule into a buffer for the failure message.
 * Only when all these checks pass does a ConfigSupport.apply transaction remove the entry.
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
import org.glassfish.api.admin.ExecuteOn;
import org.glassfish.api.admin.RuntimeType;
import org.jvnet.hk2.annotations.Inject;
import org.jvnet.hk2.annotations.Scoped;
import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.component.Habitat;
import org.jvnet.hk2.component.PerLookup;
import org.jvnet.hk2.config.ConfigSupport;
import org.jvnet.hk2.config.SingleConfigCode;
import org.jvnet.hk2.config.TransactionFailure;

@Service(name="delete-schedule")
@ExecuteOn(RuntimeType.DAS)
@Scoped(PerLookup.class)
@I18n("schedule.delete.command")
public class DeleteSchedule implements AdminCommand {

    @Inject(name="default-instance-name")
    Config config;

    @Inject
    private Habitat habitat;

    @Param(primary = true, optional=false )  @I18n("schedule.delete.name")
    private String  name;
    private final static LocalStringsImpl strings =
        new LocalStringsImpl(DeleteSchedule.class);


    public void execute(final AdminCommandContext context) {
        final ActionReport report = context.getActionReport();

        // Check first for the existence of the Schedules extension
        final Schedules schedules =
            config.getExtensionByType(Schedules.class);

        if (schedules == null) {
            report.setMessage(strings.get("schedule.delete.notfound"));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }
        if (!StringUtils.ok(name)) {
            report.setMessage(strings.get("schedule.delete.badname"));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }

        Schedule sched = schedules.getScheduleByName(name);
        if (sched == null) {
            report.setMessage(strings.get("schedule.delete.notfound", name));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }

        // Filled by scheduleInUse with the names of the referring backup configs; it stays empty
        // when the schedule is unused.
        StringBuffer    bcNames = new StringBuffer();
        // Blocking deletion here keeps every BackupConfig naming a schedule that exists, which is
        // the rule create-backup-config enforces.
        if (scheduleInUse(name, bcNames)) {
            report.setMessage(strings.get("schedule.inuse", bcNames));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }

        try {
            ConfigSupport.apply(new SingleConfigCode<Schedules>() {

                // Repeats the lookup on the transaction's param and removes that entry from the
                // container's list.
                public Object run(Schedules param) throws TransactionFailure {
                    Schedule schedule = param.getScheduleByName(name);
                    param.getSchedules().remove(schedule);
                    return param;
                }

            }, schedules);
        }
        catch (TransactionFailure e) {
            report.setMessage(strings.get("schedule.delete.failure", name));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            report.setFailureCause(e);
            return;
        }

        report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
    }

    /**
     * Walks every BackupConfig and appends the name of each one whose schedule equals name,
     * separated by ", "; for example, configs "daily" and "weekly" on this schedule give "daily,
     * weekly" and true. Returns false with the buffer untouched when the extension is missing or
     * nothing matches.
     */
    private boolean scheduleInUse( String name, StringBuffer bcNames) {
        boolean bcExists = false;
        boolean needComma = false;

        BackupConfigs   backupConfigs = config.getExtensionByType(BackupConfigs.class);

        if (backupConfigs == null)
            return false;

        for (BackupConfig backupConfig : backupConfigs.getBackupConfigs()) {
            if (backupConfig.getSchedule().equals(name)) {
                // needComma becomes true only after the first append, so the separator goes before
                // the second and later names only.
                if (needComma)
                    bcNames.append(", ");
                bcNames.append(backupConfig.getName());
                needComma = true;
                bcExists = true;
            }
        }

        return bcExists;
    }
}
