/* Stand-in for the host server's admin command API: the logger and report a command runs with. */
package org.glassfish.api.admin;

import java.util.logging.Logger;

import org.glassfish.api.ActionReport;

public class AdminCommandContext {

    private final Logger logger;
    private final ActionReport report;

    public AdminCommandContext(Logger logger, ActionReport report) {
        this.logger = logger;
        this.report = report;
    }

    public ActionReport getActionReport() {
        return report;
    }

    public Logger getLogger() {
        return logger;
    }
}
