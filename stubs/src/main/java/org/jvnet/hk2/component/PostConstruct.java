/* Stand-in for the host server's component model: called once the fields are injected. */
package org.jvnet.hk2.component;

public interface PostConstruct {
    void postConstruct();
}
