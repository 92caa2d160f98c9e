/*
 * Registers the "backup-configs" config injector, whose metadata maps nested backup-config
 * elements to a BackupConfig collection.
 */
package com.sun.glassfish.dasrecovery;

import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.config.NoopConfigInjector;

@Service(name="backup-configs", metadata = "target=com.sun.glassfish.dasrecovery.BackupConfigs,<backup-config>=collection:com.sun.glassfish.dasrecovery.BackupConfig")
public class BackupConfigsInjector extends NoopConfigInjector {
    public BackupConfigsInjector() { 
        super(); 
    }
}
