/* Stand-in for the host server's environment: the stand-in host is always the DAS. */
package org.glassfish.api.admin;

public class ServerEnvironment {
    public boolean isDas() {
        return true;
    }
}
