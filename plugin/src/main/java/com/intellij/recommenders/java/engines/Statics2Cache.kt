/*
 * Ranks the static members of a declaring type and remembers the result per type for one
 * completion context. get accepts only static fields or methods whose parent is a class. On the
 * first request for a type, it evaluates STATICS against the stored context. It then maps each
 * proposal string to its 1-based rank, raw probability and percentage of the top probability.
 */
package com.intellij.recommenders.java.engines

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiType
import com.intellij.recommenders.java.util.CompletionOnAny

class Statics2Cache(private val context: CompletionOnAny) {
    private val recommendations: Cache<PsiType, Map<String, Triple<Int, Double, Int>>> =
        CacheBuilder.newBuilder().initialCapacity(5).concurrencyLevel(5).build()

    fun get(lookup: LookupElement): Triple<Int, Double, Int>? {
        if (!with(LookupUtils) { lookup.isStaticFieldOrMethod() }) return null
        val (declaringType, memberName) = with(LookupUtils) { lookup.dissect() }
        if (declaringType == PsiType.NULL) return null
        val map: Map<String, Triple<Int, Double, Int>> = recommendations.get(declaringType) {
            // Once more than five types are cached, further types get an empty map.
            if (recommendations.size() > 5) return@get mutableMapOf()
            val recs =
                STATICS.evaluate(declaringType, context).distinctBy { it.proposal }
            // An empty result gives a maximum of 0.0, so any scaled value would be -1.
            val max = recs.maxByOrNull { it.probability }?.probability?.value ?: 0.0
            recs.mapIndexed { index, recommendation ->
                recommendation.proposal.toString() to Triple(
                    index + 1,
                    recommendation.probability.value,
                    with(LookupUtils) { computeScaledProbability(recommendation.probability.value, max) })
            }.toMap()
        }
        // Returns null when no proposal string equals the member name.
        return map[memberName]
    }
}
