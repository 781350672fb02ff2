/*
 * Gives member recommendations for a PSI type. It borrows the type's model from an
 * InstanceModelProvider, asks that model for recommendations and hands it back, then filters the
 * results by the expected types.
 */
package com.intellij.recommenders.java.engines

import com.intellij.openapi.components.ServiceManager
import com.intellij.psi.PsiType
import com.intellij.recommenders.java.models.ModelsIndex
import com.intellij.recommenders.java.models.ModelsRepository
import com.intellij.serviceContainer.NonInjectable
import com.jetbrains.recommenders.java.commons.Recommendation
import com.jetbrains.recommenders.java.commons.names.IMemberName

class InstancesRecommender @NonInjectable constructor(private val modelProvider: InstanceModelProvider) {
  constructor() : this(InstanceModelProvider(ModelsRepository.instance, ModelsIndex.instance))

  fun recommendations(type: PsiType, expectedTypes: List<PsiType>): List<Recommendation<IMemberName>> {
    val model = modelProvider.acquireModel(type)
    // The model is released right after recommend, even when none was found; a null model yields
    // an empty list, which selected then filters.
    return model?.recommend().orEmpty().also { modelProvider.releaseModel(model) }.selected(expectedTypes)
  }

  companion object {
    fun getInstance(): InstancesRecommender = ServiceManager.getService(InstancesRecommender::class.java)
  }
}
