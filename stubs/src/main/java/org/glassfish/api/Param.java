/* Stand-in for the host server's admin command API: a command option or, when primary, its operand. */
package org.glassfish.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Param {
    String name() default "";

    String shortName() default "";

    String alias() default "";

    boolean optional() default false;

    boolean primary() default false;

    String defaultValue() default "";
}
