/* Stand-in for the host server's component model: scope giving a new instance on each lookup. */
package org.jvnet.hk2.component;

public class PerLookup {
}
