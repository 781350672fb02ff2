// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.patterns;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLiteral;
import com.intellij.psi.PsiReferenceExpression;

public class PsiJavaPatterns {
    public static PsiJavaElementPattern.Capture<PsiElement> psiElement() {
        return psiElement(PsiElement.class);
    }

    public static <T extends PsiElement> PsiJavaElementPattern.Capture<T> psiElement(Class<T> aClass) {
        return new PsiJavaElementPattern.Capture<>(aClass);
    }

    public static PsiJavaElementPattern.Capture<PsiReferenceExpression> psiReferenceExpression() {
        return psiElement(PsiReferenceExpression.class);
    }

    public static PsiJavaElementPattern.Capture<PsiClass> psiClass() {
        return psiElement(PsiClass.class);
    }

    /** A literal whose value the pattern accepts. */
    public static PsiJavaElementPattern.Capture<PsiLiteral> psiLiteral(ElementPattern<?> value) {
        return psiElement(PsiLiteral.class).with("psiLiteral", (t, context) -> value.accepts(t.getValue(), context));
    }

    /**
     * This gives a pattern that accepts any String. Unlike the platform's StringPattern, it offers
     * no further conditions such as oneOf or startsWith.
     */
    public static StringPattern string() {
        return new StringPattern();
    }
}
