/*
 * Starts a Das, checks that the ConsoleProvider its habitat gives for that contract is a
 * DasRecoveryConsolePlugin, and stops the Das even when the check fails.
 */
package com.sun.glassfish.dasrecovery.admingui;

import static org.junit.Assert.assertTrue;

import org.glassfish.api.admingui.ConsoleProvider;
import org.glassfish.standin.Das;
import org.junit.Test;

public class DasRecoveryConsolePluginTest {

    @Test
    public void pluginIsFoundAsConsoleProvider() throws Exception {
        Das das = new Das();
        try {
            // instanceof is false for null, so the test also fails when the habitat gives no
            // ConsoleProvider at all.
            assertTrue(das.getHabitat().getByContract(ConsoleProvider.class) instanceof DasRecoveryConsolePlugin);
        } finally {
            das.stop();
        }
    }
}
