// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

public class ModuleSourceOrderEntry implements OrderEntry {
    private final Module ownerModule;

    public ModuleSourceOrderEntry(Module ownerModule) {
        this.ownerModule = ownerModule;
    }

    public Module getOwnerModule() {
        return ownerModule;
    }
}
