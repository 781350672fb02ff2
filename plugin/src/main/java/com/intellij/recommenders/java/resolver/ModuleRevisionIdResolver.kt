package com.intellij.recommenders.java.resolver

import com.intellij.recommenders.java.util.ModuleRevisionId
import java.nio.file.Path

/**
 * Suggests the module (group:module:revision) that the classes under a root come from, or null when it can't tell.
 */
interface ModuleRevisionIdResolver {
    fun suggest(root: Path): ModuleRevisionId?
}
