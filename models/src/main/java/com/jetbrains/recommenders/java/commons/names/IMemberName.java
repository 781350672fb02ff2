/*
 * Names a member by its declaring type and its simple name.
 */
package com.jetbrains.recommenders.java.commons.names;

public interface IMemberName extends IName {
    ITypeName getDeclaringType();

    String getName();
}
