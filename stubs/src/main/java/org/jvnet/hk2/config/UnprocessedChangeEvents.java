/* Stand-in for the host server's config beans: the changes a listener could not apply. */
package org.jvnet.hk2.config;

import java.util.List;

public class UnprocessedChangeEvents {
    private final List<?> unprocessed;

    public UnprocessedChangeEvents(List<?> unprocessed) {
        this.unprocessed = unprocessed;
    }
}
