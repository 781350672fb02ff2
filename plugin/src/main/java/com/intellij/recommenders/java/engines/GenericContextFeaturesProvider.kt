/*
 * Supplies context-level features for IntelliJ's ML completion ranking, plus LookupElement helpers
 * used by the recommender engines. calculateFeatures builds one CompletionOnAny per completion
 * environment, caches it under CTX in the environment's user data, and derives six features from
 * it. The helpers read values attached to lookup elements (expected-type match, probability) and
 * classify an element's PSI as a void method, a constructor, or a static or instance member. They
 * also convert elements to recommender member names and build a recommendation filter that depends
 * on the expected types.
 */
package com.intellij.recommenders.java.engines

import com.intellij.codeInsight.completion.ml.CompletionEnvironment
import com.intellij.codeInsight.completion.ml.ContextFeatureProvider
import com.intellij.codeInsight.completion.ml.ContextFeatures
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.jvm.JvmModifier
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiPrimitiveType
import com.intellij.psi.PsiType
import com.intellij.recommenders.java.engines.LookupUtils.putContextIfAbsent
import com.intellij.recommenders.java.util.CompletionContextFactory
import com.intellij.recommenders.java.util.CompletionOnAny
import com.intellij.recommenders.java.util.PROBABILITY
import com.intellij.recommenders.java.util.toFieldName
import com.intellij.recommenders.java.util.toMethodName
import com.intellij.recommenders.java.util.toPsiType
import com.jetbrains.recommenders.java.commons.Probability
import com.jetbrains.recommenders.java.commons.Recommendation
import com.jetbrains.recommenders.java.commons.names.IMemberName
import com.jetbrains.recommenders.java.commons.names.IMethodName
import com.jetbrains.recommenders.java.commons.names.VmMethodName

class GenericContextFeaturesProvider : ContextFeatureProvider {

    override fun getName() = "rec-gc"

    override fun calculateFeatures(environment: CompletionEnvironment): Map<String, MLFeatureValue> {
        // Reuses the context if one is already stored under CTX, so the factory runs at most once
        // per environment while it returns non-null.
        val context = environment.putContextIfAbsent()
        return mapOf(
            "completion-kind" to MLFeatureValue.className(context::class.java),
            "has-expected-types" to MLFeatureValue.binary(hasExpectedTypes(context)),
            "is-expected-type-primitive" to MLFeatureValue.binary(isExpectedTypePrimitive(context)),
            "in-method-arguments-list" to MLFeatureValue.binary(context.inMethodCallArgumentsList()),
            "in-if-condition" to MLFeatureValue.binary(context.inIfCondition()),
            "in-lambda-expression" to MLFeatureValue.binary(context.inLambdaExpression())
        )
    }

    private fun hasExpectedTypes(context: CompletionOnAny) = context.expectedTypes.isNotEmpty()

    /**
     * Is false on an empty list, so this feature can only be true when has-expected-types is also
     * true.
     */
    private fun isExpectedTypePrimitive(context: CompletionOnAny) = context.expectedTypes.any { it is PsiPrimitiveType }

}

val CTX: Key<CompletionOnAny> = Key.create("rec-completion-context")
val EXPECTED_TYPE_MATCH: Key<Boolean> = Key.create("is-exact-or-assignable-expected-type-match")

val FEATURE_KEY_STATICS_VERSION = "statics-version"
val FEATURE_KEY_PROBABILITY = "probability"
val FEATURE_KEY_POSITION = "position"

/**
 * Elements with no EXPECTED_TYPE_MATCH entry fall back to default, which is true unless the caller
 * passes false.
 */
fun LookupElement.satisfiesExpectedType(default: Boolean = true) = getUserData(EXPECTED_TYPE_MATCH) ?: default
fun LookupElement.isVoidOrConstructor(): Boolean = this.isVoidMethod() || this.isConstructor()

fun LookupElement.isVoidMethod(): Boolean {
    val element = this.psiElement
    return element is PsiMethod && element.returnType == PsiType.VOID
}

fun LookupElement.isConstructor(): Boolean {
    val element = this.psiElement
    // PsiMethod gives a null return type for constructors, and this test relies on that.
    return element is PsiMethod && element.returnType == null
}


/**
 * Evaluates value only when the key is absent. A stored null counts as absent, so a factory that
 * returns null runs again on every call.
 */
fun <T> CompletionEnvironment.putIfAbsent(key: Key<T>, value: () -> T) = getUserData(key) ?: value().also { putUserData(key, it) }

fun CompletionEnvironment.putContextIfAbsent() = putIfAbsent(CTX) { CompletionContextFactory.of(parameters) }

fun ContextFeatures.getCompletionContext() = getUserData(CTX)

fun LookupElement.setProbability(value: Double) {
    putUserData(PROBABILITY, Probability.of(value))
}


/**
 * Returns a pair: the declaring class's type and the member name. The type is PsiType.NULL when
 * there is no PSI or its parent is not a class. The name is the literal string "null" for anything
 * other than a method or field.
 */
fun LookupElement.dissect() =
    ((psiElement?.parent as? PsiClass)?.toPsiType() ?: PsiType.NULL) to when (val element = psiElement) {
        is PsiMethod -> element.name
        is PsiField -> element.name
        else -> "null"
    }


fun LookupElement.isNotStaticFieldOrMethod() = !this.isStaticFieldOrMethod()

fun LookupElement.isStaticFieldOrMethod() =
    when (val element = psiElement) {
        is PsiMethod -> element.hasModifier(JvmModifier.STATIC)
        is PsiField -> element.hasModifier(JvmModifier.STATIC)
        else -> false
    }

/**
 * With no expected types, every recommendation passes. Otherwise void method proposals are
 * rejected and all other proposals pass. For example, with expected types [int], a void method is
 * dropped.
 */
fun computeExpectedTypeFilter(expectedTypes: List<PsiType>) =
    if (expectedTypes.isEmpty()) {
        { _: Recommendation<IMemberName> -> true }
    } else {
        { r: Recommendation<IMemberName> ->
            val proposal = r.proposal
            if (proposal is IMethodName) {
                !proposal.isVoid
            } else true
        }
    }


fun LookupElement.toMemberName(): IMemberName =
    when {
        // Static members and elements that are not members fall through to VmMethodName.NULL, so
        // every element gets a non-null name.
        isInstanceMethodProposal() -> (psiElement as PsiMethod).toMethodName()
        isInstanceFieldProposal() -> (psiElement as PsiField).toFieldName()
        else -> null
    } ?: VmMethodName.NULL

private fun LookupElement.isInstanceFieldProposal(): Boolean {
    val element = psiElement
    return element is PsiField && !element.hasModifier(JvmModifier.STATIC)
}

private fun LookupElement.isInstanceMethodProposal(): Boolean {
    val element = psiElement
    return element is PsiMethod && !element.hasModifier(JvmModifier.STATIC)
}
