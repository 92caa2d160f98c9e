/* Stand-in for the host server's config beans: code that changes one bean inside a transaction. */
package org.jvnet.hk2.config;

import java.beans.PropertyVetoException;

public interface SingleConfigCode<T extends ConfigBeanProxy> {
    Object run(T param) throws PropertyVetoException, TransactionFailure;
}
