/* Stand-in for the host server's config beans: the interface every config bean proxy implements. */
package org.jvnet.hk2.config;

public interface ConfigBeanProxy {
    /** Makes a bean of the @Configured type with this bean as its parent; it is not added anywhere. */
    <T extends ConfigBeanProxy> T createChild(Class<T> type) throws TransactionFailure;
}
