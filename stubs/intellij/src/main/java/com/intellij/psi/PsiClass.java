// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi;

public interface PsiClass extends PsiMember {
    String getQualifiedName();
    PsiClass getSuperClass();
    PsiClass[] getSupers();
    PsiMethod[] getMethods();
    PsiField[] getFields();
}
