/* Stand-in for the host server's admin command API: finds commands by name. */
package org.glassfish.api.admin;

import java.util.logging.Logger;

import org.glassfish.api.ActionReport;
import org.jvnet.hk2.annotations.Contract;

@Contract
public interface CommandRunner {
    /** Returns a new injected instance of the command of that name, or null. */
    AdminCommand getCommand(String commandName, ActionReport report, Logger logger);
}
