// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.ClassConditionKey;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiSubstitutor;

public class JavaMethodCallElement extends LookupElement {
    public static final ClassConditionKey<JavaMethodCallElement> CLASS_CONDITION_KEY = ClassConditionKey.create(JavaMethodCallElement.class);

    private final PsiSubstitutor inferenceSubstitutor;

    public JavaMethodCallElement(PsiMethod method) {
        this(method, PsiSubstitutor.EMPTY);
    }

    /**
     * The substitutor is fixed at construction here; the platform class starts empty and sets it
     * later.
     */
    public JavaMethodCallElement(PsiMethod method, PsiSubstitutor inferenceSubstitutor) {
        super(method);
        this.inferenceSubstitutor = inferenceSubstitutor;
    }

    public PsiSubstitutor getInferenceSubstitutor() {
        return inferenceSubstitutor;
    }
}
