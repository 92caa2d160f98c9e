/* Stand-in for the host server's config beans: a bean that listeners can watch. */
package org.jvnet.hk2.config;

public interface ObservableBean {
    void addListener(ConfigListener listener);
}
