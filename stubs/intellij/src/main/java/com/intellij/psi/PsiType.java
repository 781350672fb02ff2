// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi;

import com.intellij.lang.jvm.types.JvmPrimitiveTypeKind;

public abstract class PsiType {
    public static final PsiPrimitiveType BYTE = new PsiPrimitiveType("byte", JvmPrimitiveTypeKind.BYTE);
    public static final PsiPrimitiveType CHAR = new PsiPrimitiveType("char", JvmPrimitiveTypeKind.CHAR);
    public static final PsiPrimitiveType DOUBLE = new PsiPrimitiveType("double", JvmPrimitiveTypeKind.DOUBLE);
    public static final PsiPrimitiveType FLOAT = new PsiPrimitiveType("float", JvmPrimitiveTypeKind.FLOAT);
    public static final PsiPrimitiveType INT = new PsiPrimitiveType("int", JvmPrimitiveTypeKind.INT);
    public static final PsiPrimitiveType LONG = new PsiPrimitiveType("long", JvmPrimitiveTypeKind.LONG);
    public static final PsiPrimitiveType SHORT = new PsiPrimitiveType("short", JvmPrimitiveTypeKind.SHORT);
    public static final PsiPrimitiveType BOOLEAN = new PsiPrimitiveType("boolean", JvmPrimitiveTypeKind.BOOLEAN);
    public static final PsiPrimitiveType VOID = new PsiPrimitiveType("void", JvmPrimitiveTypeKind.VOID);
    /** The type of null: its kind is null. */
    public static final PsiPrimitiveType NULL = new PsiPrimitiveType("null", null);

    public abstract String getCanonicalText();

    /** Primitive types by identity; class and array types override. */
    public boolean isAssignableFrom(PsiType type) {
        return equals(type);
    }

    @Override
    public String toString() {
        return "PsiType:" + getCanonicalText();
    }
}
