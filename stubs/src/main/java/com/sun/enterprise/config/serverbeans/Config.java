/* Stand-in for the host server's config bean of a server's configuration: holds the modules' extensions. */
package com.sun.enterprise.config.serverbeans;

import java.util.List;

import org.glassfish.api.admin.config.ConfigExtension;
import org.jvnet.hk2.config.ConfigBeanProxy;
import org.jvnet.hk2.config.Configured;
import org.jvnet.hk2.config.DuckTyped;
import org.jvnet.hk2.config.Element;

@Configured
public interface Config extends ConfigBeanProxy {

    @Element("*")
    List<ConfigExtension> getContainers();

    @DuckTyped
    <T extends ConfigExtension> T getExtensionByType(Class<T> type);

    class Duck {
        /** The first extension of that type, or null. */
        public static <T extends ConfigExtension> T getExtensionByType(Config config, Class<T> type) {
            for (ConfigExtension extension : config.getContainers()) {
                if (type.isInstance(extension)) {
                    return type.cast(extension);
                }
            }
            return null;
        }
    }
}
