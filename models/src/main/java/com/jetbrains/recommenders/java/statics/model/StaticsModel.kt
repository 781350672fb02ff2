package com.jetbrains.recommenders.java.statics.model

import com.jetbrains.recommenders.java.commons.Recommendation
import com.jetbrains.recommenders.java.commons.names.ITypeName
import com.jetbrains.recommenders.java.models.StaticsModel2
import java.io.InputStream

/** Loads the statics model of a type for the plug-in: its proposals are IMethodName / IFieldName. */
object StaticsModel {
    @JvmField
    val NULL = IStaticsModel { emptyList() }

    @JvmStatic
    fun load(stream: InputStream, type: ITypeName): IStaticsModel {
        val model = StaticsModel2.load(stream, type)
        return IStaticsModel { model.recommend().map { Recommendation.of(it.proposal.toMemberName(), it.relevance) } }
    }
}
