// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.codeInsight.completion.ml;

import com.intellij.codeInsight.completion.CompletionLocation;
import com.intellij.codeInsight.lookup.LookupElement;

import java.util.Map;

public interface ElementFeatureProvider {
    String getName();

    Map<String, MLFeatureValue> calculateFeatures(LookupElement element, CompletionLocation location, ContextFeatures contextFeatures);
}
