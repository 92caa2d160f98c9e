package com.sun.glassfish.dasrecovery;

import com.sun.enterprise.config.serverbeans.Domain;
import com.sun.enterprise.config.serverbeans.Server;

import org.jvnet.hk2.component.Habitat;

/**
 * Reads the admin server coordinates from the domain configuration the habitat holds.
 */
public class UpdateServerCoordsHelper {

    private final Habitat habitat;

    public UpdateServerCoordsHelper(Habitat habitat) {
        this.habitat = habitat;
    }

    /**
     * Returns the admin port of the named server ("server" is the DAS), or -1 when the domain has
     * no server of that name.
     */
    public int getAdminPort(String serverName) {
        Server server = habitat.getComponent(Domain.class).getServerNamed(serverName);
        return server == null ? -1 : Integer.parseInt(server.getAdminPort());
    }
}
