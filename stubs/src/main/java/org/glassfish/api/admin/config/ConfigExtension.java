/* Stand-in for the host server's config API: a module's own element inside a Config. */
package org.glassfish.api.admin.config;

import org.jvnet.hk2.config.ConfigBeanProxy;

public interface ConfigExtension extends ConfigBeanProxy {
}
