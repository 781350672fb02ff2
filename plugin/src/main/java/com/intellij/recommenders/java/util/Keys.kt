package com.intellij.recommenders.java.util

import com.intellij.openapi.util.Key
import com.jetbrains.recommenders.java.commons.Probability

/**
 * The probability that a recommender gave a lookup element.
 */
val PROBABILITY: Key<Probability> = Key.create("rec-probability")
