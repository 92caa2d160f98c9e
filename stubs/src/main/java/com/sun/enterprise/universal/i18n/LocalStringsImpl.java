/*
 * Stand-in for the host server's LocalStringsImpl: messages come from LocalStrings.properties in the
 * given class's package, formatted with MessageFormat; a missing key gives the key itself.
 */
package com.sun.enterprise.universal.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalStringsImpl {

    private final ResourceBundle bundle;

    public LocalStringsImpl(Class<?> clazz) {
        ResourceBundle found;
        try {
            found = ResourceBundle.getBundle(clazz.getPackage().getName() + ".LocalStrings",
                    java.util.Locale.getDefault(), clazz.getClassLoader());
        } catch (MissingResourceException e) {
            found = null;
        }
        bundle = found;
    }

    public String get(String key, Object... args) {
        if (bundle == null || !bundle.containsKey(key)) {
            return key;
        }
        String text = bundle.getString(key);
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
