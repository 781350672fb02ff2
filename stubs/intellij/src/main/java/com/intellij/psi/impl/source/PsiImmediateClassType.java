// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;

public class PsiImmediateClassType extends PsiClassType {
    private final PsiClass aClass;

    public PsiImmediateClassType(PsiClass aClass) {
        this.aClass = aClass;
    }

    @Override
    public PsiClass resolve() {
        return aClass;
    }
}
