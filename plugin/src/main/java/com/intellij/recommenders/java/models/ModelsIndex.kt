/*
 * Defines artifact lookups by model coordinates and exposes the registered application service
 * implementing them, which ModelsIndexImpl serves from a map rebuilt on refresh.
 */
package com.intellij.recommenders.java.models

import com.intellij.openapi.components.ServiceManager
import com.intellij.recommenders.java.util.ArtifactRevisionId
import com.intellij.recommenders.java.util.ModelRevisionId

import kotlin.jvm.JvmStatic

interface ModelsIndex {

    /**
     * Returns a single matching artifact, or null when none matches.
     */
    fun findOne(request: ModelRevisionId): ArtifactRevisionId?

    fun findAll(request: ModelRevisionId): Set<ArtifactRevisionId>

    fun findAll(): List<ArtifactRevisionId>

    companion object {
        @JvmStatic
        val instance: ModelsIndex
            get() = ServiceManager.getService(ModelsIndex::class.java)
    }
}
