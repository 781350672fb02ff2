/*
 * Shares the statics recommender service and the user-data key for the per-completion cache.
 */
package com.intellij.recommenders.java.engines

import com.intellij.openapi.util.Key

internal val STATICS = StaticsRecommender.getInstance()

private const val NAME = "rec-statics"

internal val CACHE = Key.create<Statics2Cache>("rec-statics-session-cache")
