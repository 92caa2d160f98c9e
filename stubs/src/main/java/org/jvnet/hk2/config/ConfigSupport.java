/*
 * Stand-in for the host server's config transactions: runs the code on the bean, undoes it and
 * throws TransactionFailure when it fails or leaves a value its @Pattern or @Min refuses, and tells
 * the listeners once it is kept.
 */
package org.jvnet.hk2.config;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.lang.reflect.Proxy;

public class ConfigSupport {

    private static final Object TRANSACTION = new Object();

    public static <T extends ConfigBeanProxy> Object apply(SingleConfigCode<T> code, T param)
            throws TransactionFailure {
        ConfigBean bean = getImpl(param);
        Object result;
        PropertyChangeEvent[] events;
        synchronized (TRANSACTION) {
            Object[] before = bean.snapshot();
            try {
                result = code.run(param);
                bean.validate();
            } catch (TransactionFailure e) {
                bean.restore(before);
                throw e;
            } catch (PropertyVetoException | RuntimeException e) {
                bean.restore(before);
                throw new TransactionFailure(e.getMessage(), e);
            }
            events = bean.changes(before);
        }
        if (events.length > 0) {
            bean.fire(events);
        }
        return result;
    }

    /** The bean behind a proxy; it is the ObservableBean that listeners are added to. */
    public static ConfigBean getImpl(ConfigBeanProxy proxy) {
        return (ConfigBean) Proxy.getInvocationHandler(proxy);
    }
}
