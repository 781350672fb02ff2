/*
 * Loads models of one model type for a module revision by looking up the matching artifact in the
 * models index, opening that zip as a zip file system and passing it to the subclass's loadModel.
 * Opened file systems are held in a small Guava loading cache keyed by artifact, and are closed
 * when they leave it through eviction, expiry or close. Lookup and load failures are logged and
 * become a null result.
 */
package com.intellij.recommenders.java.models

import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.CacheLoader.InvalidCacheLoadException
import com.google.common.cache.LoadingCache
import com.google.common.cache.RemovalListener
import com.google.common.util.concurrent.UncheckedExecutionException
import com.intellij.recommenders.java.util.ArtifactRevisionId
import com.intellij.recommenders.java.util.IModuleRevisionId
import com.intellij.recommenders.java.util.ModelRevisionId
import org.slf4j.LoggerFactory
import java.net.URI
import java.nio.file.FileSystem
import java.nio.file.FileSystems
import java.util.concurrent.TimeUnit

abstract class ZipsBasedModelProvider<K : IModuleRevisionId, M>(
        private val repository: ModelsRepository,
        private val modelsIndex: ModelsIndex,
        private val modelType: String
) : ModelProvider<K, M> {

    companion object {
        private val log = LoggerFactory.getLogger(ZipsBasedModelProvider::class.java)

        private const val CACHE_SIZE = 10

    }

    /**
     * Turns an artifact id into an open zip file system; returning null makes Guava throw
     * InvalidCacheLoadException from the cache lookup.
     */
    private inner class ZipCacheLoader : CacheLoader<ArtifactRevisionId, FileSystem>() {
        override fun load(key: ArtifactRevisionId): FileSystem? {
            return repository.getAndRefresh(key)?.let {
                val uri = URI.create("jar:${it.toUri()}")
                FileSystems.newFileSystem(uri, mapOf<String, String>())
            }
        }
    }

    /**
     * At most ten archives stay open; one idle for a minute expires, though Guava expires entries
     * during later cache activity rather than on a timer.
     */
    val fileSystemCache = CacheBuilder.newBuilder()
            .maximumSize(CACHE_SIZE.toLong())
            .expireAfterAccess(1, TimeUnit.MINUTES)
            .removalListener(RemovalListener<ArtifactRevisionId, FileSystem> {
                // Every removal, including invalidateAll, closes the file system so the zip handle
                // is released.
                val (_, fileSystem) = it
                fileSystem.close()
            })
            .build(ZipCacheLoader())
            as LoadingCache<ArtifactRevisionId, FileSystem>

    override fun acquireModel(key: K): M? {
        // This check runs outside runCatching, so a snapshot key throws IllegalArgumentException
        // to the caller instead of being logged.
        require(!key.revision.endsWith("-SNAPSHOT")) { "revision ${key.revision} must not end with -SNAPSHOT." }
        return runCatching {
            modelsIndex
                    .findOne(ModelRevisionId.of(key.group, key.module, modelType, key.revision))
                    ?.let { fileSystemCache[it] }
                    ?.let { fileSystem ->
                        loadModel(key, fileSystem)
                    }
        }.onFailure { t ->
            when {
                // An IllegalStateException thrown while loading reaches here wrapped by Guava and
                // is logged only at debug level.
                t is UncheckedExecutionException && t.cause is IllegalStateException ->
                    log.debug("Unchecked exception during load model $key", t)

                // Raised when the repository returned no file for the artifact.
                t is InvalidCacheLoadException ->
                    log.debug("Invalid cache load exception: to load model $key", t)

                else ->
                    log.error("Failed to load model $key", t)
            }
        }.getOrNull()
    }

    protected abstract fun loadModel(key: K, fileSystem: FileSystem): M?

    override fun close() {
        fileSystemCache.invalidateAll()
    }
}
