// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ProjectRootManager {
    private static final Map<Project, ProjectRootManager> managers = Collections.synchronizedMap(new WeakHashMap<>());

    private final ProjectFileIndex fileIndex;

    private ProjectRootManager(Project project) {
        // The index starts empty and knows only roots added through its add methods, while the
        // platform's index follows the project's configured modules and libraries.
        fileIndex = new ProjectFileIndex(project);
    }

    public static ProjectRootManager getInstance(Project project) {
        return managers.computeIfAbsent(project, ProjectRootManager::new);
    }

    public ProjectFileIndex getFileIndex() {
        return fileIndex;
    }
}
