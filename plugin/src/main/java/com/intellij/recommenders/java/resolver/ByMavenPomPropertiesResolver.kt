/*
 * Identifies an artifact from the pom.properties files Maven packs under
 * META-INF/maven/group/artifact/, found by walking the root's META-INF tree. An id is given only
 * when exactly one distinct complete one is found.
 */
package com.intellij.recommenders.java.resolver

import com.intellij.recommenders.java.util.ModuleRevisionId
import com.intellij.util.io.exists
import com.intellij.util.io.inputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import kotlin.streams.toList

class ByMavenPomPropertiesResolver : ModuleRevisionIdResolver {

    private val POM_PROPERTIES_FILE_REGEX = """.*/META-INF/maven/.*/.*/pom.properties""".toRegex()

    override fun suggest(root: Path): ModuleRevisionId? {
        val metaInfFolder = root.resolve("META-INF/")
        if (!metaInfFolder.exists()) {
            return null
        }
        // Duplicates collapse before nulls are dropped, so two copies of a:b:1 plus an incomplete
        // file still yield a:b:1, while two different ids yield null.
        return Files.walk(metaInfFolder).use { paths -> paths
                .filter { isPomPropertiesFile(it) }
                .map { toPropertiesFile(it) }
                .map { toModuleRevisionId(it) }
                .distinct()
                .toList() }
                .filterNotNull()
                .singleOrNull()
    }

    private fun toPropertiesFile(path: Path): Properties {
        val properties = Properties()
        // A missing key leaves getProperty returning null, which toModuleRevisionId treats as
        // incomplete.
        path.inputStream().use { properties.load(it) }
        return properties
    }

    private fun isPomPropertiesFile(path: Path): Boolean {
        return POM_PROPERTIES_FILE_REGEX.matches(path.toString())
    }

    private fun toModuleRevisionId(pomProperties: Properties): ModuleRevisionId? {
        val groupId = pomProperties.getProperty("groupId")
        val artifactId = pomProperties.getProperty("artifactId")
        val version = pomProperties.getProperty("version")
        return if (groupId != null && artifactId != null && version != null) ModuleRevisionId.of(groupId, artifactId, version) else null
    }
}
