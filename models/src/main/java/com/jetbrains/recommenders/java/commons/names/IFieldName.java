/*
 * Names a field by its declaring type, name and field type.
 */
package com.jetbrains.recommenders.java.commons.names;

public interface IFieldName extends IMemberName {
    ITypeName getFieldType();
}
