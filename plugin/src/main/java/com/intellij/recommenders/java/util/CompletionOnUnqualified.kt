/*
 * A CompletionOnAny subtype that carries only the parameters, with no members of its own.
 */
package com.intellij.recommenders.java.util

import com.intellij.codeInsight.completion.CompletionParameters

class CompletionOnUnqualified(parameters: CompletionParameters) : CompletionOnAny(parameters)
