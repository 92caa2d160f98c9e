package com.sun.glassfish.dasrecovery;

import javax.validation.Payload;
import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;

import org.glassfish.api.admin.RestRedirect;
import org.glassfish.api.admin.RestRedirects;
import org.glassfish.api.admin.config.Named;
import org.jvnet.hk2.config.Attribute;
import org.jvnet.hk2.config.ConfigBeanProxy;
import org.jvnet.hk2.config.Configured;

/**
 * Config bean for one backup-config element. Every attribute is held as a String; dataType and the
 * validation annotations tell the config layer how to check the value.
 */
@Configured
@RestRedirects({
    @RestRedirect(opType = RestRedirect.OpType.POST, commandName = "create-backup-config"),
    @RestRedirect(opType = RestRedirect.OpType.DELETE, commandName = "delete-backup-config")
})
public interface BackupConfig extends ConfigBeanProxy, Named, Payload {
    
    // The first character must be a letter, digit or underscore; later ones may also be hyphen,
    // period or semicolon. For example "nightly-1" passes and "-nightly" fails.
    @Pattern(regexp = "[\\p{L}\\p{N}_][\\p{L}\\p{N}\\-_\\.;]*", message = "{backup.config.name.pattern}", payload=BackupConfig.class)
    public String getName();
    
    /**
     * If true, the backup-config will be enabled for automatic scheduling.
     * 
     * @return enabled
     */
    @Attribute(defaultValue = "true", dataType = Boolean.class)
    String getAutoBackupEnabled();
    
    // BackupScheduler treats only the exact string "true" as enabled.
    void setAutoBackupEnabled(String value);
    
    /**
     * Specifies a schedule object to be used for triggering this backup.
     * 
     * @return schedule
     */
    @Attribute(defaultValue = "daily")
    String getSchedule();
    
    void setSchedule(String value);
    
    /**
     * Specifies the directory where backups will be placed.
     * 
     * @return backupDir
     */
    @Attribute
    String getBackupDir();
    
    void setBackupDir(String value);
    
    /**
     * Specifies the maximum number of backup files.
     * 
     * @return recycleLimit
     */
    @Attribute(defaultValue = "25", dataType = Integer.class)
    @Min(0)
    String getRecycleLimit();
    
    // The value must be at least 0. BackupManagerService passes it as-is in --_recyclelimit.
    void setRecycleLimit(String value);
    
    /**
     * When true, no suspend-domain will be executed before running backup.
     * 
     * @return activeBackupEnabled
     */
    @Attribute(defaultValue = "false", dataType = Boolean.class)
    String getActiveBackupEnabled();
    
    void setActiveBackupEnabled(String value);
    
    /**
     * If true, backup domain only the configuration.
     * 
     * @return configOnly
     */
    @Attribute(defaultValue="false", dataType = Boolean.class)
    String getConfigOnly();
    
    void setConfigOnly(String value);
    
    /**
     * Specifies the date/time of the last backup attempt.
     * 
     * @return timeOfLastBackupAttempt
     */
    @Attribute
    String getTimeOfLastBackupAttempt();
    
    // BackupManagerService stores milliseconds since the epoch as a decimal string. The scheduler
    // parses it with Long.parseLong and treats 0 as no attempt.
    void setTimeOfLastBackupAttempt(String value);
    
    /**
     * Specifies the date/time of the last backup success.
     * 
     * @return timeOfLastBackupSuccess
     */
    @Attribute
    String getTimeOfLastBackupSuccess();
    
    void setTimeOfLastBackupSuccess(String value);
    
}
