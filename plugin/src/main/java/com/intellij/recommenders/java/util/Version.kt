package com.intellij.recommenders.java.util

/**
 * The numeric part of a version: "17.0.15", "17", "33.8.0-jre", "1.0-SNAPSHOT". A missing part is 0.
 */
data class Version(val major: Int, val minor: Int, val patch: Int) {

    companion object {
        private val NUMBERS = Regex("""^(\d+)(?:\.(\d+))?(?:\.(\d+))?""")

        @JvmStatic
        fun parse(s: String): Version {
            val groups = NUMBERS.find(s.trim())?.groupValues
            fun part(i: Int) = groups?.get(i)?.toIntOrNull() ?: 0
            return Version(part(1), part(2), part(3))
        }
    }

    override fun toString() = "$major.$minor.$patch"
}
