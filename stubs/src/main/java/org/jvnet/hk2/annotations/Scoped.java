/* Stand-in for the host server's component model: the scope of a service (PerLookup or Singleton). */
package org.jvnet.hk2.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Scoped {
    Class<?> value();
}
