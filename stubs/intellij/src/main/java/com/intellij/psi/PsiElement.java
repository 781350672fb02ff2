// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;

public interface PsiElement {
    PsiElement getParent();
    PsiElement getContext();
    PsiElement[] getChildren();
    PsiElement getFirstChild();
    PsiElement getLastChild();
    PsiElement getNextSibling();
    PsiElement getPrevSibling();
    String getText();
    Project getProject();
    PsiReference getReference();
    PsiFile getContainingFile();
    ASTNode getNode();
}
