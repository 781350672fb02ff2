/*
 * Context for completing members after a super qualifier.
 */
package com.intellij.recommenders.java.util

import com.intellij.codeInsight.completion.CompletionParameters

class CompletionOnSuperMemberAccess(parameters: CompletionParameters) : CompletionOnAny(parameters)
