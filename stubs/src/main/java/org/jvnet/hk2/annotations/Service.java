/* Stand-in for the host server's component model: a class the Habitat finds on the class path. */
package org.jvnet.hk2.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
    String name() default "";

    String metadata() default "";
}
