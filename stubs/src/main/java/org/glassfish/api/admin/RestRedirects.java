/* Stand-in for the host server's admin command API. */
package org.glassfish.api.admin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RestRedirects {
    RestRedirect[] value();
}
