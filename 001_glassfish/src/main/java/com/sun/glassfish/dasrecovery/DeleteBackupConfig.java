/*
 * Removes one named BackupConfig from the BackupConfigs extension of the injected Config. execute
 * checks, in order, that the container exists, that a non-empty name was given, and that an entry
 * by that name exists, failing with a localized message at the first miss. Only then does a
 * ConfigSupport.apply transaction look the entry up again and remove it, and the report gets
 * SUCCESS.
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

/**
 * PerLookup scope gives each run its own instance, so the injected name parameter is never shared
 * between runs.
 */
@Service(name="delete-backup-config")
@ExecuteOn(RuntimeType.DAS)
@Scoped(PerLookup.class)
@I18n("backup.delete.command")
public class DeleteBackupConfig implements AdminCommand {

    @Inject(name="default-instance-name")
    Config config;

    @Inject
    private Habitat habitat;

    @Param(primary = true, optional=false )  @I18n("backup.delete.name")
    private String  name;
    private final static LocalStringsImpl strings =
        new LocalStringsImpl(DeleteBackupConfig.class);



    public void execute(final AdminCommandContext context) {
        final ActionReport report = context.getActionReport();

        // Check first for the existence of the BackupConfigs
        final BackupConfigs backupConfigs =
            config.getExtensionByType(BackupConfigs.class);

        // The container check comes first, so with no BackupConfigs at all the message carries no
        // name.
        if (backupConfigs == null) {
            report.setMessage(strings.get("backup.delete.notfound"));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }
        if (!StringUtils.ok(name)) {
            report.setMessage(strings.get("backup.delete.badname"));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }

        // This lookup only decides whether to go on; the transaction below repeats the lookup on
        // its own param, so the removal acts on the bean it is given.
        if (backupConfigs.getBackupConfigByName(name) == null) {
            report.setMessage(strings.get("backup.delete.notfound", name));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }

        try {
            ConfigSupport.apply(new SingleConfigCode<BackupConfigs>() {

                public Object run(BackupConfigs param) throws TransactionFailure {
                    // Looked up inside the transaction and removed from the container's list,
                    // which detaches it from the config.
                    BackupConfig backupConfig = param.getBackupConfigByName(name);
                    param.getBackupConfigs().remove(backupConfig);
                    return param;
                }

            }, backupConfigs);
        }
        catch (TransactionFailure e) {
            // The failure message names the entry, and the exception is attached as its cause.
            report.setMessage(strings.get("backup.delete.failure", name));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            report.setFailureCause(e);
            return;
        }

        report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
    }
}
