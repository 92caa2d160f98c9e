/*
 * HK2 contract for running one backup of a BackupConfig, reporting through the context.
 */
package com.sun.glassfish.dasrecovery;

import org.glassfish.api.admin.AdminCommandContext;
import org.jvnet.hk2.annotations.Contract;

@Contract
public interface BackupManager {
    
    public void backup(BackupConfig config, AdminCommandContext context);
    
}
