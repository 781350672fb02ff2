/*
 * Exposes recommender settings as getters that read the registry on every access, so a changed
 * registry value applies on the next read.
 */
package com.intellij.recommenders.java.misc

import com.intellij.openapi.util.registry.Registry

/**
 * Settings of the recommenders, read from the registry.
 */
class Settings {

    companion object {
        /**
         * Stored as a string; only a case-insensitive "true" yields true, any other text yields
         * false.
         */
        val decorateProposals: Boolean
            get() = Registry.stringValue("recommenders.proposals.decorate").toBoolean()

        val minProbabilityThreshold: Double
            get() = Registry.doubleValue("recommenders.proposals.minProbabilityOf")

        val maxNumberOfProposals: Int
            get() = Registry.intValue("recommenders.proposals.maxNumberOf")

        val repositoryUrl: String
            get() = Registry.stringValue("recommenders.repository.url")
    }
}
