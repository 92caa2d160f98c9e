/* Stand-in for the host server's config beans: a config change that was refused and undone. */
package org.jvnet.hk2.config;

public class TransactionFailure extends Exception {
    public TransactionFailure(String message) {
        super(message);
    }

    public TransactionFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
