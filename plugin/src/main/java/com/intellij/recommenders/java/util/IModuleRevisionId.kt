/*
 * Group, module and revision, which ModuleRevisionId implements and joins with colons.
 */
package com.intellij.recommenders.java.util

interface IModuleRevisionId {
    val group: String
    val module: String
    val revision: String
}
