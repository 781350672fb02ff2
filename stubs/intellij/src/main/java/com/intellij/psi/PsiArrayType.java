// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi;

public class PsiArrayType extends PsiType {
    private final PsiType componentType;

    public PsiArrayType(PsiType componentType) {
        this.componentType = componentType;
    }

    public PsiType getComponentType() {
        return componentType;
    }

    public int getArrayDimensions() {
        return componentType instanceof PsiArrayType ? 1 + ((PsiArrayType) componentType).getArrayDimensions() : 1;
    }

    public PsiType getDeepComponentType() {
        return componentType instanceof PsiArrayType ? ((PsiArrayType) componentType).getDeepComponentType() : componentType;
    }

    @Override
    public String getCanonicalText() {
        return componentType.getCanonicalText() + "[]";
    }

    /**
     * This checks only the component types, using the simplified PsiType rules here, rather than
     * the platform's full Java assignability rules.
     */
    @Override
    public boolean isAssignableFrom(PsiType type) {
        return type == NULL || type instanceof PsiArrayType && componentType.isAssignableFrom(((PsiArrayType) type).componentType);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PsiArrayType && componentType.equals(((PsiArrayType) o).componentType);
    }

    @Override
    public int hashCode() {
        return 31 * componentType.hashCode();
    }
}
