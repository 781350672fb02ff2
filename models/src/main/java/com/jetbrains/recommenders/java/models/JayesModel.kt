package com.jetbrains.recommenders.java.models

import com.jetbrains.recommenders.java.commons.names.ITypeName
import org.eclipse.recommenders.jayes.BayesNet
import org.eclipse.recommenders.jayes.BayesNode

/** A model of one type held in a Bayesian network, with the nodes whose beliefs it recommends. */
interface JayesModel {
    val type: ITypeName
    val net: BayesNet
    val roots: List<BayesNode>
}
