// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi;

public interface PsiReferenceList extends PsiElement {
}
