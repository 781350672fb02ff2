/*
 * Adds a PSI variable to CompletionOnAny; receiverType reads that variable's type afresh on each
 * access.
 */
package com.intellij.recommenders.java.util

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.psi.PsiType
import com.intellij.psi.PsiVariable

class CompletionOnVariableMemberAccess(parameters: CompletionParameters, val variable: PsiVariable) : CompletionOnAny(parameters) {
    val receiverType: PsiType? get() = variable.type
}
