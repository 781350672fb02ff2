// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi;

public interface PsiMethod extends PsiMember {
    String getName();
    PsiType getReturnType();
    PsiParameterList getParameterList();
    PsiParameter[] getParameters();
    boolean isConstructor();
}
