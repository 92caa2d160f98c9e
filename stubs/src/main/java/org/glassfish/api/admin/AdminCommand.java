/* Stand-in for the host server's admin command API. */
package org.glassfish.api.admin;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface AdminCommand {
    void execute(AdminCommandContext context);
}
