/*
 * Wraps a bare name string; toString gives the string itself.
 */
package com.jetbrains.recommenders.java.commons.names

data class SimpleName(val name: String) {
    override fun toString() = name

    companion object {
        @JvmStatic
        fun of(name: String) = SimpleName(name)
    }
}
