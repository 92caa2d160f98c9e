/*
 * Declares the config extension that holds the list of backup-config elements. The duck-typed name
 * lookup is carried out by the static method in Duck, which receives the bean as its first
 * argument.
 */
package com.sun.glassfish.dasrecovery;

import java.util.List;

import org.glassfish.api.admin.config.ConfigExtension;
import org.jvnet.hk2.config.Configured;
import org.jvnet.hk2.config.DuckTyped;
import org.jvnet.hk2.config.Element;

@Configured
public interface BackupConfigs extends ConfigExtension {
    
    @Element("backup-config") 
    public List<BackupConfig> getBackupConfigs();
    
    @DuckTyped
    public BackupConfig getBackupConfigByName(String name);
    
    public class Duck {
        /**
         * Returns null for a null name or bean, or when nothing matches. With duplicate names, the
         * first in list order wins.
         */
        public static BackupConfig getBackupConfigByName(BackupConfigs bcs, String name) {
            if (name == null || bcs == null) {
                return null;
            }
            for (BackupConfig backupConfig : bcs.getBackupConfigs()) {
                if (backupConfig.getName().equals(name)) {
                    return backupConfig;
                }
            }

            return null;
        }
    }
}
