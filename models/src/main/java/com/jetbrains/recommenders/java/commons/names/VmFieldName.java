/*
 * Holds a field's declaring type, name and type as an immutable value, built only through of.
 * Equality and hashing both go through the printed toString form, so two VmFieldName instances are
 * equal when they print alike.
 */
package com.jetbrains.recommenders.java.commons.names;

public final class VmFieldName implements IFieldName {
    private final ITypeName declaringType;
    private final String name;
    private final ITypeName fieldType;

    private VmFieldName(ITypeName declaringType, String name, ITypeName fieldType) {
        this.declaringType = declaringType;
        this.name = name;
        this.fieldType = fieldType;
    }

    public static VmFieldName of(ITypeName declaringType, String name, ITypeName fieldType) {
        return new VmFieldName(declaringType, name, fieldType);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ITypeName getDeclaringType() {
        return declaringType;
    }

    @Override
    public ITypeName getFieldType() {
        return fieldType;
    }

    @Override
    public boolean equals(Object o) {
        // Compares printed forms, so equality rests on the types' toString rather than their
        // equals; hashCode hashes the same string so the two stay consistent.
        return o instanceof VmFieldName && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** "Ljava/util/Collections.EMPTY_LIST=Ljava/util/List" */
    @Override
    public String toString() {
        return declaringType + "." + name + "=" + fieldType;
    }
}
