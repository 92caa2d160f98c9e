/* Stand-in for the host server's component model: called when the host shuts down. */
package org.jvnet.hk2.component;

public interface PreDestroy {
    void preDestroy();
}
