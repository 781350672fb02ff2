/*
 * Ranks static members without a query; as a fun interface, a lambda can implement it.
 */
package com.jetbrains.recommenders.java.statics.model

import com.jetbrains.recommenders.java.commons.Recommendation
import com.jetbrains.recommenders.java.commons.names.IMemberName

fun interface IStaticsModel {
    fun recommend(): List<Recommendation<IMemberName>>
}
