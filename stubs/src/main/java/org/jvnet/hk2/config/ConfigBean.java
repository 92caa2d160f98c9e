/*
 * Stand-in for the host server's config beans: the in-memory bean behind a @Configured interface.
 * A getter returns what was set, else its @Attribute defaultValue, else null; an @Element getter
 * returns the live list of children; a @DuckTyped method runs the nested Duck class's method.
 */
package org.jvnet.hk2.config;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;

public class ConfigBean implements InvocationHandler, ObservableBean {

    private final Class<?> type;
    private final ConfigBean parent;
    private final Object proxy;
    private final Map<String, Object> attributes = new HashMap<>();
    private final Map<String, List<Object>> elements = new HashMap<>();
    private final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    private ConfigBean(Class<?> type, ConfigBean parent) {
        this.type = type;
        this.parent = parent;
        this.proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
    }

    /** Makes a new bean of the @Configured type under the given parent (null for a root). */
    public static <T> T create(Class<T> type, ConfigBean parent) {
        return type.cast(new ConfigBean(type, parent).proxy);
    }

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            switch (name) {
                case "equals": return self == args[0];
                case "hashCode": return System.identityHashCode(self);
                default: return type.getSimpleName() + "[" + attributes.get("Name") + "]";
            }
        }
        if (name.equals("createChild") && method.getDeclaringClass() == ConfigBeanProxy.class) {
            return create((Class<?>) args[0], this);
        }
        if (method.isAnnotationPresent(DuckTyped.class)) {
            return duck(method, args);
        }
        synchronized (this) {
            if (name.startsWith("get") && (args == null || args.length == 0)) {
                String property = name.substring(3);
                if (method.isAnnotationPresent(Element.class) || method.getReturnType() == List.class) {
                    return elements.computeIfAbsent(property, k -> new ArrayList<>());
                }
                if (attributes.containsKey(property)) {
                    return attributes.get(property);
                }
                Attribute attribute = method.getAnnotation(Attribute.class);
                // The default comes back as the annotation's String and a set value as it was
                // stored, with no conversion to the getter's return type, unlike the config beans
                // of HK2, which convert attribute text to types such as int or boolean.
                return attribute == null || attribute.defaultValue().isEmpty() ? null : attribute.defaultValue();
            }
            if (name.startsWith("set") && args != null && args.length == 1) {
                attributes.put(name.substring(3), args[0]);
                return null;
            }
        }
        throw new UnsupportedOperationException(type.getName() + "." + name);
    }

    private Object duck(Method method, Object[] args) throws Throwable {
        int count = args == null ? 0 : args.length;
        for (Class<?> nested : method.getDeclaringClass().getDeclaredClasses()) {
            if (!nested.getSimpleName().equals("Duck")) {
                continue;
            }
            for (Method m : nested.getMethods()) {
                if (m.getName().equals(method.getName()) && m.getParameterCount() == count + 1) {
                    Object[] all = new Object[count + 1];
                    all[0] = proxy;
                    if (count > 0) {
                        System.arraycopy(args, 0, all, 1, count);
                    }
                    try {
                        return m.invoke(null, all);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            }
        }
        throw new UnsupportedOperationException("No Duck method for " + method);
    }

    /** What a transaction may have to undo: the attributes and the children lists. */
    synchronized Object[] snapshot() {
        Map<String, List<Object>> lists = new HashMap<>();
        elements.forEach((k, v) -> lists.put(k, new ArrayList<>(v)));
        return new Object[] {new HashMap<>(attributes), lists};
    }

    @SuppressWarnings("unchecked")
    synchronized void restore(Object[] snapshot) {
        attributes.clear();
        attributes.putAll((Map<String, Object>) snapshot[0]);
        Map<String, List<Object>> lists = (Map<String, List<Object>>) snapshot[1];
        elements.forEach((k, v) -> {
            v.clear();
            v.addAll(lists.getOrDefault(k, new ArrayList<>()));
        });
    }

    /** The changes made since the snapshot, as events whose source is this bean. */
    @SuppressWarnings("unchecked")
    synchronized PropertyChangeEvent[] changes(Object[] snapshot) {
        List<PropertyChangeEvent> events = new ArrayList<>();
        Map<String, Object> before = (Map<String, Object>) snapshot[0];
        attributes.forEach((k, v) -> {
            if (!java.util.Objects.equals(before.get(k), v)) {
                events.add(new PropertyChangeEvent(proxy, k, before.get(k), v));
            }
        });
        Map<String, List<Object>> lists = (Map<String, List<Object>>) snapshot[1];
        elements.forEach((k, v) -> {
            List<Object> old = lists.getOrDefault(k, new ArrayList<>());
            v.stream().filter(c -> !old.contains(c)).forEach(c -> events.add(new PropertyChangeEvent(proxy, k, null, c)));
            old.stream().filter(c -> !v.contains(c)).forEach(c -> events.add(new PropertyChangeEvent(proxy, k, c, null)));
        });
        return events.toArray(new PropertyChangeEvent[0]);
    }

    /** Checks the @Pattern and @Min of this bean's getters and of every child below it. */
    void validate() throws TransactionFailure {
        // Only @Pattern and @Min are checked here, by hand, unlike the config beans of HK2, which
        // run Bean Validation on a commit and so also apply other constraints such as @Max or
        // @NotNull.
        for (Method getter : type.getMethods()) {
            Pattern pattern = getter.getAnnotation(Pattern.class);
            Min min = getter.getAnnotation(Min.class);
            if (pattern == null && min == null) {
                continue;
            }
            Object value;
            try {
                value = invoke(proxy, getter, null);
            } catch (Throwable t) {
                throw new TransactionFailure(t.toString(), t);
            }
            if (value == null) {
                continue;
            }
            if (pattern != null && !value.toString().matches(pattern.regexp())) {
                throw new TransactionFailure(getter.getName().substring(3) + " " + value + " does not match " + pattern.regexp());
            }
            if (min != null && !atLeast(value.toString(), min.value())) {
                throw new TransactionFailure(getter.getName().substring(3) + " " + value + " is not a number of at least " + min.value());
            }
        }
        List<List<Object>> lists;
        synchronized (this) {
            lists = new ArrayList<>(elements.values());
        }
        for (List<Object> list : lists) {
            for (Object child : list) {
                ConfigSupport.getImpl((ConfigBeanProxy) child).validate();
            }
        }
    }

    private static boolean atLeast(String value, long min) {
        try {
            return Long.parseLong(value) >= min;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Tells the listeners of this bean and of each bean above it; what a listener throws is logged. */
    void fire(PropertyChangeEvent[] events) {
        for (ConfigBean bean = this; bean != null; bean = bean.parent) {
            for (ConfigListener listener : bean.listeners) {
                try {
                    listener.changed(events);
                } catch (RuntimeException e) {
                    Logger.getLogger(ConfigBean.class.getName()).log(Level.WARNING, "Config listener failed", e);
                }
            }
        }
    }
}
