/* Stand-in for the host server's admin command API: the command behind a REST operation. */
package org.glassfish.api.admin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RestRedirect {

    enum OpType { GET, PUT, POST, DELETE }

    OpType opType();

    String commandName();
}
