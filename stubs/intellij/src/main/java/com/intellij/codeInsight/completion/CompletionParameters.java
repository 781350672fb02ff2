// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiType;

/** What the host hands to completion: the caret leaf (text CompletionUtil.DUMMY_IDENTIFIER) and the types it expects there. */
public class CompletionParameters {
    private final PsiElement position;
    private final PsiElement originalPosition;
    private final PsiType[] expectedTypes;

    public CompletionParameters(PsiElement position, PsiElement originalPosition, PsiType... expectedTypes) {
        this.position = position;
        this.originalPosition = originalPosition;
        this.expectedTypes = expectedTypes;
    }

    public PsiElement getPosition() {
        return position;
    }

    public PsiElement getOriginalPosition() {
        return originalPosition;
    }

    PsiType[] getExpectedTypes() {
        return expectedTypes;
    }
}
