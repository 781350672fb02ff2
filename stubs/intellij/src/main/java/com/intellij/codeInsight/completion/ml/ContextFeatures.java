// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.codeInsight.completion.ml;

import com.intellij.openapi.util.Key;

/** Built by the host from the environment after the context providers ran: it sees the user data they put there. */
public class ContextFeatures {
    private final CompletionEnvironment environment;

    public ContextFeatures(CompletionEnvironment environment) {
        this.environment = environment;
    }

    public <T> T getUserData(Key<T> key) {
        return environment.getUserData(key);
    }
}
