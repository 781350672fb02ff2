// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.openapi.roots;

public class LibraryOrderEntry implements OrderEntry {
    private final String libraryName;

    public LibraryOrderEntry(String libraryName) {
        this.libraryName = libraryName;
    }

    public String getLibraryName() {
        return libraryName;
    }
}
