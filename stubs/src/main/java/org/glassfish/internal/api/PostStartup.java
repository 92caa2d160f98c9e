/* Stand-in for the host server's startup API: services the host starts once it is up. */
package org.glassfish.internal.api;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface PostStartup {
}
