/*
 * Holds a method's name, declaring type, parameter types and return type as an immutable value,
 * built only through of. Equality and hashing both use the printed form, so two VmMethodName
 * instances are equal when they render to the same string. isVoid compares the return type with
 * VmTypeName.VOID.
 */
package com.jetbrains.recommenders.java.commons.names;

import java.util.List;

public final class VmMethodName implements IMethodName {
    /**
     * A method named "null" declared on ITypeName.NULL, with no parameters and a void return.
     */
    public static final VmMethodName NULL = of("null", ITypeName.NULL, List.of(), VmTypeName.VOID);

    private final String name;
    private final ITypeName declaringType;
    private final List<ITypeName> parameterTypes;
    private final ITypeName returnType;

    private VmMethodName(String name, ITypeName declaringType, List<ITypeName> parameterTypes, ITypeName returnType) {
        this.name = name;
        this.declaringType = declaringType;
        // List.copyOf takes an immutable snapshot, so later changes to the caller's list can't
        // alter this name or its hash; it throws on a null list or a null element.
        this.parameterTypes = List.copyOf(parameterTypes);
        this.returnType = returnType;
    }

    public static VmMethodName of(String name, ITypeName declaringType, List<ITypeName> parameterTypes, ITypeName returnType) {
        return new VmMethodName(name, declaringType, parameterTypes, returnType);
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
    public List<ITypeName> getParameterTypes() {
        return parameterTypes;
    }

    @Override
    public ITypeName getReturnType() {
        return returnType;
    }

    @Override
    public boolean isVoid() {
        // Uses VOID's equals, which matches only a VmTypeName whose identifier is V.
        return VmTypeName.VOID.equals(returnType);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VmMethodName && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** "Ljava/util/Collections.sort(Ljava/util/List,I)V" */
    @Override
    public String toString() {
        // Builds "Ltype.name(p1,p2)ret" with commas only between parameters; no parameters gives
        // empty parentheses, e.g. Ljava/util/Collections.emptyList()Ljava/util/List.
        StringBuilder s = new StringBuilder().append(declaringType).append('.').append(name).append('(');
        for (int i = 0; i < parameterTypes.size(); i++) {
            s.append(i == 0 ? "" : ",").append(parameterTypes.get(i));
        }
        return s.append(')').append(returnType).toString();
    }
}
