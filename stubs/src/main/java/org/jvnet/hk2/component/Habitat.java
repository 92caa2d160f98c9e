/*
 * Stand-in for the host server's component registry. It finds the @Service classes on the class
 * path, makes them (a new one each lookup for @Scoped(PerLookup.class), else one per Habitat),
 * fills their @Inject fields by name, by type or by @Contract, and calls postConstruct.
 */
package org.jvnet.hk2.component;

import com.sun.logging.LogDomains;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.jvnet.hk2.annotations.Inject;
import org.jvnet.hk2.annotations.Scoped;
import org.jvnet.hk2.annotations.Service;

public class Habitat {

    private static final String SERVICE = "org/jvnet/hk2/annotations/Service";

    private final List<Object> components = new ArrayList<>();
    private final Map<String, Object> named = new HashMap<>();
    private final List<Class<?>> services = new ArrayList<>();
    private final Map<Class<?>, Object> singletons = new HashMap<>();
    private final List<Object> made = new ArrayList<>();

    public Habitat() {
        components.add(this);
        try {
            scan();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the class path", e);
        }
    }

    /** Registers an object that is found by its type. */
    public synchronized void add(Object component) {
        components.add(component);
    }

    /** Registers an object that is found by its name as well as by its type. */
    public synchronized void addNamed(String name, Object component) {
        named.put(name, component);
        components.add(component);
    }

    public <T> T getByContract(Class<T> contract) {
        return getComponent(contract);
    }

    /** The first registered object or service of the type, or null. */
    public synchronized <T> T getComponent(Class<T> type) {
        for (Object component : components) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        for (Class<?> service : services) {
            if (type.isAssignableFrom(service)) {
                return type.cast(instance(service));
            }
        }
        return null;
    }

    /** The object registered under the name, else the service of that name and type, or null. */
    public synchronized <T> T getComponent(Class<T> type, String name) {
        if (type.isInstance(named.get(name))) {
            return type.cast(named.get(name));
        }
        for (Class<?> service : services) {
            if (type.isAssignableFrom(service) && service.getAnnotation(Service.class).name().equals(name)) {
                return type.cast(instance(service));
            }
        }
        return null;
    }

    /** Every registered object and service of the type. */
    public synchronized <T> List<T> getAllByContract(Class<T> contract) {
        List<T> all = new ArrayList<>();
        for (Object component : components) {
            if (contract.isInstance(component)) {
                all.add(contract.cast(component));
            }
        }
        for (Class<?> service : services) {
            if (contract.isAssignableFrom(service)) {
                all.add(contract.cast(instance(service)));
            }
        }
        return all;
    }

    /** Calls preDestroy on the services this Habitat made, the last made first. */
    public void preDestroy() {
        List<Object> services;
        synchronized (this) {
            services = new ArrayList<>(made);
            made.clear();
        }
        // Not under the lock: a service that is stopping may still look up others.
        for (int i = services.size() - 1; i >= 0; i--) {
            if (services.get(i) instanceof PreDestroy) {
                ((PreDestroy) services.get(i)).preDestroy();
            }
        }
    }

    private Object instance(Class<?> service) {
        Scoped scoped = service.getAnnotation(Scoped.class);
        boolean perLookup = scoped != null && scoped.value() == PerLookup.class;
        if (!perLookup && singletons.containsKey(service)) {
            return singletons.get(service);
        }
        Object instance;
        try {
            instance = service.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + service.getName(), e);
        }
        if (!perLookup) {
            singletons.put(service, instance);
            made.add(instance);
        }
        inject(instance);
        return instance;
    }

    /** Fills the @Inject fields of the object, then calls its postConstruct. */
    public synchronized void inject(Object target) {
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Inject inject = field.getAnnotation(Inject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, lookup(field.getType(), inject.name(), c));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (target instanceof PostConstruct) {
            ((PostConstruct) target).postConstruct();
        }
    }

    private Object lookup(Class<?> type, String name, Class<?> owner) {
        if (type == Logger.class) {
            return LogDomains.getLogger(owner, owner.getPackage().getName());
        }
        if (type.isArray()) {
            List<?> all = getAllByContract(type.getComponentType());
            Object array = Array.newInstance(type.getComponentType(), all.size());
            for (int i = 0; i < all.size(); i++) {
                Array.set(array, i, all.get(i));
            }
            return array;
        }
        return name.isEmpty() ? getComponent(type) : getComponent(type, name);
    }

    /** Finds the @Service classes in the class path's folders and jars, and the jars they name. */
    private void scan() throws IOException {
        ClassLoader loader = Habitat.class.getClassLoader();
        Deque<Path> entries = new ArrayDeque<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            entries.add(Paths.get(entry).toAbsolutePath());
        }
        Set<Path> seen = new HashSet<>();
        while (!entries.isEmpty()) {
            Path entry = entries.poll();
            if (!seen.add(entry) || !Files.exists(entry)) {
                continue;
            }
            if (Files.isDirectory(entry)) {
                try (Stream<Path> files = Files.walk(entry)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        if (file.toString().endsWith(".class") && isService(Files.readAllBytes(file))) {
                            register(loader, entry.relativize(file).toString());
                        }
                    }
                }
                continue;
            }
            try (JarFile jar = new JarFile(entry.toFile())) {
                Manifest manifest = jar.getManifest();
                String classPath = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                if (classPath != null) {
                    for (String ref : classPath.trim().split("\\s+")) {
                        try {
                            entries.add(Paths.get(new URL(entry.toUri().toURL(), ref).toURI()));
                        } catch (Exception e) {
                            // a reference that is no file is left out
                        }
                    }
                }
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    JarEntry je = e.nextElement();
                    if (je.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(je)) {
                            if (isService(in.readAllBytes())) {
                                register(loader, je.getName());
                            }
                        }
                    }
                }
            }
        }
    }

    private static boolean isService(byte[] classFile) {
        return new String(classFile, StandardCharsets.ISO_8859_1).contains(SERVICE);
    }

    private void register(ClassLoader loader, String file) {
        String name = file.substring(0, file.length() - ".class".length()).replace('/', '.').replace('\\', '.');
        try {
            Class<?> c = Class.forName(name, false, loader);
            if (c.isAnnotationPresent(Service.class) && !services.contains(c)) {
                services.add(c);
            }
        } catch (ClassNotFoundException | LinkageError e) {
            // a class that cannot be loaded is no service here
        }
    }
}
