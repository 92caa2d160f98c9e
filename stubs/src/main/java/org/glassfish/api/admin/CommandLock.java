/* Stand-in for the host server's admin command API: NONE lets a command run while the domain is suspended. */
package org.glassfish.api.admin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CommandLock {

    enum LockType { NONE, SHARED, EXCLUSIVE }

    LockType value();
}
