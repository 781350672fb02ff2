// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;

/** A proposal for a PSI element (a method, a field, ...). */
public class LookupElement extends UserDataHolderBase {
    private final PsiElement psiElement;

    public LookupElement(PsiElement psiElement) {
        this.psiElement = psiElement;
    }

    public PsiElement getPsiElement() {
        return psiElement;
    }

    @SuppressWarnings("unchecked")
    public <T> T as(ClassConditionKey<T> conditionKey) {
        return conditionKey.isInstance(this) ? (T) this : null;
    }

    @Override
    public String toString() {
        return String.valueOf(psiElement);
    }
}
