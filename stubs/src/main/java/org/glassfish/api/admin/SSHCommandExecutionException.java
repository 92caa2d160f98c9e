/*
 * Stand-in for the host server's SSHCommandExecutionException: thrown when a command cannot be run
 * on a node over SSH; carries the command line tried and a text of the SSH settings used.
 */
package org.glassfish.api.admin;

public class SSHCommandExecutionException extends Exception {

    private final String commandRun;
    private final String sshSettings;

    public SSHCommandExecutionException(String message, Throwable cause, String commandRun,
            String sshSettings) {
        super(message, cause);
        this.commandRun = commandRun;
        this.sshSettings = sshSettings;
    }

    public String getCommandRun() {
        return commandRun;
    }

    public String getSSHSettings() {
        return sshSettings;
    }
}
