/* Stand-in for the host server's config beans: base of the injectors that map XML to beans. */
package org.jvnet.hk2.config;

public class NoopConfigInjector {
}
