// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.codeInsight.completion.ml;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.openapi.util.UserDataHolderBase;

/** What context feature providers see; their user data is handed on to the ContextFeatures built from it. */
public class CompletionEnvironment extends UserDataHolderBase {
    private final CompletionParameters parameters;

    public CompletionEnvironment(CompletionParameters parameters) {
        this.parameters = parameters;
    }

    public CompletionParameters getParameters() {
        return parameters;
    }
}
