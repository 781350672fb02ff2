// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PsiTreeUtil {
    /** The nearest ancestor (or the element itself unless strict) of aClass, stopping with null at stopAt or a file. */
    @SafeVarargs
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict, Class<? extends PsiElement>... stopAt) {
        for (PsiElement e = strict ? element.getParent() : element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
            if (aClass.isInstance(e)) return aClass.cast(e);
            for (Class<? extends PsiElement> stop : stopAt) {
                if (stop.isInstance(e)) return null;
            }
        }
        return null;
    }

    public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
        for (PsiElement e = strict ? element.getParent() : element; e != null; e = e.getParent()) {
            if (e == ancestor) return true;
        }
        return false;
    }
}
