package com.intellij.recommenders.java.models

import com.intellij.openapi.components.ServiceManager
import com.intellij.recommenders.java.util.ArtifactRevisionId

import java.nio.file.Path

import kotlin.jvm.JvmStatic

/**
 * A repository for models that are hosted on a remote (or local) storage.
 */
interface ModelsRepository {

    operator fun get(coordinate: ArtifactRevisionId): Path?

    fun getAndRefresh(coordinate: ArtifactRevisionId): Path?

    fun refresh(coordinate: ArtifactRevisionId): Path?

    companion object {
        @JvmStatic
        val instance: ModelsRepository
            get() = ServiceManager.getService(ModelsRepository::class.java)
    }
}
