/*
 * Group, module and revision of a module, compared by value; parse reads the colon-separated form
 * that toString writes.
 */
package com.intellij.recommenders.java.util

data class ModuleRevisionId(
        override val group: String,
        override val module: String,
        override val revision: String
) : IModuleRevisionId {

    companion object {
        @JvmStatic
        fun of(group: String, module: String, revision: String) = ModuleRevisionId(group, module, revision)

        /**
         * Reads `group:module:revision`; null for any other form.
         */
        @JvmStatic
        fun parse(s: String): ModuleRevisionId? {
            val parts = s.split(':')
            // Needs exactly three non-empty parts: "guava" has one part and "g::1.0" has an empty
            // one, so both give null.
            return if (parts.size == 3 && parts.none { it.isEmpty() }) of(parts[0], parts[1], parts[2]) else null
        }
    }

    override fun toString() = "$group:$module:$revision"
}
