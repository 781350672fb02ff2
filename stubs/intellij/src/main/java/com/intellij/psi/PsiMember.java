// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi;

import com.intellij.lang.jvm.JvmModifier;

public interface PsiMember extends PsiElement {
    PsiClass getContainingClass();
    boolean hasModifier(JvmModifier modifier);
}
