/*
 * Turns cached statics recommendations into ranking features for each element. For a static field
 * or method found in the cache, it reports a version flag, the one-based rank and the probability,
 * and also sets that probability on the element.
 */
package com.intellij.recommenders.java.engines

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.ml.ContextFeatures
import com.intellij.codeInsight.completion.ml.ElementFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.recommenders.java.engines.LookupUtils.FEATURE_KEY_POSITION
import com.intellij.recommenders.java.engines.LookupUtils.FEATURE_KEY_PROBABILITY
import com.intellij.recommenders.java.engines.LookupUtils.FEATURE_KEY_STATICS_VERSION
import com.intellij.recommenders.java.engines.LookupUtils.isStaticFieldOrMethod

class StaticsLookupElementFeaturesProvider : ElementFeatureProvider {
  override fun getName() = "rec-statics"
  override fun calculateFeatures(element: LookupElement, location: CompletionLocation, contextFeatures: ContextFeatures): Map<String, MLFeatureValue> {
    val features = mutableMapOf<String, MLFeatureValue>()
    if (!element.isStaticFieldOrMethod()) return features
    // Relies on the context provider having stored the cache for this completion; if it is absent,
    // !! throws. Elements with no recommendation get an empty map.
    contextFeatures.getUserData(CACHE)!!.get(element)?.let { (position, probability) ->
      features[FEATURE_KEY_STATICS_VERSION] = MLFeatureValue.numerical(1)
      features[FEATURE_KEY_POSITION] = MLFeatureValue.numerical(position)
      features[FEATURE_KEY_PROBABILITY] = MLFeatureValue.float(probability)
      element.setProbability(probability)
    }
    return features
  }
}
