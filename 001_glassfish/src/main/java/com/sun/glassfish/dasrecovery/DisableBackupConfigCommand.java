/*
 * Turns off automatic backup for one named BackupConfig by setting its autoBackupEnabled attribute
 * to "false" in a config transaction. execute first requires the BackupConfigs extension, a
 * non-empty name and an existing entry by that name, failing with a localized message at the first
 * miss. The entry's other attributes are left as they are. A transaction failure is logged and is
 * also reported, with the exception's localized text added to the message.
 */
package com.sun.glassfish.dasrecovery;

import com.sun.enterprise.config.serverbeans.Config;
import com.sun.enterprise.universal.i18n.LocalStringsImpl;
import com.sun.enterprise.util.StringUtils;

import java.beans.PropertyVetoException;
import java.util.logging.Logger;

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

@Service(name="disable-backup-config")
@ExecuteOn(RuntimeType.DAS)
@Scoped(PerLookup.class)
@I18n("backup.command.disable")
public class DisableBackupConfigCommand implements AdminCommand {

    @Inject(name="default-instance-name")
    Config config;

    @Inject
    private Habitat habitat;

    /**
     * Used only to log transaction failures at info level.
     */
    @Inject
    Logger  logger;

    @Param(optional=false, primary=true) @I18n("backup.config.name")
    private String  name;

    private final static LocalStringsImpl strings =
    new LocalStringsImpl(DisableBackupConfigCommand.class);


    public void execute(final AdminCommandContext context) {
        final ActionReport report = context.getActionReport();

        final BackupConfigs backupConfigs = config.getExtensionByType(BackupConfigs.class);

        // Both a missing container and a missing entry produce the same backup.notfound message
        // with the requested name.
        if (backupConfigs == null) {
            report.setMessage(strings.get("backup.notfound", name));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }

        if (!StringUtils.ok(name)) {
            report.setMessage(strings.get("backup.badname"));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }

        // This bean, not the container, is what the transaction below edits.
        final BackupConfig backupConfig = backupConfigs.getBackupConfigByName(name);

        if (backupConfig == null) {
            report.setMessage(strings.get("backup.notfound", name));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }

        try {
            // The transaction targets the single BackupConfig, because only one of its attributes
            // changes.
            ConfigSupport.apply(new SingleConfigCode <BackupConfig>() {

                public Object run(BackupConfig param) throws PropertyVetoException, TransactionFailure {
                    // Writes the string "false" whatever the current value is, so disabling an
                    // entry that is already disabled writes the same value again.
                    param.setAutoBackupEnabled("false");
                    return param;
                }

            }, backupConfig);
        }
        catch (TransactionFailure e) {
            logger.info("TransactionFailure: " + e.toString());
            // The localized failure text and the exception's own message are joined with a space,
            // and the exception is also attached as the cause.
            report.setMessage(strings.get("backup.disable.failure", name) + " " + e.getLocalizedMessage());
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            report.setFailureCause(e);
            return;
        }
        report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
    }
}
