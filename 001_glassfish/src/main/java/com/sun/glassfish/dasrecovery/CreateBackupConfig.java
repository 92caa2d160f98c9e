/*
 * Creates a named backup configuration under the BackupConfigs extension of the injected Config,
 * creating that container first if it is absent. execute validates before it writes: a given
 * schedule must name an existing Schedule, which generateMissingSchedWarning checks, and when the
 * container already exists the name must not be taken. Each write goes through its own
 * ConfigSupport.apply call, so creating the container and adding the new entry are two separate
 * transactions. Every failure sets a message and the FAILURE exit code on the report and returns
 * at once; only the full path ends with SUCCESS.
 */
package com.sun.glassfish.dasrecovery;

import com.sun.enterprise.config.serverbeans.Config;
import com.sun.enterprise.universal.i18n.LocalStringsImpl;
import com.sun.enterprise.util.StringUtils;

import java.beans.PropertyVetoException;

import org.glassfish.api.ActionReport;
import org.glassfish.api.I18n;
import org.glassfish.api.Param;
import org.glassfish.api.admin.AdminCommand;
import org.glassfish.api.admin.AdminCommandContext;
import org.glassfish.api.admin.ExecuteOn;
import org.glassfish.api.admin.RuntimeType;
import org.glassfish.api.admin.config.ModelBinding;
import org.jvnet.hk2.annotations.Inject;
import org.jvnet.hk2.annotations.Scoped;
import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.component.Habitat;
import org.jvnet.hk2.component.PerLookup;
import org.jvnet.hk2.config.ConfigSupport;
import org.jvnet.hk2.config.SingleConfigCode;
import org.jvnet.hk2.config.TransactionFailure;

/**
 * A command to create a Backup Configuration.
 *
 */
@Service(name="create-backup-config")
@ExecuteOn(RuntimeType.DAS)
@Scoped(PerLookup.class)
@I18n("backup.config.command")
public class CreateBackupConfig implements AdminCommand {

    /**
     * Holds both the BackupConfigs container this command writes to and the Schedules extension
     * that the schedule option must refer to.
     */
    @Inject(name="default-instance-name")
    Config config;

    @Inject
    private Habitat habitat;

    /**
     * Optional, but when given it must match the name of an existing Schedule, or the command
     * fails before changing the config.
     */
    @Param(optional=true) @I18n("backup.config.schedule")
    @ModelBinding(type=BackupConfig.class,getterMethodName="getSchedule")
    private String schedule;

    @Param(optional=true) @I18n("backup.config.directory")
    private String backupDir;

    @Param(optional=true) @I18n("backup.config.recyclelimit")
    @ModelBinding(type=BackupConfig.class,getterMethodName="getRecycleLimit")
    private String recycleLimit;

    /**
     * Booleans are written to the config as the strings "true" or "false", so an omitted option
     * still stores its default value.
     */
    @Param(optional=true, defaultValue="false") @ModelBinding(type=BackupConfig.class, getterMethodName = "getConfigOnly") @I18n("backup.config.configonly")
    private boolean configOnly;

    @Param(optional=false, primary=true) @I18n("backup.config.name")
    private String  name;

    @Param(optional = true, defaultValue = "false") @ModelBinding(type=BackupConfig.class, getterMethodName = "getActiveBackupEnabled") @I18n("backup.config.activebackupenabled")
    private boolean activeBackupEnabled;

    @Param(optional = true, defaultValue = "true") @ModelBinding(type=BackupConfig.class,getterMethodName="getAutoBackupEnabled")
    private boolean autoBackupEnabled;

    private final static LocalStringsImpl strings =
    new LocalStringsImpl(CreateBackupConfig.class);


    public void execute(final AdminCommandContext context) {
        final ActionReport report = context.getActionReport();

        // Check first for the existence of the BackupConfigs
        BackupConfigs backupConfigs =
                config.getExtensionByType(BackupConfigs.class);

        // Checked before the container is created, so a bad schedule name leaves the config
        // untouched.
        if (StringUtils.ok(schedule)) {
            String msg = generateMissingSchedWarning(schedule);

            if (msg != null) {
                report.setMessage(msg);
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            }
        }
        // A freshly created container holds no entries, so the duplicate-name check is only needed
        // on the else branch.
        if (backupConfigs == null) {
            try {
                // createChild only builds the bean; adding it to the parent's containers inside
                // the transaction is what attaches it to the Config.
                ConfigSupport.apply(new SingleConfigCode<Config>() {

                    public Object run(Config parent)
                            throws TransactionFailure {
                        BackupConfigs child =
                                parent.createChild(BackupConfigs.class);
                        parent.getContainers().add(child);
                        return child;
                    }
                }, config);
            } catch (TransactionFailure e) {
                report.setMessage(strings.get("backup.create.createconfig.failure"));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                report.setFailureCause(e);
                return;
            }

            // Now reload it
            backupConfigs =
                    config.getExtensionByType(BackupConfigs.class);

            // Something is wrong - I just created it and it's not here...
            if (backupConfigs == null) {
                report.setMessage(strings.get("XXX: backupConfigs is null"));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            }
        } else {
            // For example, if an entry named "nightly" already exists, asking for "nightly" again
            // fails here with the nameexists message.
            if (backupConfigs.getBackupConfigByName(name) != null) {
                report.setMessage(strings.get("backup.create.nameexists.failure", name));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            }
        }

        try {
            // Second transaction against the container: optional string options are set only when
            // non-empty per StringUtils.ok, so omitted ones stay unset on the new entry.
            ConfigSupport.apply(new SingleConfigCode<BackupConfigs>() {

                public Object run(BackupConfigs param)
                        throws PropertyVetoException, TransactionFailure {
                    BackupConfig child =
                            param.createChild(BackupConfig.class);
                    if (StringUtils.ok(name))
                        child.setName(name);
                    if (StringUtils.ok(schedule)) {
                        child.setSchedule(schedule);
                    }
                    if (StringUtils.ok(backupDir))
                        child.setBackupDir(backupDir);
                    if (StringUtils.ok(recycleLimit))
                        child.setRecycleLimit(recycleLimit);
                    // Unlike the optional strings, configOnly is always stored.
                    child.setConfigOnly(configOnly ? "true" : "false");

                    if (StringUtils.ok(recycleLimit))
                        child.setAutoBackupEnabled("false");
                    child.setAutoBackupEnabled(autoBackupEnabled ? "true" : "false");
                    child.setActiveBackupEnabled((activeBackupEnabled ? "true" : "false"));

                    // Appending the child to the container's list is what makes it part of the
                    // config; the returned value is not used by execute.
                    param.getBackupConfigs().add(child);

                    return child;
                }
            }, backupConfigs);
        } catch (TransactionFailure e) {
            // A container created by the first transaction stays in place, because that
            // transaction has already committed.
            report.setMessage(strings.get("backup.create.createconfig.failure"));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            report.setFailureCause(e);
            return;
        }

        report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
    }

    /**
     * Returns a localized "no schedule" message when the Schedules extension is missing or has no
     * entry with this name, and null when the schedule exists; execute treats any non-null result
     * as failure.
     */
    private String generateMissingSchedWarning(String scheduleName) {
        Schedules schedules = config.getExtensionByType(Schedules.class);

        if (schedules == null)
            return strings.get("backup.create.nosched", scheduleName);

        Schedule sched = schedules.getScheduleByName(scheduleName);

        if (sched == null) {
            return strings.get("backup.create.nosched", scheduleName);
        }
        return null;
    }
}
