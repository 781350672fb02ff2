/*
 * Wraps a double so that probabilities order by their value; of is a static factory for Java
 * callers.
 */
package com.jetbrains.recommenders.java.commons

data class Probability(val value: Double) : Comparable<Probability> {
    override fun compareTo(other: Probability) = value.compareTo(other.value)

    companion object {
        @JvmStatic
        fun of(value: Double) = Probability(value)
    }
}
