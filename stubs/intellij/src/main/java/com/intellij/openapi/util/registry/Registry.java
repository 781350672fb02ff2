// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.openapi.util.registry;

import com.intellij.ide.plugins.PluginXml;

import java.util.Map;
import java.util.MissingResourceException;

/**
 * Values come only from PluginXml registryKey defaults or system properties, never from the IDE's
 * Registry dialog as on the platform.
 */
public final class Registry {
    private Registry() {
    }

    public static String stringValue(String key) {
        for (Map<String, String> registryKey : PluginXml.elements("registryKey")) {
            if (key.equals(registryKey.get("key"))) return System.getProperty(key, registryKey.get("defaultValue"));
        }
        throw new MissingResourceException("Registry key " + key + " is not defined", Registry.class.getName(), key);
    }

    public static double doubleValue(String key) {
        return Double.parseDouble(stringValue(key));
    }

    public static int intValue(String key) {
        return Integer.parseInt(stringValue(key));
    }
}
