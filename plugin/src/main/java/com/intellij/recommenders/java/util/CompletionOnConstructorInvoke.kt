/*
 * Context for completing after new, carrying the new expression found two levels above the caret.
 */
package com.intellij.recommenders.java.util

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.psi.PsiNewExpression

class CompletionOnConstructorInvoke(parameters: CompletionParameters, val expression: PsiNewExpression) : CompletionOnAny(parameters)
