/*
 * Turns the recommendation map stored under RECOMMENDATIONS into position and probability features
 * for each lookup element, matched by the element's member name.
 */
package com.intellij.recommenders.java.engines

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.ml.ContextFeatures
import com.intellij.codeInsight.completion.ml.ElementFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.recommenders.java.engines.LookupUtils.FEATURE_KEY_POSITION
import com.intellij.recommenders.java.engines.LookupUtils.FEATURE_KEY_PROBABILITY
import com.intellij.recommenders.java.engines.LookupUtils.toMemberName
import com.intellij.recommenders.java.util.name

class InstancesLookupElementFeaturesProvider : ElementFeatureProvider {
  override fun getName() = "rec-instances"

  override fun calculateFeatures(
    element: LookupElement,
    location: CompletionLocation,
    contextFeatures: ContextFeatures
  ): Map<String, MLFeatureValue> {
    val result = mutableMapOf<String, MLFeatureValue>()
    val recommendations = contextFeatures.getUserData(RECOMMENDATIONS)
    if (recommendations != null) {
      val elementName = element.toMemberName().name()
      // Elements whose name was not proposed get no features at all rather than a default value,
      // and the same holds when no map was stored.
      val (position, probability) = recommendations[elementName] ?: return result
      result[FEATURE_KEY_POSITION] = MLFeatureValue.numerical(position)
      result[FEATURE_KEY_PROBABILITY] = MLFeatureValue.float(probability)
      // The probability is also set on the element itself, besides being returned as a feature.
      element.setProbability(probability)
    }
    return result
  }
}
