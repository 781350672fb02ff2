/*
 * Fetches model artifacts from one remote through Maven Resolver into a local repository folder,
 * and reports where a local copy lies. Each call opens and closes its own session over a chosen
 * local base directory. getLocation only asks the local repository manager, while resolve
 * downloads either straight into storage or, when forced, into a temporary folder whose file then
 * replaces the stored copy and is registered. Failures are logged at debug level and become an
 * empty Optional rather than being thrown.
 */
package com.intellij.recommenders.java.models

import com.intellij.recommenders.java.util.ArtifactRevisionId
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.Artifact
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.repository.LocalArtifactRegistration
import org.eclipse.aether.repository.LocalArtifactRequest
import org.eclipse.aether.repository.RemoteRepository
import org.eclipse.aether.repository.RepositoryPolicy
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.supplier.RepositorySystemSupplier
import org.eclipse.aether.supplier.SessionBuilderSupplier
import org.slf4j.LoggerFactory
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.Optional

/**
 * Resolves model artifacts from a Maven-layout repository (the remote) into a local repository (the storage).
 * An artifact's type is its Maven classifier.
 */
class AetherClient(private val storage: File, remoteUrl: String) {

    companion object {
        private val log = LoggerFactory.getLogger(AetherClient::class.java)
    }

    /**
     * One repository system, built from the supplier, serves every session and every resolve call.
     */
    private val system: RepositorySystem = RepositorySystemSupplier().get()

    /**
     * Asks the remote for updates on every resolution and ignores checksums; the same two policies
     * are set again on each session.
     */
    private val remote = RemoteRepository.Builder("models", "default", remoteUrl)
            .setPolicy(RepositoryPolicy(true, RepositoryPolicy.UPDATE_POLICY_ALWAYS, RepositoryPolicy.CHECKSUM_POLICY_IGNORE))
            .build()

    private fun session(localRepository: Path) = SessionBuilderSupplier(system).get()
            .withLocalRepositoryBaseDirectories(localRepository)
            .setChecksumPolicy(RepositoryPolicy.CHECKSUM_POLICY_IGNORE)
            .setUpdatePolicy(RepositoryPolicy.UPDATE_POLICY_ALWAYS)
            .build()

    /**
     * The artifact type fills the classifier slot of DefaultArtifact's (group, artifact,
     * classifier, extension, version) constructor.
     */
    private fun ArtifactRevisionId.toArtifact() = DefaultArtifact(group, module, type, extension, revision)

    /**
     * The use block closes the session once the resolved path is read; resolveArtifact throws when
     * the artifact can't be had, and the callers' runCatching absorbs that.
     */
    private fun resolveInto(localRepository: Path, artifact: Artifact): Path = session(localRepository).use { session ->
        system.resolveArtifact(session, ArtifactRequest(artifact, listOf(remote), null)).artifact.path
    }

    /**
     * Looks only in storage and downloads nothing; a missing path gives an empty Optional.
     */
    fun getLocation(a: ArtifactRevisionId): Optional<File> = runCatching {
        session(storage.toPath()).use { session ->
            session.localRepositoryManager.find(session, LocalArtifactRequest(a.toArtifact(), listOf(remote), null)).path?.toFile()
        }
    }.onFailure { log.debug("No local copy of $a", it) }.getOrNull().let { Optional.ofNullable(it) }

    /**
     * Fetches [a] from the remote into storage. Without [force] a local copy is taken as it is; with [force] the
     * remote is asked again (into a fresh folder, so that a failure leaves the local copy alone) and its file
     * replaces the local copy.
     */
    fun resolve(a: ArtifactRevisionId, force: Boolean): Optional<File> = runCatching {
        val artifact = a.toArtifact()
        // When not forced, storage itself is the session's local repository.
        if (!force) return@runCatching resolveInto(storage.toPath(), artifact).toFile()
        // createTempDirectory needs its parent to exist, so storage is created first.
        Files.createDirectories(storage.toPath())
        val fresh = Files.createTempDirectory(storage.toPath(), ".fetch")
        try {
            val fetched = resolveInto(fresh, artifact)
            session(storage.toPath()).use { session ->
                val target = session.localRepositoryManager.getAbsolutePathForLocalArtifact(artifact)
                Files.createDirectories(target.parent)
                // ATOMIC_MOVE fails across file systems, which is why the temporary folder sits
                // inside storage; REPLACE_EXISTING overwrites the old copy.
                Files.move(fetched, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
                // Registers the moved file as coming from the remote, so that storage's manager
                // knows of it for later lookups.
                session.localRepositoryManager.add(session, LocalArtifactRegistration(artifact, remote, null))
                target.toFile()
            }
        } finally {
            // Removes the temporary folder on success and failure alike.
            fresh.toFile().deleteRecursively()
        }
    }.onFailure { log.debug("Failed to resolve $a", it) }.getOrNull().let { Optional.ofNullable(it) }
}
