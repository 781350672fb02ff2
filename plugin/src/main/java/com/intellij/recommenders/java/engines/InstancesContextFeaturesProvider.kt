/*
 * Runs once per completion to rank instance-member recommendations for the receiver of a variable
 * member access or a method-call chain. It stores them under RECOMMENDATIONS for per-element
 * providers to read. It contributes no context features itself, and every path returns an empty
 * map.
 */
package com.intellij.recommenders.java.engines

import com.intellij.codeInsight.completion.ml.CompletionEnvironment
import com.intellij.codeInsight.completion.ml.ContextFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.recommenders.java.util.CompletionContextFactory
import com.intellij.recommenders.java.util.CompletionOnMethodCallChain
import com.intellij.recommenders.java.util.CompletionOnVariableMemberAccess
import com.intellij.recommenders.java.util.name

class InstancesContextFeaturesProvider : ContextFeatureProvider {
  private val INSTANCES = InstancesRecommender.getInstance()

  override fun getName() = "rec-instances"

  override fun calculateFeatures(environment: CompletionEnvironment): Map<String, MLFeatureValue> {
    val parameters = environment.parameters
    when (val context = CompletionContextFactory.of(parameters)) {
      is CompletionOnVariableMemberAccess,
      is CompletionOnMethodCallChain -> {
        val receiverType = when (context) {
          is CompletionOnVariableMemberAccess -> context.receiverType
          is CompletionOnMethodCallChain -> context.receiverType
          else -> null
        }
        // When there is no receiver type nothing is stored, so element providers find no map.
        if (receiverType == null) return emptyMap()

        val recommendations = INSTANCES.recommendations(receiverType, context.expectedTypes)
          .distinctBy { it.proposal.name() }
          .mapIndexed { index, recommendation -> recommendation.proposal.name() to (index + 1 to recommendation.probability.value) }
          .toMap()

        environment.putUserData(RECOMMENDATIONS, recommendations)
        return emptyMap()
      }
      else -> return emptyMap()
    }

  }

}
