package com.intellij.recommenders.java.engines

import com.intellij.codeInsight.completion.ml.CompletionEnvironment
import com.intellij.codeInsight.completion.ml.ContextFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.psi.PsiPrimitiveType
import com.intellij.recommenders.java.engines.LookupUtils.putContextIfAbsent
import com.intellij.recommenders.java.util.CompletionOnAny

class GenericContextFeaturesProvider : ContextFeatureProvider {

    override fun getName() = "rec-gc"

    override fun calculateFeatures(environment: CompletionEnvironment): Map<String, MLFeatureValue> {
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

    private fun isExpectedTypePrimitive(context: CompletionOnAny) = context.expectedTypes.any { it is PsiPrimitiveType }

}
