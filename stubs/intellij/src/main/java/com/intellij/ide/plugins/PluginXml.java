// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.ide.plugins;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads the META-INF/plugin.xml resources on the class path (stand-in internal). */
public final class PluginXml {
    private static volatile List<Element> all;

    private PluginXml() {
    }

    /** The attributes of every element with this tag name, across all META-INF/plugin.xml resources. */
    public static List<Map<String, String>> elements(String tagName) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Element element : all()) {
            if (!element.getTagName().equals(tagName)) continue;
            Map<String, String> attributes = new LinkedHashMap<>();
            NamedNodeMap map = element.getAttributes();
            for (int i = 0; i < map.getLength(); i++) {
                attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
            }
            result.add(attributes);
        }
        return result;
    }

    private static List<Element> all() {
        if (all == null) {
            synchronized (PluginXml.class) {
                if (all == null) all = read();
            }
        }
        return all;
    }

    private static List<Element> read() {
        List<Element> elements = new ArrayList<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = PluginXml.class.getClassLoader();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            for (URL url : Collections.list(loader.getResources("META-INF/plugin.xml"))) {
                try (InputStream in = url.openStream()) {
                    NodeList nodes = factory.newDocumentBuilder().parse(in).getElementsByTagName("*");
                    for (int i = 0; i < nodes.getLength(); i++) elements.add((Element) nodes.item(i));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read META-INF/plugin.xml", e);
        }
        return elements;
    }
}
