/* Stand-in for the host server's config bean of the domain: its name and its servers. */
package com.sun.enterprise.config.serverbeans;

import java.util.List;

import org.jvnet.hk2.config.Attribute;
import org.jvnet.hk2.config.ConfigBeanProxy;
import org.jvnet.hk2.config.Configured;
import org.jvnet.hk2.config.DuckTyped;
import org.jvnet.hk2.config.Element;

@Configured
public interface Domain extends ConfigBeanProxy {

    @Attribute
    String getName();

    void setName(String name);

    @Element("server")
    List<Server> getServers();

    @DuckTyped
    Server getServerNamed(String name);

    class Duck {
        /** The server of that name, or null. */
        public static Server getServerNamed(Domain domain, String name) {
            for (Server server : domain.getServers()) {
                if (server.getName().equals(name)) {
                    return server;
                }
            }
            return null;
        }
    }
}
