/*
 * Resumes admin commands halted by an earlier suspend-domain run, by asking the injected
 * AdminCommandLock to resume and then blocking until the thread it returns has ended. A null
 * thread means nothing was suspended, so the command fails; otherwise success is logged and
 * reported with the current time.
 */
package com.sun.glassfish.quiesce;

import com.sun.enterprise.universal.i18n.LocalStringsImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.glassfish.api.ActionReport;
import org.glassfish.api.I18n;
import org.glassfish.api.admin.AdminCommand;
import org.glassfish.api.admin.AdminCommandContext;
import org.glassfish.api.admin.AdminCommandLock;
import org.glassfish.api.admin.CommandLock;
import org.glassfish.api.admin.ExecuteOn;
import org.glassfish.api.admin.RuntimeType;
import org.jvnet.hk2.annotations.Inject;
import org.jvnet.hk2.annotations.Scoped;
import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.component.PerLookup;

/**
 * The domain resume command.
 *
 * Resumes commands that were suspended by a previous suspend-domain command.
 *     It runs with @CommandLock( LockType.NONE), so no lock is acquired or
 *     released around its execution; the command lock itself does the resuming.
 */
@Service(name = "resume-domain")
@ExecuteOn(value = {RuntimeType.DAS})
@Scoped(PerLookup.class)
@CommandLock(CommandLock.LockType.NONE)
@I18n("quiesce.command.resume")
public class ResumeDomain implements AdminCommand {
    
    // Injected command lock whose resumeCommands call does the actual resuming, since this command
    // itself takes no lock.
    @Inject
    private AdminCommandLock adminCommandLock;
    
    @Inject
    Logger logger;
    
    private static final LocalStringsImpl strings = new LocalStringsImpl(ResumeDomain.class);
    
    public void execute(AdminCommandContext context) {
        ActionReport report = context.getActionReport();

        // A null result is read as "not suspended"; any non-null thread is joined below before
        // success is reported.
        Thread commandLockThread = adminCommandLock.resumeCommands();
        if (commandLockThread == null) {
            report.setMessage(strings.get("quiesce.notsuspended"));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }
        
        /** 
         * Wait until the thread returned by resumeCommands has finished.
         */
        while (commandLockThread.isAlive()) {
            // An interrupt is ignored and the loop checks isAlive again, so the command keeps
            // waiting until the lock thread has really ended.
            try {
                commandLockThread.join();
            } catch (InterruptedException ex) {
            }
        }
        String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        
        // The date is formatted twice, so the logged and reported timestamps can differ slightly.
        logger.log(Level.INFO, strings.get("quiesce.resumesuccessful", sdf.format(new Date())));
        report.setMessage(strings.get("quiesce.resumesuccessful", sdf.format(new Date())));
        report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
    }
}
