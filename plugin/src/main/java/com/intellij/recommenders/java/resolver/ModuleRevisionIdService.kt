/*
 * Maps a PSI class to the module it comes from. The class's file gives a class root or source root
 * from the project file index. A jar root is opened as a zip file system, and the path is wrapped
 * with the library name or module-source name of the file's first order entry. The resolvers are
 * then asked in list order, and the first non-null suggestion wins.
 */
package com.intellij.recommenders.java.resolver

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.roots.LibraryOrderEntry
import com.intellij.openapi.roots.ModuleSourceOrderEntry
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import com.intellij.recommenders.java.util.ModuleRevisionId
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Finds the module (library, JDK or module source) that a class comes from, by handing the root of the class's
 * order entry to the resolvers and taking the first suggestion.
 */
class ModuleRevisionIdService {
    /**
     * Order matters: earlier resolvers take precedence, because evaluation stops at the first
     * suggestion.
     */
    private val resolvers = listOf(
        ByModuleSourceOrderEntryResolver(),
        ByLibraryOrderEntryResolver(),
        ByMavenPomPropertiesResolver(),
        ByMavenPomXmlResolver(),
        ByJdkOrderEntryResolver(),
        ByJreReleaseFileResolver()
    )

    /**
     * Non-class types such as primitives, and class types that don't resolve, give null.
     */
    fun resolveModuleRevisionId(type: PsiType): ModuleRevisionId? =
        (type as? PsiClassType)?.resolve()?.let { resolveModuleRevisionId(it as PsiElement) }

    fun resolveModuleRevisionId(element: PsiElement): ModuleRevisionId? {
        val file = (element as? PsiClass)?.containingFile?.virtualFile ?: return null
        val index = ProjectRootManager.getInstance(element.project).fileIndex
        val root = (index.getClassRootForFile(file) ?: index.getSourceRootForFile(file))?.path ?: return null
        // A jar root comes as ".../x.jar!/", so removing "!/" leaves the jar path; any other root
        // leaves jar null.
        val jar = root.removeSuffix("!/").takeIf { it.endsWith(".jar") }
        val fileSystem = jar?.let { FileSystems.newFileSystem(Paths.get(it), null as ClassLoader?) }
        // use closes the opened jar file system after the resolvers have run; with a null file
        // system it does nothing.
        return fileSystem.use {
            var path: Path = fileSystem?.getPath("/") ?: Paths.get(root)
            when (val entry = index.getOrderEntriesForFile(file).firstOrNull()) {
                is LibraryOrderEntry -> path = LibraryOrderEntryPath(path, entry.libraryName)
                is ModuleSourceOrderEntry ->
                    path = ModuleSourceOrderEntryPath(path, entry.ownerModule.name, entry.ownerModule.project.name)
            }
            resolvers.asSequence().mapNotNull { it.suggest(path) }.firstOrNull()
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): ModuleRevisionIdService = ServiceManager.getService(ModuleRevisionIdService::class.java)
    }
}
