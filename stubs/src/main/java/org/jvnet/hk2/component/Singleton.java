/* Stand-in for the host server's component model: scope giving one instance per Habitat. */
package org.jvnet.hk2.component;

public class Singleton {
}
