/* Stand-in for the host server's admin command API. */
package org.glassfish.api.admin;

public enum RuntimeType { DAS, INSTANCE, ALL }
