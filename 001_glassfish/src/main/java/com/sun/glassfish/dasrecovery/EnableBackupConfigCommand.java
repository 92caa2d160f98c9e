/*
 * The admin command enable-backup-config, run on the DAS, sets autoBackupEnabled to "true" on the
 * named backup config in a config transaction. It fails with a localized message when the
 * backup-configs container is absent, the name is rejected, no config has that name, or the
 * transaction fails.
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

/**
 * Per-lookup scope gives each invocation its own instance, so the name parameter is not shared
 * between runs.
 */
@Service(name="enable-backup-config")
@ExecuteOn(value={RuntimeType.DAS})
@Scoped(PerLookup.class)
@I18n("backup.command.enable")
public class EnableBackupConfigCommand implements AdminCommand {
    
    @Inject(name="default-instance-name")
    Config config;
    
    @Inject
    DomainBackupService dbs;
    
    @Inject
    private Habitat habitat;
    
    @Inject
    Logger logger;
    
    @Param(optional = false, primary = true)
    @I18n("backup.config.name")
    private String name;
    
    private static final LocalStringsImpl strings = new LocalStringsImpl(EnableBackupConfigCommand.class);
    
    public void execute(AdminCommandContext context) {
        
        final ActionReport report = context.getActionReport();
        
        BackupConfigs backupConfigs = config.getExtensionByType(BackupConfigs.class);
        // This check runs before the name is validated, so with no container even a blank name
        // gets the not-found message.
        if (backupConfigs == null) {
            report.setMessage(strings.get("backup.notfound", name));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;            
        }
        
        // A name that StringUtils.ok rejects fails with its own message before any lookup.
        if (StringUtils.ok(name) == false) {
            report.setMessage(strings.get("backup.badname"));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }
        
        if (backupConfigs.getBackupConfigByName(name) == null) {
            report.setMessage(strings.get("backup.notfound", name));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }
        
        // This second lookup returns the config whose existence was just confirmed.
        BackupConfig backupConfig = backupConfigs.getBackupConfigByName(name);
        
        try {
            ConfigSupport.apply(new SingleConfigCode<BackupConfig>() {
                
                public Object run(BackupConfig param) 
                            throws PropertyVetoException, TransactionFailure {
                    // The attribute holds a string, so the flag is written as the text "true".
                    param.setAutoBackupEnabled("true");
                    return param;
                }
            }, backupConfig);
        } catch (TransactionFailure e) {
            // The cause is logged at info level, then attached to the report along with a message
            // that includes the exception text.
            logger.info("TransactionFailure: " + e.toString());
            report.setMessage(strings.get("backup.enable.failure", name) + " " + e.getLocalizedMessage());
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            report.setFailureCause(e);
            return;  
            }
        
            // Success is only reported after the transaction has committed.
            report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
    }
}
