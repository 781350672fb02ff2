/*
 * Runs the models index and the statics and instance providers against a file repository, checking
 * version matching, where zips land, what missing artifacts and types give, and how pooled models
 * are lent out. Each test builds its own repository, storage and refreshed index from these
 * fields, and waits for a model to arrive through eventually.
 */
package com.intellij.recommenders.java.models

import com.intellij.recommenders.java.engines.InstanceModelProvider
import com.intellij.recommenders.java.engines.StaticsModelProvider
import com.intellij.recommenders.java.util.ArtifactRevisionId
import com.intellij.recommenders.java.util.ModelRevisionId
import com.intellij.recommenders.java.util.ResolvedTypeName
import com.jetbrains.recommenders.java.commons.names.VmTypeName
import com.jetbrains.recommenders.java.statics.model.IStaticsModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

/** The models repository in stubs/, resolved into a fresh local storage. */
class ModelsRepositoryTest {
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own temp directory
     * and sees no zip that another test stored.
     */
    private val storage = Files.createTempDirectory("models")
    /**
     * The relative path is resolved against the working directory, so these tests expect to run
     * from a folder beside stubs/.
     */
    private val repository = ModelsRepositoryImpl(storage, File("../stubs/models-repository").toURI())
    /**
     * Refreshed as soon as it is built, before any test queries it.
     */
    private val index = ModelsIndexImpl(repository).apply { refresh() }

    /**
     * Gives the first non-null result of up to 100 calls, sleeping 100 ms after each null, so it
     * waits about 10 seconds before giving null.
     */
    private fun <T> eventually(get: () -> T?): T? {
        // The return leaves eventually itself, not just the lambda, because repeat is inline.
        repeat(100) { get()?.let { return it }; Thread.sleep(100) }
        return null
    }

    private fun type(name: String, group: String, module: String, revision: String) =
        ResolvedTypeName(VmTypeName.of(name), group, module, revision)

    @Test
    fun `findOne gives the closest model version after a refresh`() {
        // 17.0.15 finds the 17.0.0 model, the closest version the repository has rather than an
        // exact match.
        assertEquals("17.0.0", index.findOne(ModelRevisionId.of("jre", "jre", "statics", "17.0.15"))?.revision)
        // 33.8.0 likewise falls back to 33.0.0.
        assertEquals("33.0.0", index.findOne(ModelRevisionId.of("com.google.guava", "guava", "statics", "33.8.0"))?.revision)
        // An unknown type, or below an unknown group and module, gives null rather than some
        // nearby model.
        assertNull(index.findOne(ModelRevisionId.of("jre", "jre", "unknown-type", "17.0.15")))
        assertNull(index.findOne(ModelRevisionId.of("org.example", "none", "statics", "1.0.0")))
    }

    @Test
    fun `a model zip lands in storage and the providers load the model of a type from it`() {
        val statics = StaticsModelProvider.PoolingStaticsModelProvider(repository, index)
        val collections = eventually { statics.acquireModel(type("Ljava/util/Collections", "jre", "jre", "17.0.15")) }
        assertEquals("emptyList", collections!!.recommend().first().proposal.name)
        // The zip is stored as group/module/version/module-version-type.zip, using the matched
        // 17.0.0, not the requested 17.0.15.
        assertTrue(Files.exists(storage.resolve("jre/jre/17.0.0/jre-17.0.0-statics.zip")))

        val instances = InstanceModelProvider.PoolingInstanceModelProvider(repository, index)
        val list = eventually { instances.acquireModel(type("Ljava/util/List", "jre", "jre", "17.0.15")) }
        assertEquals("add", list!!.recommend().first().proposal.name)
    }

    @Test
    fun `an artifact or type that the repository lacks gives no model and no exception`() {
        val statics = StaticsModelProvider.PoolingStaticsModelProvider(repository, index)
        // Not wrapped in eventually: null is the expected answer, and polling would only wait ten
        // seconds for it.
        assertNull(statics.acquireModel(type("Lorg/example/Foo", "org.example", "none", "1.0.0")))
        val map = eventually { statics.acquireModel(type("Ljava/util/Map", "jre", "jre", "17.0.15")) }
        // For a type the zip lacks, the provider still gives a model, one whose recommend list is
        // empty.
        assertEquals(emptyList<Any>(), map!!.recommend())
        // A revision the repository lacks makes refresh give null instead of throwing.
        assertNull(repository.refresh(ArtifactRevisionId.of("jre", "jre", "statics", "zip", "9.9.9")))
    }

    @Test
    fun `an acquired model is not handed out twice before it is released`() {
        val statics = StaticsModelProvider.PoolingStaticsModelProvider(repository, index)
        val key = type("Ljava/util/Collections", "jre", "jre", "17.0.15")
        val first: IStaticsModel = eventually { statics.acquireModel(key) }!!
        // While the first model is held, a second acquire gives a different instance for the same
        // key.
        val second = statics.acquireModel(key)
        assertNotNull(second)
        assertNotSame(first, second)
        // Once released, the first model goes back to the pool and is handed out again by the next
        // acquire.
        statics.releaseModel(first)
        assertSame(first, statics.acquireModel(key))
    }
}
