/*
 * Admin command that starts a backup for one named backup configuration. It reads the
 * BackupConfigs extension from the injected config, finds the entry named by the primary
 * parameter, and passes it with the command context to a BackupManager taken from the habitat. A
 * missing extension with a name given, or an unknown name, yields FAILURE with a localized
 * not-found message. PerLookup scoping gives each run a fresh instance, so injected parameter
 * values are not shared between invocations.
 */
package com.sun.glassfish.dasrecovery;

import com.sun.enterprise.config.serverbeans.Config;
import com.sun.enterprise.universal.i18n.LocalStringsImpl;
import com.sun.enterprise.util.StringUtils;

import org.glassfish.api.ActionReport;
import org.glassfish.api.Param;
import org.glassfish.api.admin.AdminCommand;
import org.glassfish.api.admin.AdminCommandContext;
import org.jvnet.hk2.annotations.Inject;
import org.jvnet.hk2.annotations.Scoped;
import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.component.Habitat;
import org.jvnet.hk2.component.PerLookup;

@Service(name="_start-backup")
@Scoped(PerLookup.class)
public class StartBackup implements AdminCommand {

    @Inject
    Habitat habitat;
    
    @Param(primary=true)
    String configName;
    
    @Inject(name="default-instance-name")
    Config config;
    
    private final static LocalStringsImpl strings =
            new LocalStringsImpl(StartBackup.class);
    
    public void execute(AdminCommandContext context) {
        
        ActionReport report  = context.getActionReport();
        BackupConfigs backupConfigs = config.getExtensionByType(BackupConfigs.class);
        // With no backup extension at all, a null or empty name counts as SUCCESS with nothing to
        // back up, while any non-empty name fails.
        if (backupConfigs == null) {
            if (StringUtils.ok(configName)) {
                report.setMessage(strings.get("backup.list.notfound", configName));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            }
            // got no backups and no config name was given -- nothing to do
            report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
            return ;
        }
        // got some backups -- look for the one that was asked for
        BackupConfig backupConfig = backupConfigs.getBackupConfigByName(configName);
        if (backupConfig == null) {
            report.setMessage(strings.get("backup.list.notfound", configName));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }
        // This path sets no exit code or message itself; the context is handed to backup so that
        // call can report its own outcome.
        BackupManager backupManager = habitat.getByContract(BackupManager.class);
        backupManager.backup(backupConfig,context);
    }
}
