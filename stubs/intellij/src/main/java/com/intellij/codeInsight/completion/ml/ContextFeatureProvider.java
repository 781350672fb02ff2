// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.codeInsight.completion.ml;

import java.util.Map;

public interface ContextFeatureProvider {
    String getName();

    Map<String, MLFeatureValue> calculateFeatures(CompletionEnvironment environment);
}
