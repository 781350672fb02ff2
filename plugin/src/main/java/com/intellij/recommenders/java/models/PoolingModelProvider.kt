/*
 * Reuses models across callers. Acquiring takes a pooled instance for the key if one is free, or
 * else loads one through the parent provider, and records it by identity; releasing returns it to
 * its key's pool. The lock on this object guards both maps, while loading runs outside the lock.
 */
package com.intellij.recommenders.java.models

import com.intellij.recommenders.java.util.IModuleRevisionId
import java.util.IdentityHashMap

/**
 * Hands each model instance to one caller at a time: released instances are pooled per key and handed out again.
 */
abstract class PoolingModelProvider<K : IModuleRevisionId, M>(
        repository: ModelsRepository,
        index: ModelsIndex,
        modelType: String
) : ZipsBasedModelProvider<K, M>(repository, index, modelType) {

    private val free = mutableMapOf<K, ArrayDeque<M>>()
    private val acquired = IdentityHashMap<M, K>()

    override fun acquireModel(key: K): M? {
        val model = synchronized(this) { free[key]?.removeFirstOrNull() } ?: super.acquireModel(key) ?: return null
        synchronized(this) {
            acquired[model] = key
        }
        return model
    }

    override fun releaseModel(model: M?) {
        if (model == null) return
        synchronized(this) {
            // Only instances handed out here and not yet released are pooled; an unknown model, or
            // one released twice, is ignored.
            val key = acquired.remove(model) ?: return
            free.getOrPut(key) { ArrayDeque() }.add(model)
        }
    }

    override fun close() {
        synchronized(this) {
            free.clear()
            acquired.clear()
        }
        super.close()
    }
}
