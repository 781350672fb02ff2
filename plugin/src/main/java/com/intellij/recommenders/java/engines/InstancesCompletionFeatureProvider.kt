/*
 * Holds the user-data key under which each proposed member name maps to its 1-based rank and
 * probability.
 */
package com.intellij.recommenders.java.engines

import com.intellij.openapi.util.Key

private const val NAME = "rec-instances"

internal val RECOMMENDATIONS = Key.create<Map<String, Pair<Int, Double>>>("$NAME-proposals")

private val NOT_PROPOSED = -1 to -1.0

private val NO_INSTANCE_CONTEXT = -2 to -1.0
