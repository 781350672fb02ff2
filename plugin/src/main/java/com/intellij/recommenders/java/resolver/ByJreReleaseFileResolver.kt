/*
 * Identifies a JRE by walking upward from the root to the nearest directory holding a regular file
 * named release, then reading its JAVA_VERSION entry.
 */
package com.intellij.recommenders.java.resolver

import com.intellij.recommenders.java.util.ModuleRevisionId
import com.intellij.util.io.inputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

class ByJreReleaseFileResolver : ModuleRevisionIdResolver {
    override fun suggest(root: Path): ModuleRevisionId? {
        var searchDir = root
        while (true) {
            val releaseFile = searchDir.resolve("release")
            if (Files.isRegularFile(releaseFile)) {
                val version = releaseFile.inputStream().use { inputStream ->
                    val props = Properties()
                    props.load(inputStream)
                    // This return leaves suggest entirely, so a release file without JAVA_VERSION
                    // ends the search instead of trying ancestors.
                    props["JAVA_VERSION"] as String? ?: return null
                }
                // The value is quoted in the file, e.g. "17.0.2" becomes revision 17.0.2 under
                // group and module jre.
                return ModuleRevisionId.of("jre", "jre", version.removeSurrounding("\""))
            }
            searchDir = searchDir.parent ?: break
        }
        return null
    }
}
