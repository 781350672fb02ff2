// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.codeInsight.completion;

public class CompletionUtil {
    public static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz ";
    public static final String DUMMY_IDENTIFIER_TRIMMED = "IntellijIdeaRulezzz";
}
