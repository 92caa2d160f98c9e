/* Stand-in for the host server's admin command API: the message key of a command or parameter. */
package org.glassfish.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface I18n {
    String value();
}
