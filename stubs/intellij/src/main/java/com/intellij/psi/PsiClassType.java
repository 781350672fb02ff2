// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi;

/** Equal when both resolve to the same class (the same object, or the same qualified name). */
public abstract class PsiClassType extends PsiType {
    public abstract PsiClass resolve();

    @Override
    public String getCanonicalText() {
        return resolve().getQualifiedName();
    }

    /** Null, the class itself, its supers (superclass and interfaces, transitively); java.lang.Object takes any non-primitive. */
    @Override
    public boolean isAssignableFrom(PsiType type) {
        if (type == NULL || equals(type)) return true;
        if ("java.lang.Object".equals(getCanonicalText())) return !(type instanceof PsiPrimitiveType);
        return type instanceof PsiClassType && inherits(((PsiClassType) type).resolve(), resolve());
    }

    private static boolean inherits(PsiClass aClass, PsiClass target) {
        for (PsiClass s : aClass.getSupers()) {
            if (same(s, target) || inherits(s, target)) return true;
        }
        return false;
    }

    private static boolean same(PsiClass a, PsiClass b) {
        return a == b || a.getQualifiedName() != null && a.getQualifiedName().equals(b.getQualifiedName());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PsiClassType && same(resolve(), ((PsiClassType) o).resolve());
    }

    @Override
    public int hashCode() {
        String name = resolve().getQualifiedName();
        return name != null ? name.hashCode() : System.identityHashCode(resolve());
    }
}
