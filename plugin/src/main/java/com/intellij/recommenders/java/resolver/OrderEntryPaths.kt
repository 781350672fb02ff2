package com.intellij.recommenders.java.resolver

import java.nio.file.Path

/**
 * The root of a library order entry, with the library's name.
 */
class LibraryOrderEntryPath(root: Path, val libraryName: String?) : Path by root

/**
 * The root of a module's sources, with the names of the module and of its project.
 */
class ModuleSourceOrderEntryPath(root: Path, val moduleName: String, val projectName: String) : Path by root
