/*
 * Caches statics recommendations for each lookup element's declaring type. Each member name maps
 * to its one-based rank and probability, so repeated lookups on one type query the recommender
 * only once.
 */
package com.intellij.recommenders.java.engines

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiType
import com.intellij.recommenders.java.util.CompletionOnAny
import com.intellij.recommenders.java.util.name

internal class StaticsCache(private val context: CompletionOnAny) {
  private val recommendations = mutableMapOf<PsiType, Map<String, Pair<Int, Double>>>()

  fun get(lookup: LookupElement): Pair<Int, Double>? {
    if (!lookup.isStaticFieldOrMethod()) return null
    val (declaringType, memberName) = lookup.dissect()
    if (declaringType == PsiType.NULL) return null
    // Duplicate names keep their first, most probable entry, and ranks count after that step:
    // names a, a, b give a to rank 1 and b to rank 2.
    return recommendations.getOrPut(declaringType) {
      // once more than five types are cached, further types get no recommendations
      if (recommendations.size > 5) mutableMapOf()
      else STATICS.recommendations(declaringType, context.expectedTypes).distinctBy { it.proposal.name() }.mapIndexed { i, p -> p.proposal.name() to (i + 1 to p.probability.value) }.toMap()
    }[memberName]
  }
}
