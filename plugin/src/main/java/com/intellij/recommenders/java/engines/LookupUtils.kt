/*
 * Classifies completion lookup elements by the PSI member behind them and links them to a
 * per-completion context used by the recommendation engines. putContextIfAbsent builds a
 * completion context once and stores it on the CompletionEnvironment under CTX, and
 * getCompletionContext reads that same key from ContextFeatures to get expected types. The element
 * helpers split a lookup into declaring type and member name, tell static from instance members
 * and void methods from constructors, and check return or field types against expected types.
 * computeScaledProbability turns raw scores into percentages of the best score.
 */
package com.intellij.recommenders.java.engines

import com.intellij.codeInsight.completion.JavaMethodCallElement
import com.intellij.codeInsight.completion.ml.CompletionEnvironment
import com.intellij.codeInsight.completion.ml.ContextFeatures
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.jvm.JvmModifier
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.recommenders.java.util.CompletionOnAny
import com.intellij.recommenders.java.util.CompletionContextFactory
import com.intellij.recommenders.java.util.toFieldName
import com.intellij.recommenders.java.util.toMethodName
import com.intellij.recommenders.java.util.toPsiType
import com.jetbrains.recommenders.java.commons.names.IMemberName
import com.jetbrains.recommenders.java.commons.names.VmMethodName
import kotlin.math.roundToInt

object LookupUtils {
    /**
     * Key written by putContextIfAbsent and read by getCompletionContext, so both must use this
     * same key.
     */
    internal val CTX: Key<CompletionOnAny> = Key.create("rec-completion-context")
    /**
     * Per-element flag read by satisfiesExpectedType; an element that never had it set falls back
     * to the caller's default.
     */
    internal val EXPECTED_TYPE_MATCH: Key<Boolean> = Key.create("is-exact-or-assignable-expected-type-match")
    const val FEATURE_KEY_POSITION = "position"
    const val FEATURE_KEY_PROBABILITY = "probability"
    const val FEATURE_KEY_SCALED_PROBABILITY = "scaled-probability"
    const val FEATURE_KEY_STATICS_VERSION = "statics-version"
    const val FEATURE_KEY_INSTANCES_VERSION = "instances-version"
    internal val MAX_PROBABILITY: Key<Double> = Key.create("rec-max-probability")

    // Probability as a percentage of the maximum, or -1 when the maximum is zero.
    internal fun computeScaledProbability(probability: Double, maxProbability: Double): Int {
        if (maxProbability == 0.0) {
            return -1
        }
        // For example, probability 0.3 with maximum 0.6 gives 0.5 * 100 = 50, and the top proposal
        // always scores 100.
        return ((probability / maxProbability) * 100).roundToInt()
    }

    internal fun LookupElement.satisfiesExpectedType(defaultValue: Boolean = true): Boolean {
        return getUserData(EXPECTED_TYPE_MATCH) ?: defaultValue
    }

    internal fun LookupElement.isVoidOrConstructor(): Boolean {
        return isVoidMethod() || isConstructor()
    }

    internal fun LookupElement.isVoidMethod(): Boolean {
        return (psiElement as? PsiMethod)?.returnType == PsiType.VOID
    }

    internal fun LookupElement.isConstructor(): Boolean {
        // A constructor is recognised as a method whose return type is null, which is how it
        // differs from a void method.
        return psiElement.let { it is PsiMethod && it.returnType == null }
    }

    internal fun <T> CompletionEnvironment.putIfAbsent(key: Key<T>, value: () -> T): T {
        // The lambda runs only when the key is missing, and its result is stored so that later
        // calls return the same instance.
        return getUserData(key) ?: value().also { putUserData(key, it) }
    }

    internal fun CompletionEnvironment.putContextIfAbsent(): CompletionOnAny {
        return putIfAbsent(CTX) { CompletionContextFactory.of(parameters) }
    }

    internal fun ContextFeatures.getCompletionContext(): CompletionOnAny? = this.getUserData(CTX)

    internal fun ContextFeatures.getExpectedTypes(): Set<PsiType> = getCompletionContext()?.expectedTypes?.toSet() ?: emptySet()

    internal fun LookupElement.dissect(): Pair<PsiType, String> {
        // The container is known only when the member's direct parent is a class; otherwise it is
        // PsiType.NULL. Elements that are neither methods nor fields get the name "null".
        val container: PsiType = (psiElement?.parent as? PsiClass)?.toPsiType() ?: PsiType.NULL
        return when (val member = psiElement) {
            is PsiMethod -> container to member.name
            is PsiField -> container to member.name
            else -> Pair(container, "null")
        }
    }

    internal fun LookupElement.isNotStaticFieldOrMethod() = !isStaticFieldOrMethod()

    internal fun LookupElement.isStaticFieldOrMethod(): Boolean {
        return when (val member = psiElement) {
            is PsiMethod -> member.hasModifier(JvmModifier.STATIC)
            is PsiField -> member.hasModifier(JvmModifier.STATIC)
            else -> false
        }
    }

    internal fun LookupElement.toMemberName(): IMemberName {
        // Only non-static methods and fields are converted. Static members, other elements and
        // conversions that yield null all become VmMethodName.NULL.
        return when {
            isInstanceMethodProposal() -> (psiElement as PsiMethod).toMethodName()
            isInstanceFieldProposal() -> (psiElement as PsiField).toFieldName()
            else -> null
        } ?: VmMethodName.NULL
    }

    private fun LookupElement.isInstanceFieldProposal() = psiElement.let { it is PsiField && !it.hasModifier(JvmModifier.STATIC) }
    private fun LookupElement.isInstanceMethodProposal() = psiElement.let { it is PsiMethod && !it.hasModifier(JvmModifier.STATIC) }

    internal fun LookupElement.matchesExpectedType(expectedTypes: Set<PsiType>? = emptySet()): Boolean {
        // No expected types, or an expected NULL, boolean or void type, means no filtering, so
        // every element matches.
        if (expectedTypes!!.isEmpty() || expectedTypes.contains(PsiType.NULL) || expectedTypes.contains(PsiType.BOOLEAN) || expectedTypes.contains(PsiType.VOID))
            return true
        when (val member = psiElement) {
            is PsiMethod -> {
                // The inference substitutor is present only when the lookup can be viewed as a
                // Java method call element; it resolves generic return types before the
                // assignability check.
                val substitutor = this.`as`(JavaMethodCallElement.CLASS_CONDITION_KEY)?.inferenceSubstitutor
                val returnType = substitutor?.substitute(member.returnType)
                if (returnType != null) {
                    return expectedTypes.any { t -> t.isAssignableFrom(returnType) }
                }
                // Without a substitutor or a return type, as for constructors, the method is kept
                // rather than rejected.
                return true
            }

            is PsiField -> {
                return expectedTypes.any { t -> t.isAssignableFrom(member.type) }
            }
        }
        // Elements that are neither methods nor fields always match.
        return true
    }

}
