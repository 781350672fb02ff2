/*
 * Context for completing members after a class name, carrying that class as a type.
 */
package com.intellij.recommenders.java.util

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.psi.PsiClassType

class CompletionOnStaticMemberAccess(parameters: CompletionParameters, val receiverType: PsiClassType) :
    CompletionOnAny(parameters)
