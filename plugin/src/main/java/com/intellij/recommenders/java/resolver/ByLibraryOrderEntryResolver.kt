/*
 * Parses the library name into a revision id, only for library order entry paths that have a name.
 */
package com.intellij.recommenders.java.resolver

import com.intellij.recommenders.java.util.ModuleRevisionId
import java.nio.file.Path

class ByLibraryOrderEntryResolver : ModuleRevisionIdResolver {

    override fun suggest(root: Path): ModuleRevisionId? {
        if (root is LibraryOrderEntryPath) {
            return root.libraryName?.let { name -> ModuleRevisionId.parse(name) }
        }
        return null
    }
}
