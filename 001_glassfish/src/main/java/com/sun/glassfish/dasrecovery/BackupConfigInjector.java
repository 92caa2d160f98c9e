/*
 * Registers the HK2 config injector named "backup-config" for BackupConfig. Its metadata string
 * lists each attribute as an optional leaf with its data type and default. The name attribute is
 * required and serves as the key. The class adds no behaviour to NoopConfigInjector.
 */
package com.sun.glassfish.dasrecovery;

import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.config.NoopConfigInjector;

@Service(name="backup-config", metadata = "target=com.sun.glassfish.dasrecovery.BackupConfig,@auto-backup-enabled=optional,@auto-backup-enabled=default:true,@auto-backup-enabled=datatype:java.lang.Boolean,@auto-backup-enabled=leaf,@schedule=optional,@schedule=default:daily,@schedule=datatype:java.lang.String,@schedule=leaf,@backup-dir=optional,@backup-dir=datatype:java.lang.String,@backup-dir=leaf,@recycle-limit=optional,@recycle-limit=default:25,@recycle-limit=datatype:java.lang.Integer,@recycle-limit=leaf,@active-backup-enabled=optional,@active-backup-enabled=default:false,@active-backup-enabled=datatype:java.lang.Boolean,@active-backup-enabled=leaf,@config-only=optional,@config-only=default:false,@config-only=datatype:java.lang.Boolean,@config-only=leaf,@time-of-last-backup-attempt=optional,@time-of-last-backup-attempt=datatype:java.lang.String,@time-of-last-backup-attempt=leaf,@time-of-last-backup-success=optional,@time-of-last-backup-success=datatype:java.lang.String,@time-of-last-backup-success=leaf,@name=required,@name=datatype:java.lang.String,@name=leaf,key=@name,keyed-as=org.glassfish.api.admin.config.Named")
public class BackupConfigInjector extends NoopConfigInjector {
    public BackupConfigInjector() { 
        super(); 
    }
}
