/* Stand-in for the host server's config beans: a getter backed by child elements. */
package org.jvnet.hk2.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Element {
    String value() default "";
}
