/* Stand-in for the host server's config beans: told of committed changes to a bean or below it. */
package org.jvnet.hk2.config;

import java.beans.PropertyChangeEvent;

public interface ConfigListener {
    UnprocessedChangeEvents changed(PropertyChangeEvent[] events);
}
