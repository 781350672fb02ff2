/*
 * Checks that each Settings value falls back to its default with no system property set and
 * follows the property while one is set, and that three parsers read sample strings as expected.
 */
package com.intellij.recommenders.java

import com.intellij.recommenders.java.misc.Settings
import com.intellij.recommenders.java.util.ArtifactRevisionId
import com.intellij.recommenders.java.util.ModuleRevisionId
import com.intellij.recommenders.java.util.Version
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SettingsTest {
    /**
     * Sets the property only around the one read and clears it in finally, so a failing read
     * cannot leave it set for later assertions or tests.
     */
    private fun <T> withProperty(key: String, value: String, read: () -> T): T {
        System.setProperty(key, value)
        try {
            return read()
        } finally {
            System.clearProperty(key)
        }
    }

    @Test
    fun `Settings reads each key from plugin xml and from a system property`() {
        // These defaults hold only while none of the four properties is set, which is why each
        // property below is set and cleared inside withProperty.
        assertEquals(false, Settings.decorateProposals)
        assertEquals(0.01, Settings.minProbabilityThreshold, 0.0)
        assertEquals(10, Settings.maxNumberOfProposals)
        assertEquals("", Settings.repositoryUrl)
        assertEquals(true, withProperty("recommenders.proposals.decorate", "true") { Settings.decorateProposals })
        assertEquals(0.5, withProperty("recommenders.proposals.minProbabilityOf", "0.5") { Settings.minProbabilityThreshold }, 0.0)
        assertEquals(3, withProperty("recommenders.proposals.maxNumberOf", "3") { Settings.maxNumberOfProposals })
        assertEquals("file:/m2", withProperty("recommenders.repository.url", "file:/m2") { Settings.repositoryUrl })
    }

    @Test
    fun `names of modules, artifacts and versions are read as the index and the resolvers write them`() {
        assertEquals(ModuleRevisionId.of("g", "m", "1.0"), ModuleRevisionId.parse("g:m:1.0"))
        assertNull(ModuleRevisionId.parse("guava"))
        // split keeps the empty type between "index:" and ":txt", so five parts remain and parse
        // succeeds.
        assertEquals(ArtifactRevisionId.of("reserved.recommenders", "index", "", "txt", "0.0.0"),
            ArtifactRevisionId.parse("reserved.recommenders:index::txt:0.0.0"))
        // Only the leading numbers count, so "-jre" drops; "17" alone gets minor and patch 0.
        assertEquals("33.8.0", Version.parse("33.8.0-jre").toString())
        assertEquals("17.0.0", Version.parse("17").toString())
    }
}
