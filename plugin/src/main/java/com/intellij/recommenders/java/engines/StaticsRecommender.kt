/*
 * Produces static member recommendations for a type. It acquires the type's model, asks it for
 * proposals, releases it, and then filters the result by the settings and the expected types. The
 * evaluate overloads adapt different completion contexts to that single path. Contexts other than
 * static member access yield no proposals.
 */
package com.intellij.recommenders.java.engines

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.openapi.components.ServiceManager
import com.intellij.psi.PsiType
import com.intellij.recommenders.java.misc.Settings
import com.intellij.recommenders.java.models.ModelsIndex
import com.intellij.recommenders.java.models.ModelsRepository
import com.intellij.recommenders.java.util.CompletionContextFactory
import com.intellij.recommenders.java.util.CompletionOnAny
import com.intellij.recommenders.java.util.CompletionOnStaticMemberAccess
import com.intellij.recommenders.java.util.name
import com.intellij.serviceContainer.NonInjectable
import com.jetbrains.recommenders.java.commons.Recommendation
import com.jetbrains.recommenders.java.commons.names.IMemberName
import com.jetbrains.recommenders.java.commons.names.SimpleName
import com.jetbrains.recommenders.java.statics.model.IStaticsModel

class StaticsRecommender @NonInjectable constructor(private val modelProvider: StaticsModelProvider) {
  /**
   * The service container uses this default constructor, which builds the model provider from the
   * shared repository and index.
   */
  constructor() : this(StaticsModelProvider(ModelsRepository.instance, ModelsIndex.instance))

  fun evaluate(parameters: CompletionParameters): List<Recommendation<IMemberName>> = CompletionContextFactory.of(parameters).let { if (it is CompletionOnStaticMemberAccess) evaluate(it) else emptyList() }
  fun evaluate(context: CompletionOnStaticMemberAccess): List<Recommendation<IMemberName>> = recommendations(context.receiverType, context.expectedTypes)
  /**
   * Rewraps each proposal as a simple name and keeps its relevance.
   */
  fun evaluate(type: PsiType, context: CompletionOnAny): List<Recommendation<SimpleName>> = recommendations(type, context.expectedTypes).map { Recommendation.of(SimpleName.of(it.proposal.name()), it.relevance) }

  /**
   * Releases the model after querying it, even when it is null; a null model gives an empty list.
   */
  private fun queryAndReleaseModel(model: IStaticsModel?): List<Recommendation<IMemberName>> = (model?.recommend() ?: emptyList()).apply { modelProvider.releaseModel(model) }

  fun recommendations(type: PsiType, expectedTypes: List<PsiType>): List<Recommendation<IMemberName>> =
    queryAndReleaseModel(modelProvider.acquireModel(type)).selected(expectedTypes)

  companion object {
    fun getInstance(): StaticsRecommender = ServiceManager.getService<StaticsRecommender>(StaticsRecommender::class.java)
  }
}

/**
 * The proposals that the settings let through, most probable first; where a type is expected, void methods are left out.
 */
internal fun List<Recommendation<IMemberName>>.selected(expectedTypes: List<PsiType>): List<Recommendation<IMemberName>> {
  // Read once, so every proposal is compared against the same threshold.
  val minProbabilityThreshold = Settings.minProbabilityThreshold
  // For example, with a threshold of 0.1 and a limit of 3, probabilities 0.05, 0.4 and 0.2 leave
  // 0.4 then 0.2. The expected-type filter and the cut to three come after that.
  return filter { it.probability.value >= minProbabilityThreshold }
    .sortedByDescending { it.probability }
    .filter(computeExpectedTypeFilter(expectedTypes))
    .take(Settings.maxNumberOfProposals)
}
