/*
 * At the start of each completion, builds a fresh cache from the completion context and stores it
 * in the environment. Element feature providers read it from there afterwards.
 */
package com.intellij.recommenders.java.engines

import com.intellij.codeInsight.completion.ml.CompletionEnvironment
import com.intellij.codeInsight.completion.ml.ContextFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.recommenders.java.util.CompletionContextFactory

class StaticsContextFeaturesProvider : ContextFeatureProvider {
  override fun getName() = "rec-statics"
  override fun calculateFeatures(environment: CompletionEnvironment): Map<String, MLFeatureValue> {
    CompletionContextFactory.of(environment.parameters).let { environment.putUserData(CACHE, Statics2Cache(it)) }
    // Contributes no context features of its own; only the stored cache matters.
    return emptyMap()
  }
}
