/* Stand-in for the host server's admin console API: a console plug-in. */
package org.glassfish.api.admingui;

import java.net.URL;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface ConsoleProvider {
    URL getConfiguration();
}
