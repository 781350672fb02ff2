package com.jetbrains.recommenders.java.commons

/** A proposal with its relevance, the probability the model gives it. */
data class Recommendation<T>(val proposal: T, val relevance: Double) : Comparable<Recommendation<T>> {
    val probability: Probability
        get() = Probability.of(relevance)

    override fun compareTo(other: Recommendation<T>) = relevance.compareTo(other.relevance)

    companion object {
        @JvmStatic
        fun <T> of(proposal: T, relevance: Double) = Recommendation(proposal, relevance)
    }
}
