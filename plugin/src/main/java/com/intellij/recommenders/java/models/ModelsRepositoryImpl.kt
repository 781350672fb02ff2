/*
 * Resolves model artifacts through an AetherClient rooted at a folder under the IDE system path,
 * using the remote URL from the registry. get only looks up the local copy. refresh resolves the
 * artifact with the flag set to true. getAndRefresh returns the current local path at once and
 * refreshes in the background.
 */
package com.intellij.recommenders.java.models

import com.intellij.openapi.application.PathManager
import com.intellij.recommenders.java.misc.Settings
import com.intellij.recommenders.java.util.ArtifactRevisionId

import java.io.File
import java.net.URI
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

class ModelsRepositoryImpl(storage: Path, remote: URI) : ModelsRepository {

    constructor() : this(
            File(PathManager.getSystemPath(), "recommenders/models").toPath(),
            URI.create(Settings.repositoryUrl)
    )

    private var delegate: AetherClient = AetherClient(storage.toFile(), remote.toASCIIString())

    override fun get(coordinate: ArtifactRevisionId): Path? =
            delegate.getLocation(coordinate).orElse(null)?.toPath()

    override fun getAndRefresh(coordinate: ArtifactRevisionId): Path? {
        // The future is not awaited, so the returned path reflects the state before this refresh
        // and may be null.
        CompletableFuture.runAsync { refresh(coordinate) }
        return get(coordinate)
    }

    override fun refresh(coordinate: ArtifactRevisionId): Path? =
            delegate.resolve(coordinate, true).orElse(null)?.toPath()
}
