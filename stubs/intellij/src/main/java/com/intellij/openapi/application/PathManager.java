// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.openapi.application;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public final class PathManager {
    private static String tempSystemPath;

    private PathManager() {
    }

    public static synchronized String getSystemPath() {
        String path = System.getProperty("idea.system.path");
        if (path != null) return path;
        // With no idea.system.path set, the stub keeps one temp directory per run, where the
        // platform uses a default directory of its own.
        if (tempSystemPath == null) {
            try {
                tempSystemPath = Files.createTempDirectory("idea-system").toString();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return tempSystemPath;
    }
}
