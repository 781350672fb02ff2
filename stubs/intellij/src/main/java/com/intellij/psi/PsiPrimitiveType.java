// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi;

import com.intellij.lang.jvm.types.JvmPrimitiveTypeKind;

public class PsiPrimitiveType extends PsiType {
    private final String name;
    private final JvmPrimitiveTypeKind kind;

    PsiPrimitiveType(String name, JvmPrimitiveTypeKind kind) {
        this.name = name;
        this.kind = kind;
    }

    public JvmPrimitiveTypeKind getKind() {
        return kind;
    }

    @Override
    public String getCanonicalText() {
        return name;
    }
}
