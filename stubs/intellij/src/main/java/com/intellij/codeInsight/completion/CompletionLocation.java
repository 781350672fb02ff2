// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.codeInsight.completion;

public class CompletionLocation {
    private final CompletionParameters completionParameters;

    public CompletionLocation(CompletionParameters completionParameters) {
        this.completionParameters = completionParameters;
    }

    public CompletionParameters getCompletionParameters() {
        return completionParameters;
    }
}
