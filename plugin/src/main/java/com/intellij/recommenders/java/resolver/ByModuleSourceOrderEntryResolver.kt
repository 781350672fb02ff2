package com.intellij.recommenders.java.resolver

import com.google.common.base.CaseFormat
import com.intellij.recommenders.java.util.ModuleRevisionId
import java.nio.file.Path

class ByModuleSourceOrderEntryResolver : ModuleRevisionIdResolver {

    override fun suggest(root: Path): ModuleRevisionId? {
        if (root is ModuleSourceOrderEntryPath) {
            return if (isIntelliJProject(root.moduleName)) {
                toIntelliJModuleRevisionId(root.moduleName)
            } else {
                ModuleRevisionId.of(root.projectName, root.moduleName, "0.0.0")
            }
        }
        return null
    }

    @Suppress("MagicNumber")
    private fun toIntelliJModuleRevisionId(module: String): ModuleRevisionId? {
        val segments = module.split(".").map { CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_HYPHEN, it) }
        if (segments.size < 2) {
            return null
        }

        // The first two segments form the group ID; the artifact ID is built from the remaining segments,
        // without the first one ("intellij").
        // Example:
        //      intellij.platform.core.impl -> group ID "com.jetbrains.intellij.platform", artifact ID "core-impl"
        //      intellij.vcs.git.settings -> group ID "com.jetbrains.intellij.vcs", artifact ID "git-settings"
        var artifactIdStartIndex = 1

        val groupId = "com.jetbrains.${segments.take(2).joinToString(".")}"
        if (segments.size > 2 && setOf("platform", "clouds", "tools", "vcs").contains(segments[1])) {
            // A known grouping segment is left out of the artifact ID as well
            artifactIdStartIndex = 2
        }

        val artifactId = segments.drop(artifactIdStartIndex).joinToString("-")

        return ModuleRevisionId.of(groupId, artifactId, "0.0.0")
    }

    private fun isIntelliJProject(module: String) = module.startsWith("intellij.")
}
