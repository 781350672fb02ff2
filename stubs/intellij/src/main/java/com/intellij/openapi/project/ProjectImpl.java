// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.openapi.project;

/** A project of the given name; its roots are declared on ProjectRootManager.getInstance(project).getFileIndex(). */
public class ProjectImpl implements Project {
    private final String name;

    public ProjectImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
