/*
 * Context for completing on a call or new expression qualifier, carrying the resolved receiver and
 * the type the chain continues from.
 */
package com.intellij.recommenders.java.util

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType

class CompletionOnMethodCallChain(parameters: CompletionParameters, val receiver: PsiMember) : CompletionOnAny(parameters) {
    // Null when the receiver is a field
    val receiverType: PsiType?

    init {
        // A constructor gives its class's type, and any other method gives its return type.
        if (receiver !is PsiMethod && receiver !is PsiField) throw IllegalArgumentException("receiver must be a field or method")
        receiverType = if (receiver is PsiMethod && receiver.isConstructor) {
            receiver.containingClass?.toPsiType()
        } else {
            if (receiver is PsiMethod) receiver.returnType else null
        }
    }
}
