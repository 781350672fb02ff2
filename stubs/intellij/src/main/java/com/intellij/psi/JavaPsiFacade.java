// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.PsiImmediateClassType;

public class JavaPsiFacade {
    private static final JavaPsiFacade INSTANCE = new JavaPsiFacade();

    public static JavaPsiFacade getInstance(Project project) {
        return INSTANCE;
    }

    public PsiElementFactory getElementFactory() {
        return PsiImmediateClassType::new;
    }
}
