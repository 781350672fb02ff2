// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The roots of a project, as the host declares them: a file belongs to each root whose path is a prefix of its path. */
public class ProjectFileIndex {
    private final Project project;
    private final List<Root> roots = new CopyOnWriteArrayList<>();

    ProjectFileIndex(Project project) {
        this.project = project;
    }

    public void addLibrary(VirtualFile root, String libraryName) {
        roots.add(new Root(root, new LibraryOrderEntry(libraryName)));
    }

    public void addJdk(VirtualFile root, String jdkName) {
        roots.add(new Root(root, new JdkOrderEntry(jdkName)));
    }

    public void addModuleSource(VirtualFile root, String moduleName) {
        Module module = new Module() {
            @Override
            public String getName() {
                return moduleName;
            }

            @Override
            public Project getProject() {
                return project;
            }
        };
        roots.add(new Root(root, new ModuleSourceOrderEntry(module)));
    }

    public List<OrderEntry> getOrderEntriesForFile(VirtualFile file) {
        List<OrderEntry> entries = new ArrayList<>();
        for (Root root : roots) {
            if (root.contains(file)) entries.add(root.entry);
        }
        return entries;
    }

    /** The library or JDK root containing the file, the innermost one. */
    public VirtualFile getClassRootForFile(VirtualFile file) {
        return find(file, false);
    }

    /** The module source root containing the file, the innermost one. */
    public VirtualFile getSourceRootForFile(VirtualFile file) {
        return find(file, true);
    }

    private VirtualFile find(VirtualFile file, boolean source) {
        VirtualFile found = null;
        for (Root root : roots) {
            if (root.entry instanceof ModuleSourceOrderEntry == source && root.contains(file)
                    && (found == null || root.file.getPath().length() > found.getPath().length())) {
                found = root.file;
            }
        }
        return found;
    }

    private static final class Root {
        final VirtualFile file;
        final OrderEntry entry;

        Root(VirtualFile file, OrderEntry entry) {
            this.file = file;
            this.entry = entry;
        }

        boolean contains(VirtualFile other) {
            String path = file.getPath();
            String prefix = path.endsWith("/") ? path : path + "/";
            return other.getPath().equals(path) || other.getPath().startsWith(prefix);
        }
    }
}
