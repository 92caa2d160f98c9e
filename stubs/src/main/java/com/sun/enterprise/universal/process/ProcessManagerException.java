/*
 * Stand-in for the host server's ProcessManagerException: the checked exception thrown when a
 * local process cannot be started or waited for.
 */
package com.sun.enterprise.universal.process;

public class ProcessManagerException extends Exception {

    public ProcessManagerException(Throwable cause) {
        super(cause);
    }
}
