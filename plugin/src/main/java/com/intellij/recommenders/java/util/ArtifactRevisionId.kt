package com.intellij.recommenders.java.util

/**
 * An artifact of a models repository: `group:module:type:extension:revision`, as a line of the index file reads.
 * The type may be empty.
 */
data class ArtifactRevisionId(
        val group: String,
        val module: String,
        val type: String,
        val extension: String,
        val revision: String
) {

    companion object {
        @JvmStatic
        fun of(group: String, module: String, type: String, extension: String, revision: String) =
                ArtifactRevisionId(group, module, type, extension, revision)

        @JvmStatic
        fun parse(line: String): ArtifactRevisionId {
            val parts = line.trim().split(':')
            require(parts.size == 5) { "not group:module:type:extension:revision: $line" }
            return of(parts[0], parts[1], parts[2], parts[3], parts[4])
        }
    }

    override fun toString() = "$group:$module:$type:$extension:$revision"
}
