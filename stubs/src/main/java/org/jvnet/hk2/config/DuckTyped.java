/*
 * Stand-in for the host server's config beans: the method runs the static method of the same name
 * in the interface's nested Duck class, with the bean first.
 */
package org.jvnet.hk2.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DuckTyped {
}
