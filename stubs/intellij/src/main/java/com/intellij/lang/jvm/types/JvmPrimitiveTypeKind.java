// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.lang.jvm.types;

public enum JvmPrimitiveTypeKind {
    BOOLEAN("Z"), BYTE("B"), CHAR("C"), DOUBLE("D"), FLOAT("F"), INT("I"), LONG("J"), SHORT("S"), VOID("V");

    private final String binaryName;

    JvmPrimitiveTypeKind(String binaryName) {
        this.binaryName = binaryName;
    }

    public String getBinaryName() {
        return binaryName;
    }
}
