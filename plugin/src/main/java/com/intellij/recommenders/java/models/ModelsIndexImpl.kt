/*
 * Keeps an in-memory map from group:module:type keys to artifact sets, rebuilt by refresh from an
 * index file that the repository resolves. The no-argument constructor schedules refresh at once
 * and then again one day after each run ends. The injectable constructor schedules nothing, so its
 * callers must call refresh themselves. findOne picks, among the artifacts under the request's
 * key, the one whose packed numeric version is nearest the requested revision.
 */
package com.intellij.recommenders.java.models

import com.intellij.recommenders.java.util.ArtifactRevisionId
import com.intellij.recommenders.java.util.ModelRevisionId
import com.intellij.recommenders.java.util.Version
import com.intellij.serviceContainer.NonInjectable
import com.intellij.util.concurrency.AppExecutorUtil

import java.nio.file.Files
import java.util.concurrent.TimeUnit

import kotlin.math.abs

/**
 * An in-memory index for pretrained models.
 * The index maintains a mapping between `group:module:type` and the matching artifacts.
 * The mapping is kept up-to-date by a background job that refreshes the index every day.
 *
 * @constructor Constructs the [ModelsIndex] by specifying a [ModelsRepository]
 */
class ModelsIndexImpl @NonInjectable constructor(private val repository: ModelsRepository) : ModelsIndex, ModelsIndexService {

    constructor() : this(ModelsRepository.instance) {
        scheduleIndexUpdatesJob()
    }

    companion object {
        /**
         * A special artifact that holds an updated index file.
         */
        val INDEX = ArtifactRevisionId.of(
                "reserved.recommenders",
                "index",
                "",
                "txt",
                "0.0.0"
        )
    }

    /**
     * Starts empty, so lookups before the first refresh find nothing; refresh replaces it whole
     * rather than editing it in place.
     */
    private var content: Map<String, Set<ArtifactRevisionId>> = emptyMap()

    private fun scheduleIndexUpdatesJob() {
        // Refresh the index every 24 hours
        AppExecutorUtil.getAppScheduledExecutorService().scheduleWithFixedDelay({
            // Refreshes whichever registered ModelsIndex also implements ModelsIndexService, not
            // necessarily this instance, and does nothing if it doesn't.
            ModelsIndex.instance.let { (it as? ModelsIndexService) }?.refresh()
        }, 0, TimeUnit.DAYS.toSeconds(1), TimeUnit.SECONDS)
    }

    override fun findOne(request: ModelRevisionId): ArtifactRevisionId? {
        // Artifacts whose revisions parse to equal versions collapse into one entry, and the later
        // one wins.
        val candidates = findAll(request).map { Version.parse(it.revision) to it }.toMap()
        val targetVersion = Version.parse(request.revision)
        return findClosestVersion(targetVersion, candidates.keys)?.let { candidates[it] }
    }

    override fun findAll(request: ModelRevisionId): Set<ArtifactRevisionId> {
        val key = "${request.group}:${request.module}:${request.type}"
        // An unknown key yields an empty set.
        return content.getOrDefault(key, mutableSetOf())
    }

    override fun findAll(): List<ArtifactRevisionId> = content.values.flatten()

    override fun refresh() {
        val newContent: MutableMap<String, MutableSet<ArtifactRevisionId>> = mutableMapOf()
        // Each line of the index file is parsed as one artifact; if the index cannot be resolved,
        // the map becomes empty.
        repository.refresh(INDEX)?.also { path ->
            Files.readAllLines(path).map { ArtifactRevisionId.parse(it) }.forEach {
                val key = "${it.group}:${it.module}:${it.type}"
                newContent.getOrPut(key) { mutableSetOf() }.add(it)
            }
        }
        this.content = newContent
    }

    private fun findClosestVersion(startingPoint: Version, candidates: Collection<Version>): Version? {
        if (candidates.isEmpty()) return null
        // Example: target 1.2.0 packs to 100200000, 1.1.9 to 100100009 (distance 99991) and 1.3.0
        // to 100300000 (distance 100000), so 1.1.9 wins; on ties the first candidate is kept.
        return candidates.minByOrNull { computeDistance(it, startingPoint) }
    }

    private fun computeDistance(candidate: Version, startingPoint: Version): Long {
        val delta = toVersionInt(candidate) - toVersionInt(startingPoint)
        return abs(delta)
    }

    /**
     * Packs the version into one number: 1.2.3 gives 100000000 + 200000 + 3 = 100200003.
     */
    private fun toVersionInt(version: Version) =
            version.major * 100000000L + version.minor * 100000L + version.patch
}
