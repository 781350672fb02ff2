/*
 * Hands the parameters to CompletionOnAny and adds no state or behaviour.
 */
package com.intellij.recommenders.java.util

import com.intellij.codeInsight.completion.CompletionParameters

class CompletionOnThisMemberAccess(parameters: CompletionParameters) : CompletionOnAny(parameters)
