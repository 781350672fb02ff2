/*
 * Ranks candidate names for a variable described by an instance-model query.
 */
package com.jetbrains.recommenders.java.commons

import com.jetbrains.recommenders.java.commons.names.SimpleName

interface IInstanceModel {
    fun recommend(query: InstanceModelQuery): List<Recommendation<SimpleName>>
}
