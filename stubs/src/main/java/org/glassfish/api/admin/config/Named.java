/* Stand-in for the host server's config API: a config bean keyed by its name. */
package org.glassfish.api.admin.config;

import org.jvnet.hk2.config.ConfigBeanProxy;

public interface Named extends ConfigBeanProxy {
    String getName();

    void setName(String name);
}
