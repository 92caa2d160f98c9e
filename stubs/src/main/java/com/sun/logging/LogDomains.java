/*
 * Stand-in for the host server's loggers: a logger of the given name that carries the LogStrings
 * bundle of the class's package where there is one, and works without one.
 */
package com.sun.logging;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class LogDomains {

    public static synchronized Logger getLogger(Class<?> clazz, String name) {
        Logger logger = Logger.getLogger(name);
        if (logger.getResourceBundle() == null) {
            try {
                logger.setResourceBundle(ResourceBundle.getBundle(
                        clazz.getPackage().getName() + ".LogStrings", Locale.getDefault(), clazz.getClassLoader()));
            } catch (MissingResourceException e) {
                // no LogStrings in the package: messages are logged as they are
            }
        }
        return logger;
    }
}
