/* Stand-in for the host server's admin command API: where a command runs (here always the DAS). */
package org.glassfish.api.admin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ExecuteOn {
    RuntimeType[] value();
}
