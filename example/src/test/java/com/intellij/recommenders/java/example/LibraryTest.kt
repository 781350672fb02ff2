/*
 * Tests ModuleRevisionIdService on classes placed under roots of a fresh project's index. classIn
 * puts class a.A into <root>/a/A.class, and resolve gives the coordinates as text, or null.
 * folderWithPom writes a pom.xml into a new temporary folder. The first test uses Code's project
 * and roots instead, with the JDK version read from the release file under java.home.
 */
package com.intellij.recommenders.java.example

import com.intellij.openapi.project.ProjectImpl
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiType
import com.intellij.psi.impl.light.LightPsi.node
import com.intellij.recommenders.java.resolver.ModuleRevisionIdService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.nio.file.Files
import java.nio.file.Paths

/** ModuleRevisionIdService finds the library, JDK or module a class comes from. */
class LibraryTest {
    private val project = ProjectImpl("project")
    private val index = ProjectRootManager.getInstance(project).fileIndex
    private val service = ModuleRevisionIdService.getInstance()

    /**
     * Each call makes a new class; its file node ties it to this test's project and to a path
     * under the root.
     */
    private fun classIn(root: String) = node(PsiClass::class.java, mapOf("qualifiedName" to "a.A")).also {
        node(PsiFile::class.java, mapOf("virtualFile" to VirtualFile("$root/a/A.class"), "project" to project), it)
    }

    private fun resolve(root: String) = service.resolveModuleRevisionId(classIn(root))?.toString()

    /**
     * The given XML is wrapped in a project element.
     */
    private fun folderWithPom(pom: String) = Files.createTempDirectory("library").also {
        Files.writeString(it.resolve("pom.xml"), "<project>$pom</project>")
    }.toString()

    @Test
    fun `the example's classes come from the JDK, the guava jar and the example's module`() {
        // Takes the JAVA_VERSION line from the JDK's release file and trims the quotes around its
        // value. Example: JAVA_VERSION="x" gives jre:jre:x.
        val jdk = Files.readAllLines(Paths.get(Code.JDK, "release")).first { it.startsWith("JAVA_VERSION=") }
        assertEquals("jre:jre:" + jdk.substringAfter("=").trim('"'), service.resolveModuleRevisionId(Code.type(Code.LIST))?.toString())
        assertEquals("com.google.guava:guava:33.8.0-jre", service.resolveModuleRevisionId(Code.STRINGS as PsiElement)?.toString())
        // A class under the example's sources resolves to the project name, the module name and
        // version 0.0.0.
        assertEquals("recommenders-example:example:0.0.0", service.resolveModuleRevisionId(Code.inMethod() as PsiElement)?.toString())
    }

    @Test
    fun `a folder's pom xml gives its coordinates, taking group and version from the parent, and none for a property`() {
        // child takes groupId and version from its parent, and own overrides all three. property's
        // version is ${revision}, which is expected to give null.
        val child = folderWithPom("<parent><groupId>g</groupId><version>2.0</version></parent><artifactId>m</artifactId>")
        val own = folderWithPom("<parent><groupId>g</groupId><version>2.0</version></parent><groupId>h</groupId><artifactId>n</artifactId><version>3.1</version>")
        val property = folderWithPom("<groupId>g</groupId><artifactId>m</artifactId><version>\${revision}</version>")
        // All three folders share the library name "library", so their coordinates must come from
        // the pom files.
        listOf(child, own, property).forEach { index.addLibrary(VirtualFile(it), "library") }
        assertEquals("g:m:2.0", resolve(child))
        assertEquals("h:n:3.1", resolve(own))
        assertNull(resolve(property))
    }

    @Test
    fun `a library's name, a module's name, or nothing`() {
        // A library whose name has three colon-separated parts resolves to that name.
        index.addLibrary(VirtualFile("/libs/named"), "org.example:named:1.2.3")
        index.addModuleSource(VirtualFile("/src/core-impl"), "intellij.platform.core.impl")
        index.addModuleSource(VirtualFile("/src/mine"), "mine")
        assertEquals("org.example:named:1.2.3", resolve("/libs/named"))
        // The module name intellij.platform.core.impl becomes the coordinates asserted here, with
        // core.impl turned into core-impl.
        assertEquals("com.jetbrains.intellij.platform:core-impl:0.0.0", resolve("/src/core-impl"))
        // Any other module takes the project's name as group and version 0.0.0.
        assertEquals("project:mine:0.0.0", resolve("/src/mine"))
        // A root that was never added to the index gives null.
        assertNull(resolve("/elsewhere"))
        // A release file without a JAVA_VERSION line gives no coordinates.
        val releaseWithoutVersion = Files.createTempDirectory("library").also { Files.writeString(it.resolve("release"), "IMPLEMENTOR=x") }
        index.addLibrary(VirtualFile(releaseWithoutVersion.toString()), "library")
        assertNull(resolve(releaseWithoutVersion.toString()))
        // A library root nested below a folder named release also gives null.
        val inReleaseFolder = Files.createDirectories(releaseWithoutVersion.resolve("build/release/classes")).toString()
        index.addLibrary(VirtualFile(inReleaseFolder), "library")
        assertNull(resolve(inReleaseFolder))
        // A primitive type gives null.
        assertNull(service.resolveModuleRevisionId(PsiType.INT))
    }
}
