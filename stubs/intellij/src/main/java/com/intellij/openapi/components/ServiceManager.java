// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.openapi.components;

import com.intellij.ide.plugins.PluginXml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Creates the application services that META-INF/plugin.xml declares, once each, on first use. */
public final class ServiceManager {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            // a reentrant lock: a service may get another one while it is being created
            synchronized (ServiceManager.class) {
                service = services.get(serviceClass);
                if (service == null) {
                    service = create(serviceClass);
                    if (service == null) return null;
                    services.put(serviceClass, service);
                }
            }
        }
        return serviceClass.cast(service);
    }

    private static Object create(Class<?> serviceClass) {
        for (Map<String, String> declaration : PluginXml.elements("applicationService")) {
            String implementation = declaration.get("serviceImplementation");
            if (!serviceClass.getName().equals(declaration.getOrDefault("serviceInterface", implementation))) continue;
            try {
                return Class.forName(implementation, true, serviceClass.getClassLoader()).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create service " + implementation, e);
            }
        }
        return null;
    }
}
