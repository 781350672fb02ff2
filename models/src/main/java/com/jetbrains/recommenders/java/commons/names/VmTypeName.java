/*
 * Wraps one JVM-style type identifier string; equality, hashing and toString all use that string.
 * getPackage and getClassName split it at the last slash, and they do so only for identifiers
 * starting with L.
 */
package com.jetbrains.recommenders.java.commons.names;

public final class VmTypeName implements ITypeName {
    public static final VmTypeName OBJECT = of("Ljava/lang/Object");
    public static final VmTypeName VOID = of("V");

    private final String identifier;

    private VmTypeName(String identifier) {
        this.identifier = identifier;
    }

    public static VmTypeName of(String identifier) {
        return new VmTypeName(identifier);
    }

    @Override
    public String getPackage() {
        int slash = identifier.lastIndexOf('/');
        return identifier.startsWith("L") && slash > 0 ? identifier.substring(1, slash) : "";
    }

    @Override
    public String getClassName() {
        // For LBox, lastIndexOf is -1, max raises it to 0, and substring(1) gives Box.
        return identifier.startsWith("L") ? identifier.substring(Math.max(identifier.lastIndexOf('/'), 0) + 1) : identifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VmTypeName && identifier.equals(((VmTypeName) o).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return identifier;
    }
}
