/* Stand-in for the host server's config API: the config bean getter a command parameter maps to. */
package org.glassfish.api.admin.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ModelBinding {
    Class<?> type();

    String getterMethodName();
}
