// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiType;

public class JavaCompletionUtil {
    public static PsiType[] getExpectedTypes(CompletionParameters parameters) {
        return parameters.getExpectedTypes();
    }
}
