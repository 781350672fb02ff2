/*
 * Names a method by its declaring type, name, parameter types and return type.
 */
package com.jetbrains.recommenders.java.commons.names;

import java.util.List;

public interface IMethodName extends IMemberName {
    List<ITypeName> getParameterTypes();

    ITypeName getReturnType();

    boolean isVoid();
}
