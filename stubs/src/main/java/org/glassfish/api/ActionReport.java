/* Stand-in for the host server's admin command API: the outcome of a command. */
package org.glassfish.api;

/**
 * Keeps only exit code, message and cause; the host server's ActionReport carries far more.
 */
public abstract class ActionReport {

    public enum ExitCode { SUCCESS, WARNING, FAILURE }

    private ExitCode exitCode = ExitCode.SUCCESS;
    private String message;
    private Throwable failureCause;

    public void setActionExitCode(ExitCode exitCode) {
        this.exitCode = exitCode;
    }

    public ExitCode getActionExitCode() {
        return exitCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setFailureCause(Throwable failureCause) {
        this.failureCause = failureCause;
    }
}
