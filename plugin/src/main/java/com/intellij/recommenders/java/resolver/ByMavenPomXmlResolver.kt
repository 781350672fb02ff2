/*
 * Reads the pom.xml directly under the root and takes groupId, artifactId and version from the
 * project element, falling back to the parent element for group and version. A result is produced
 * only when all three are present and free of property references.
 */
package com.intellij.recommenders.java.resolver

import com.intellij.recommenders.java.util.ModuleRevisionId
import com.intellij.util.io.inputStreamIfExists
import org.w3c.dom.Document
import java.io.InputStream
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPathFactory

class ByMavenPomXmlResolver : ModuleRevisionIdResolver {
    override fun suggest(root: Path): ModuleRevisionId? {
        val path = root.resolve("pom.xml")
        return readPomFile(path)
    }

    private fun readPomFile(pomFile: Path): ModuleRevisionId? {
        // An absent file gives null; the stream is closed by use before any XPath query runs.
        return pomFile.inputStreamIfExists()?.use { parsePomXml(it) }?.let { extractModuleRevisionId(it) }
    }

    private fun extractModuleRevisionId(document: Document): ModuleRevisionId? {
        val factory = XPathFactory.newInstance()
        // Evaluating to a string yields an empty string when no node matches, so a missing element
        // shows up as empty.
        var groupId = factory.newXPath().evaluate("/project/groupId/text()", document)
        val artifactId = factory.newXPath().evaluate("/project/artifactId/text()", document)
        var version = factory.newXPath().evaluate("/project/version/text()", document)
        // Maven inherits these from the parent, e.g. a child declaring only artifactId core under
        // parent com.example:base:1.2 resolves to com.example:core:1.2.
        if (groupId.isNullOrEmpty()) {
            groupId = factory.newXPath().evaluate("/project/parent/groupId/text()", document)
        }
        if (version.isNullOrEmpty()) {
            version = factory.newXPath().evaluate("/project/parent/version/text()", document)
        }
        if (groupId.isNullOrEmpty() || artifactId.isNullOrEmpty() || version.isNullOrEmpty()) {
            return null
        }
        // A value such as ${project.version} is never interpolated here, so it cannot name a
        // concrete artifact and the pom is rejected.
        if (groupId.containsPropertyReference() || artifactId.containsPropertyReference() || version.containsPropertyReference()) {
            return null
        }
        return ModuleRevisionId.of(groupId, artifactId, version)
    }

    private fun parsePomXml(stream: InputStream): Document? {
        val factory = DocumentBuilderFactory.newInstance()
        // Do not resolve external entities or DTDs of the parsed file
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        factory.isXIncludeAware = false
        factory.isExpandEntityReferences = false
        // A malformed file makes parse throw, and nothing in this class catches it.
        return factory.newDocumentBuilder().parse(stream)
    }

    /**
     * Any dollar sign counts, even one not starting a reference.
     */
    private fun String.containsPropertyReference() = contains("$")
}
