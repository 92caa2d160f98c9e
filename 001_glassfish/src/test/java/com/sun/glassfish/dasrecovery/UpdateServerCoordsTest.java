package com.sun.glassfish.dasrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UpdateServerCoordsTest extends StandInDasTest {

    private String recorded(String node) throws Exception {
        // The path follows the instanceRoot StandInDasTest sets: domain1 inside the temporary
        // folder.
        return Files.readString(new File(folder.getRoot(), "domain1/nodes/" + node + "/das.properties").toPath());
    }

    @Test
    public void oneNodeGetsTheDasCoordinates() throws Exception {
        assertEquals("Command update-admin-server-coordinates executed successfully.\n",
                ok("update-admin-server-coordinates ssh-node1"));
        String host = System.getProperty("com.sun.aas.hostName");
        // With no options the host comes from com.sun.aas.hostName and the port is 4848.
        assertEquals("agent.das.host=" + host + "\nagent.das.port=4848\n", recorded("ssh-node1"));
        assertTrue(ok("update-admin-server-coordinates --adminhost das1 --adminport 5858 --long ssh-node1")
                .startsWith("Admin server coordinates updated on: ssh-node1"));
        // Given options replace both values; the file holds only the new pair.
        assertEquals("agent.das.host=das1\nagent.das.port=5858\n", recorded("ssh-node1"));
    }

    @Test
    public void allNodesWithMixedResultsGiveAWarning() {
        // With no node named every node is tried, and mixed results end in "completed with
        // warnings", so run is given that outcome instead of ok or fails.
        String out = run("update-admin-server-coordinates", "completed with warnings");
        assertTrue(out, out.startsWith("Admin server coordinates updated on: ssh-node1 ssh-node2 \n"
                + "Admin server coordinates not updated on: config-node1 nodir-node1 \n"));
        assertTrue(out, out.contains("Node config-node1 on host localhost is not an SSH node."));
        assertTrue(out, out.contains("Node nodir-node1 has no installation directory."));
    }

    @Test
    public void badNodesAndPortsFail() {
        assertTrue(fails("update-admin-server-coordinates nosuch").contains("Node nosuch does not exist."));
        // Named on its own, a node the all-nodes run only warned about makes the command fail.
        assertTrue(fails("update-admin-server-coordinates nodir-node1").contains("has no installation directory"));
        assertTrue(fails("update-admin-server-coordinates config-node1").contains("is not an SSH node"));
        String out = fails("update-admin-server-coordinates --adminport abc ssh-node2");
        // A non-numeric port is refused with a message quoting it.
        assertTrue(out, out.contains("bad port: abc"));
    }
}
