/*
 * Resolver that never identifies a module: suggest returns null for every root.
 */
package com.intellij.recommenders.java.resolver

import com.intellij.recommenders.java.util.ModuleRevisionId
import java.nio.file.Path

class ByJdkOrderEntryResolver : ModuleRevisionIdResolver {
    override fun suggest(root: Path): ModuleRevisionId? = null
}
