/*
 * Like ArtifactRevisionId without the extension; as a data class it compares and hashes by all
 * four fields.
 */
package com.intellij.recommenders.java.util

data class ModelRevisionId(
        val group: String,
        val module: String,
        val type: String,
        val revision: String
) {

    companion object {
        @JvmStatic
        fun of(group: String, module: String, type: String, revision: String) = ModelRevisionId(group, module, type, revision)
    }
}
