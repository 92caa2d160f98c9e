/* Stand-in for the host server's config bean of one server ("server" is the DAS). */
package com.sun.enterprise.config.serverbeans;

import org.glassfish.api.admin.config.Named;
import org.jvnet.hk2.config.Attribute;
import org.jvnet.hk2.config.Configured;

@Configured
public interface Server extends Named {

    @Attribute
    String getAdminPort();

    void setAdminPort(String adminPort);
}
