/*
 * Lets the scheduled job trigger an index rebuild through the service.
 */
package com.intellij.recommenders.java.models

interface ModelsIndexService {
    fun refresh()
}
