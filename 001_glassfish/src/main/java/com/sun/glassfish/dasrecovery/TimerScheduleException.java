/*
 * Unchecked exception for schedule errors, carrying an optional message and cause;
 * getCausedByException casts the cause to Exception, giving null when none was set.
 */
package com.sun.glassfish.dasrecovery;

public class TimerScheduleException extends RuntimeException {
    public TimerScheduleException() {
        super();
    }
    
    public TimerScheduleException(String msg) {
        super(msg);
    }
    
    public TimerScheduleException(Exception e) {
        super(e);
    }

    public TimerScheduleException(String msg, Exception e) {
        super(msg, e);
    }
    
    public Exception getCausedByException( ) {
        return (Exception)getCause();
    }
}
