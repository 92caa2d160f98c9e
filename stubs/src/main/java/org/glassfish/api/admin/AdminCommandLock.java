/*
 * Stand-in for the host server's admin command lock, one per host. A suspension is held by a
 * thread of its own until resumeCommands; while it is held the stand-in DAS refuses every command
 * that is not @CommandLock(NONE).
 */
package org.glassfish.api.admin;

import java.util.Date;
import java.util.concurrent.CountDownLatch;

public class AdminCommandLock {

    public enum SuspendStatus { SUCCESS, ILLEGALSTATE, TIMEOUT, ERROR }

    private Thread holder;
    private CountDownLatch release;
    private String message;
    private Date timeOfAcquisition;

    public SuspendStatus suspendCommands(long timeout, String user) {
        return suspendCommands(timeout, user, null);
    }

    /**
     * No command holds the lock in the stand-in while another asks for it, so the suspension is
     * taken at once and the timeout is never reached.
     */
    public synchronized SuspendStatus suspendCommands(long timeout, String user, String message) {
        if (holder != null) {
            return SuspendStatus.ILLEGALSTATE;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        holder = new Thread(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // the suspension ends with the thread
            }
        }, "suspend-domain by " + user);
        holder.setDaemon(true);
        holder.start();
        release = latch;
        this.message = message;
        timeOfAcquisition = new Date();
        return SuspendStatus.SUCCESS;
    }

    /** Ends the suspension and returns the thread that held it, or null when nothing is suspended. */
    public synchronized Thread resumeCommands() {
        Thread thread = holder;
        if (thread != null) {
            release.countDown();
            holder = null;
            message = null;
            timeOfAcquisition = null;
        }
        return thread;
    }

    public synchronized boolean isSuspended() {
        return holder != null;
    }

    public synchronized String getLockMessage() {
        return message;
    }

    public synchronized Date getLockTimeOfAcquisition() {
        return timeOfAcquisition;
    }
}
