/*
 * Pairs a type name with the group, module and revision of the artifact it belongs to, and exposes
 * these through IModuleRevisionId.
 */
package com.intellij.recommenders.java.util

import com.jetbrains.recommenders.java.commons.names.ITypeName

data class ResolvedTypeName(
        val type: ITypeName,
        override val group: String,
        override val module: String,
        override val revision: String
): IModuleRevisionId {
    /**
     * Re-parsed from revision on each access.
     */
    val version: String
        get() {
            return Version.parse(revision).toString()
        }

    override fun toString(): String {
        // For example, "Ljava/lang/String#group:module:revision".
        return "$type#$group:$module:$revision"
    }
}
