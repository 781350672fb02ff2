package com.jetbrains.recommenders.java.commons

import com.jetbrains.recommenders.java.commons.names.IFieldName
import com.jetbrains.recommenders.java.commons.names.IMethodName

/** What is known of a variable: where it is, what is done with it, how it was got and where it goes. */
data class InstanceModelQuery(
    val enclosingMethod: IMethodName,
    val methodInvokes: Set<IMethodName> = emptySet(),
    val fieldWrites: Set<IFieldName> = emptySet(),
    val fieldReads: Set<IFieldName> = emptySet(),
    val definedBy: DefinedBy? = null,
    val consumedBy: ConsumedBy? = null
)

sealed interface DefinedBy

data class DefinedByCtor(val constructor: IMethodName) : DefinedBy

data class DefinedByParam(val method: IMethodName) : DefinedBy

data class DefinedByReturn(val method: IMethodName) : DefinedBy

sealed interface ConsumedBy

object ConsumedByIf : ConsumedBy

data class ConsumedByArg(val method: IMethodName) : ConsumedBy
