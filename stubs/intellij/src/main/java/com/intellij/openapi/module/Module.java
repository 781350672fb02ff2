// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public interface Module {
    String getName();

    Project getProject();
}
