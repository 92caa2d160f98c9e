package com.sun.glassfish.dasrecovery;

import com.sun.enterprise.config.serverbeans.Config;
import com.sun.enterprise.config.serverbeans.Domain;
import com.sun.enterprise.universal.i18n.LocalStringsImpl;
import com.sun.enterprise.universal.process.LocalAdminCommand;
import com.sun.enterprise.universal.process.ProcessManagerException;
import com.sun.enterprise.v3.common.PropsFileActionReporter;
import com.sun.glassfish.quiesce.ResumeDomain;
import com.sun.glassfish.quiesce.SuspendDomain;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.glassfish.api.ActionReport;
import org.glassfish.api.admin.AdminCommandContext;
import org.glassfish.api.admin.CommandRunner;
import org.jvnet.hk2.annotations.Inject;
import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.config.ConfigSupport;
import org.jvnet.hk2.config.SingleConfigCode;
import org.jvnet.hk2.config.TransactionFailure;

/**
 * Runs backup-domain as a local process. Unless active backup is enabled, this is wrapped in
 * suspend-domain before and resume-domain after.
 */
@Service
public class BackupManagerService implements BackupManager {
    
    @Inject(name="default-instance-name")
    Config config;
    
    @Inject
    Domain domain;

    @Inject
    CommandRunner runner;
    
    private final static LocalStringsImpl strings =
            new LocalStringsImpl(BackupManagerService.class);

    @Override
    public void backup(BackupConfig backupConfig, AdminCommandContext context) {
        
        final ActionReport report = context.getActionReport();
        final Logger logger = context.getLogger();
        final String configName = backupConfig.getName();
        // The sub-commands run with a report of their own, so that they do not overwrite the
        // outcome of the backup; their exit code and message are read from it after each execute.
        ActionReport subActionReport = new PropsFileActionReporter();
        AdminCommandContext subContext = new AdminCommandContext(logger, subActionReport);
        
        /**
         * If backup-config has active-backup-enabled as false (default),
         * we must call suspend-domain.
         */
        if (!Boolean.parseBoolean(backupConfig.getActiveBackupEnabled())) {
            // Boolean.parseBoolean is true only for "true", ignoring case, so a null or any other
            // text means suspend. If the command is missing or the suspend fails, the method
            // returns before any backup runs.
            SuspendDomain suspendDomain =
                (SuspendDomain) runner.getCommand("suspend-domain", subActionReport, context.getLogger());

            if (suspendDomain == null) {
                logger.log(Level.SEVERE, "severe.command.notfound", "suspend-domain");
                report.setMessage(strings.get("command.notfound", "suspend-domain"));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            }

            logger.log(Level.INFO, "info.execute.suspend.domain", configName);
            
            suspendDomain.execute(subContext);
            
            if (subActionReport.getActionExitCode().equals(ActionReport.ExitCode.FAILURE)) {
                logger.log(Level.SEVERE, "severe.suspend.non.zero.status", new Object[]{"suspend-domain", subActionReport.getMessage()});
                report.setMessage(strings.get("non.zero.status.cause", new Object[]{"suspend-domain", subActionReport.getMessage()}));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            }
        }
        
        logger.log(Level.INFO, "info.executing.backup", configName);
        
        /**
         * Build up the arguments to backup-domain using the current values
         * in the backup-config element.
         */
        ArrayList<String> command = new ArrayList<String>();
        // Options come first and the domain name last. For example: --_force=true --backupdir=/b
        // --_configonly=false --backupconfig=nightly --_recyclelimit=25 domain1.
        command.add("--_force=true");
        if (backupConfig.getBackupDir() != null) {
            command.add("--backupdir=" + backupConfig.getBackupDir());
        }
        if (backupConfig.getConfigOnly() != null) {
            // Any text other than a case-insensitive "true" is passed as false.
            command.add("--_configonly=" + Boolean.parseBoolean(backupConfig.getConfigOnly()));
        }
        command.add("--backupconfig=" + backupConfig.getName());
        command.add("--_recyclelimit=" + backupConfig.getRecycleLimit());

        // The domain name goes after all options, as the positional operand.
        command.add(domain.getName());

        /**
         * Run asadmin backup-domain.
         */
        final LocalAdminCommand lac =
                new LocalAdminCommand("backup-domain", command.toArray(new String[command.size()]));
        
        /* For Logging */
        StringBuilder readableCommand = new StringBuilder("asadmin backup-domain ");
        // Used only in the message for a non-zero exit status.
        for(String s: command) {
            readableCommand.append(s);
            readableCommand.append(" ");
        }

        int status = 0;

        try {
            status = lac.execute();
        } catch (ProcessManagerException e) {
            /*
             * Log and set exit code to FAILURE
             */
            logger.log(Level.SEVERE, "severe.backup-domain.failed", e.getLocalizedMessage());
            String msg = strings.get("backup-domain.failed");
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            report.setMessage(msg + e.getLocalizedMessage());
            report.setFailureCause(e);
            // Not a process status: the attempt is recorded as failed and the message above stays.
            status = -1;
        }
        
        /**
         * Update backup-config with last time attempt or success.
         */
        updateBackupDate(logger, backupConfig, status);
        
        // Logged after the dates are written, whatever the status.
        logger.log(Level.INFO, "info.execute.backup", new Object[]{configName, status});

        /*
         * Report a failure if the exit value was non-zero.
         */
        if (status > 0) {
            String msg = strings.get("non.zero.status", readableCommand);
            report.setMessage(msg);
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
        }

        /**
         * If backup-config has active-backup-enabled as false (default),
         * we must call resume-domain.
         */
        if (!Boolean.parseBoolean(backupConfig.getActiveBackupEnabled())) {
            // Resume runs even if backup-domain failed, so that a successful suspend is always
            // followed by a resume attempt.
            ResumeDomain resumeDomain =
                (ResumeDomain) runner.getCommand("resume-domain", subActionReport, context.getLogger());

            if (resumeDomain == null) {
                logger.log(Level.SEVERE, "severe.command.notfound", "resume-domain");
                report.setMessage(strings.get("command.notfound", "resume-domain"));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            }

            logger.log(Level.INFO, "info.execute.resume.domain", configName);

            resumeDomain.execute(subContext);

            if (subActionReport.getActionExitCode().equals(ActionReport.ExitCode.FAILURE)) {
                logger.log(Level.SEVERE, "severe.resume.non.zero.status", new Object[]{"resume-domain", subActionReport.getMessage()});
                report.setMessage(strings.get("non.zero.status.cause", new Object[]{"resume-domain", subActionReport.getMessage()}));
                report.setActionExitCode(ActionReport.ExitCode.FAILURE);
                return;
            }
        }

        if (status == 0) {
            report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
        }
        return;
    }
    
    /**
     * Update the backup date in the backup-config element in domain.xml.
     * 
     * @param logger
     * @param backupConfig
     * @param status
     */
    private void updateBackupDate(Logger logger, BackupConfig backupConfig, final int status) {
        // One timestamp in milliseconds serves both fields, so after a successful run the attempt
        // and success times are equal.
        final long backupDate = new Date().getTime();
        
        try {
            // The setters run inside a config transaction through ConfigSupport.apply. A
            // TransactionFailure means the times were not saved.
            ConfigSupport.apply(new SingleConfigCode<BackupConfig>() {
                @Override
                public Object run(BackupConfig param) throws PropertyVetoException, TransactionFailure {
                    param.setTimeOfLastBackupAttempt(Long.toString(backupDate));
                    /** Set last-backup-success if there was one */
                    if (status == 0) {
                        // Only the attempt time always advances. The scheduler computes the next
                        // run from the attempt time, so a failed backup is not retried
                        // immediately.
                        param.setTimeOfLastBackupSuccess(Long.toString(backupDate));
                    }
                        
                    return param;
                }
            }, backupConfig);
        } catch (TransactionFailure e) {
            /**
             * NOTE: This is not a fatal error. This exception is thrown
             * ONLY if we were unable to write back to domain.xml the
             * backup date, so only warnings are logged.
             */
            logger.log(Level.WARNING, "warning.update.backup-config", backupConfig.getName());
            logger.warning("Unable to update backup-config last-backup-attempt/success time for: " +  backupConfig.getName());
            logger.log(Level.WARNING, "TransactionFailure: " + e.toString());
        }
    }
}
