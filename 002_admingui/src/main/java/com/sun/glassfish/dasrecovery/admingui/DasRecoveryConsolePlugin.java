/*
 * Registers, via HK2 @Service, an admin console provider that supplies no configuration URL.
 */
package com.sun.glassfish.dasrecovery.admingui;

import java.net.URL;

import org.glassfish.api.admingui.ConsoleProvider;
import org.jvnet.hk2.annotations.Service;

/**
 * HK2 discovers this class as a ConsoleProvider through this annotation.
 */
@Service
public class DasRecoveryConsolePlugin implements ConsoleProvider {

    @Override
    public URL getConfiguration() {
        // No console configuration is provided
        return null;
    }
}
