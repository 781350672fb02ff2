package com.intellij.recommenders.java.models

import com.intellij.recommenders.java.util.IModuleRevisionId

import java.io.Closeable

/**
 * A handle to a model instance in a model repository.
 *
 *
 * A model is identified with a [K]. Once acquired by the
 * handle, a model is wrapped in a [M] by the model provider and
 * can finally be used by clients. An acquired model is kept in memory for a limited
 * amount of time (hence the acquire/release functions). When the model is being
 * released, it can be persisted if needed by the implementation.
 *
 *
 * For instance, assume there are several models that would not fit in memory
 * alltogether. Providers make it possible to gradually "activate" and "deactivate"
 * models in memory.
 *
 */
interface ModelProvider<K : IModuleRevisionId, M> : Closeable {

    /**
     * Acquires a model instance from a given key.
     *
     * @param key the model key
     * @return the model instance, or null if there is none
     */
    fun acquireModel(key: K): M?

    /**
     * Indicates that a model instance is no longer needed and can be released from memory.
     *
     * @param model the model instance to release
     */
    fun releaseModel(model: M?)
}
