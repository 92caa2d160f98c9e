package com.sun.glassfish.quiesce;

import com.sun.enterprise.universal.i18n.LocalStringsImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.glassfish.api.ActionReport;
import org.glassfish.api.I18n;
import org.glassfish.api.Param;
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
 * The domain suspend command.
 *
 * Suspends the execution of admin commands via the AdminCommandLock.
 *     It runs with @CommandLock( LockType.NONE), so no lock is acquired or
 *     released around its execution; the command lock itself does the suspending.
 *     With the _test option it only reports whether commands are suspended.
 */
@Service(name = "suspend-domain")
@ExecuteOn(value = {RuntimeType.DAS})
@Scoped(PerLookup.class)
@CommandLock(CommandLock.LockType.NONE)
@I18n("quiesce.command.suspend")
public class SuspendDomain implements AdminCommand {
    
    // This fallback is used when neither the option nor a valid system property supplies a
    // timeout.
    private static final int TIMEOUT = 30; // seconds

    @Inject
    Logger logger;

    @Inject
    private AdminCommandLock adminCommandLock;
    
    @Param(name = "timeout", optional = true)
    private String timeout_in_seconds;

    @Param(name = "message", optional = true)
    private String message;
    
    @Param(name = "_test", optional = true)
    private String test;
    
    private static final LocalStringsImpl strings = new LocalStringsImpl(SuspendDomain.class);
    
    /*
     * The timeout is chosen in this order:
     *       1) timeout is defined as an argument to this command: 
     *
     *              use it. 
     *       2) else, if the System Property "com.sun.aas.commandLockTimeOut"
     *                IS defined with a valid value:
     *                                               
     *              use that value
     *       3) else:
     *
     *              use default value of 30 seconds
     */
    public void execute(AdminCommandContext context) {

        ActionReport report = context.getActionReport();

        long timeout = TIMEOUT;

        // An explicit option is checked strictly. A non-numeric or negative value fails the
        // command, while zero is accepted.
        if (timeout_in_seconds != null) {
        //   1) the timeout option was specified for this command: use it
            try {
                timeout = Long.parseLong(timeout_in_seconds);
                if (timeout < 0) {
                    timeoutError(report, timeout_in_seconds);
                    return;
                }
            } catch (NumberFormatException e) {
                timeoutError(report, timeout_in_seconds);
                return;
            }
        } else {

            //   2) use the System Property "com.sun.aas.commandLockTimeOut",
            //   3) or the default value of 30 seconds if it is not defined or invalid
            boolean badTimeOutValue = false;
            // The property defaults to TIMEOUT. A bad property value is logged
            // and replaced instead of failing the command. It is parsed as an int, so a value
            // beyond int range counts as bad.
            String timeout_s = System.getProperty("com.sun.aas.commandLockTimeOut", Integer.toString(TIMEOUT)); // default timeout in seconds, as a string
            try {
                timeout = Integer.parseInt(timeout_s);
                if (timeout < 0) {
                    badTimeOutValue = true;
                }
            }
            catch (NumberFormatException e) {
                badTimeOutValue = true;
            }
            if (badTimeOutValue) {
                logger.log(Level.INFO, "Bad value com.sun.aas.commandLockTimeOut: " + timeout_s + ". Using 30 seconds.");
                timeout = TIMEOUT;
            }
        }
        
        // This check comes after timeout parsing, so an invalid timeout option fails even in test
        // mode. Test mode only reports the state and never suspends.
        if (test != null) {
            if (adminCommandLock.isSuspended()) {
                report.setMessage("SUSPENDED=TRUE");
            }
            else {
                report.setMessage("SUSPENDED=FALSE");
            }
            report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
            return;
        }

        // The suspension is always recorded under the fixed user name "asadmin".
        String user = "asadmin";

        AdminCommandLock.SuspendStatus suspendStatus;
        // Any non-null message is passed on, including an empty one. An empty message still gets
        // the plain success log line below.
        if (message != null) {
            suspendStatus = adminCommandLock.suspendCommands(timeout, user, message);
        }
        else {
            suspendStatus = adminCommandLock.suspendCommands(timeout, user);
        }
        // ILLEGALSTATE is reported as already suspended. The reply gives the existing lock's
        // acquisition time and appends its reason only when that reason is non-empty.
        if (suspendStatus == AdminCommandLock.SuspendStatus.ILLEGALSTATE) {

            String lockMsg = adminCommandLock.getLockMessage();

            String msg = strings.get("quiesce.alreadysuspended", formatSuspendDate(adminCommandLock.getLockTimeOfAcquisition()));
            if ((lockMsg != null) && !lockMsg.isEmpty()) {
                msg = msg + " " + strings.get("quiesce.reason") + " " + lockMsg;
            }
            report.setMessage(msg);
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }
        else if (suspendStatus == AdminCommandLock.SuspendStatus.TIMEOUT) {
            // TIMEOUT and ERROR both end the command as a failure before any success message is
            // set.
            report.setMessage(strings.get("quiesce.suspendtimeout", formatSuspendDate(adminCommandLock.getLockTimeOfAcquisition())));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }
        else if (suspendStatus == AdminCommandLock.SuspendStatus.ERROR) {
            report.setMessage(strings.get("quiesce.error"));
            report.setActionExitCode(ActionReport.ExitCode.FAILURE);
            return;
        }
        
        //Log the successful suspension, with the message if one was given.
        report.setMessage(strings.get("quiesce.suspendsuccessful", formatSuspendDate(adminCommandLock.getLockTimeOfAcquisition())));
        // The message is logged only when it is non-empty. The report text never includes it.
        if ((message != null) && !message.isEmpty()) {            
            logger.log(Level.INFO, strings.get("quiesce.suspendsuccessfulmsg", formatSuspendDate(adminCommandLock.getLockTimeOfAcquisition()), message));
        }
        else {
            logger.log(Level.INFO, strings.get("quiesce.suspendsuccessful", formatSuspendDate(adminCommandLock.getLockTimeOfAcquisition())));
        }
        report.setActionExitCode(ActionReport.ExitCode.SUCCESS);
    } //suspend-domain code
    
    /**
     *   Null safe method which formats a suspendDate
     */
    private String formatSuspendDate(Date lockTime) {
        // A null lock time yields the localized "date unavailable" text, so callers can pass
        // getLockTimeOfAcquisition() unchecked.
        if (lockTime != null) {
            String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            return sdf.format(lockTime);
        }
        else {
            return strings.get("quiesce.dateunavailable");
        }
    }

    // This only fills in the report. The caller must still return to stop execution.
    private void timeoutError(ActionReport report, String timeout) {
        report.setMessage(strings.get("quiesce.badtimeout", timeout));
        report.setActionExitCode(ActionReport.ExitCode.FAILURE);
        return;
    }
} //END SuspendDomain
