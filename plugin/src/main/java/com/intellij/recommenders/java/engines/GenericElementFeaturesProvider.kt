/*
 * Computes per-candidate completion features from the candidate's PSI kind and, when the context
 * stored expected types under CTX, from how the candidate's type relates to them. Methods, fields
 * and types each get an element-type feature naming the matched PSI class. Methods and fields also
 * get three binary type-match flags, and any other candidate yields an empty map.
 */
package com.intellij.recommenders.java.engines

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.JavaMethodCallElement
import com.intellij.codeInsight.completion.ml.ContextFeatures
import com.intellij.codeInsight.completion.ml.ElementFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.recommenders.java.engines.LookupUtils.CTX

class GenericElementFeaturesProvider : ElementFeatureProvider {
  private val keyElementType = "element-type"
  private val keyIsExactMatch = "is-exact-expected-type-match"
  private val keyIsExactOrAssignableMatch = "is-exact-or-assignable-expected-type-match"
  private val keyIsAssignableMatch = "is-assignable-expected-type-match"

  override fun getName() = "rec-gf"

  override fun calculateFeatures(
    element: LookupElement,
    location: CompletionLocation,
    contextFeatures: ContextFeatures
  ): Map<String, MLFeatureValue> {
    val result = mutableMapOf<String, MLFeatureValue>()
    val data = contextFeatures.getUserData(CTX)
    // A missing context or missing expected types gives an empty set, which turns off all
    // type-match flags below; the set also drops duplicate expected types.
    val queriedExpectedTypes = data?.expectedTypes?.toSet() ?: emptySet()
    when (val psiElement = element.psiElement) {
      is PsiMethod -> {

        if (queriedExpectedTypes.isNotEmpty()) {
          // Only a JavaMethodCallElement carries an inference substitutor. For other method
          // candidates, or when substitution returns null, no type-match flags are written, so the
          // map holds only the element type.
          val withDetectedTypes = element.`as`(JavaMethodCallElement.CLASS_CONDITION_KEY)
          withDetectedTypes?.inferenceSubstitutor?.substitute(psiElement.returnType)
            ?.let { returnType ->
              val isExactTypeMatched = queriedExpectedTypes.any { it == returnType }
              // isAssignableFrom also holds for equal types, so this flag covers exact matches
              // too. For example, expected Object and return type String give exact false,
              // exact-or-assignable true and assignable-only true.
              val isExtendedTypeMatched = queriedExpectedTypes.any { it.isAssignableFrom(returnType) }
              result[keyIsExactOrAssignableMatch] = MLFeatureValue.binary(isExtendedTypeMatched)
              result[keyIsExactMatch] = MLFeatureValue.binary(isExactTypeMatched)
              result[keyIsAssignableMatch] = MLFeatureValue.binary(isExtendedTypeMatched && !isExactTypeMatched)
            }
        }
        result[keyElementType] = MLFeatureValue.className(PsiMethod::class.java)
      }
      is PsiField -> {
        if (queriedExpectedTypes.isNotEmpty()) {
          val isExactTypeMatched = queriedExpectedTypes.any { it == psiElement.type }
          val isExtendedTypeMatched = queriedExpectedTypes.any { it.isAssignableFrom(psiElement.type) }
          result[keyIsExactOrAssignableMatch] = MLFeatureValue.binary(isExtendedTypeMatched)
          result[keyIsExactMatch] = MLFeatureValue.binary(isExactTypeMatched)
          result[keyIsAssignableMatch] = MLFeatureValue.binary(isExtendedTypeMatched && !isExactTypeMatched)
        }
        result[keyElementType] = MLFeatureValue.className(PsiField::class.java)
      }
      is PsiType -> {
        result[keyElementType] = MLFeatureValue.className(PsiType::class.java)
      }
    }
    return result
  }
}
