// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.openapi.roots;

public class JdkOrderEntry implements OrderEntry {
    private final String jdkName;

    public JdkOrderEntry(String jdkName) {
        this.jdkName = jdkName;
    }

    public String getJdkName() {
        return jdkName;
    }
}
