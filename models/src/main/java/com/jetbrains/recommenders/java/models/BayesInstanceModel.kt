package com.jetbrains.recommenders.java.models

import com.jetbrains.recommenders.java.commons.ConsumedByArg
import com.jetbrains.recommenders.java.commons.ConsumedByIf
import com.jetbrains.recommenders.java.commons.DefCtorFact
import com.jetbrains.recommenders.java.commons.DefParamFact
import com.jetbrains.recommenders.java.commons.DefReturnFact
import com.jetbrains.recommenders.java.commons.DefUnkown
import com.jetbrains.recommenders.java.commons.DefinedByCtor
import com.jetbrains.recommenders.java.commons.DefinedByParam
import com.jetbrains.recommenders.java.commons.DefinedByReturn
import com.jetbrains.recommenders.java.commons.EncloseFact
import com.jetbrains.recommenders.java.commons.GetOnSelfFact
import com.jetbrains.recommenders.java.commons.IInstanceModel
import com.jetbrains.recommenders.java.commons.InstanceModelQuery
import com.jetbrains.recommenders.java.commons.InvokeOnSelfFact
import com.jetbrains.recommenders.java.commons.LocationArgFact
import com.jetbrains.recommenders.java.commons.LocationIfFact
import com.jetbrains.recommenders.java.commons.LocationUnknown
import com.jetbrains.recommenders.java.commons.ParamAvailFact
import com.jetbrains.recommenders.java.commons.PutOnSelfFact
import com.jetbrains.recommenders.java.commons.Recommendation
import com.jetbrains.recommenders.java.commons.names.ITypeName
import com.jetbrains.recommenders.java.commons.names.QualifiedName.Companion.memberName
import com.jetbrains.recommenders.java.commons.names.QualifiedName.Companion.simpleName
import com.jetbrains.recommenders.java.commons.names.QualifiedName.Companion.toSimpleMethodName
import com.jetbrains.recommenders.java.commons.names.SimpleName

import java.nio.file.Path

import org.eclipse.recommenders.jayes.BayesNet
import org.eclipse.recommenders.jayes.BayesNode
import org.eclipse.recommenders.jayes.inference.jtree.JunctionTreeAlgorithm
import org.eclipse.recommenders.jayes.inference.jtree.JunctionTreeBuilder
import org.eclipse.recommenders.jayes.util.triangulation.MinDegree

/**
 * Wraps a Bayes net for one type and answers queries by observing fact nodes as evidence, then
 * reading the beliefs of the root node. Every value below is computed once from the net at
 * construction.
 */
class BayesInstanceModel(val type: ITypeName, val net: BayesNet) : IInstanceModel {

    val roots = net.nodes.filter { ModelUtils.isRootNode(it) }
    /**
     * The node whose outcomes become the recommended names in recommend().
     */
    val root = ModelUtils.findRoot(net)
    /**
     * collectEvidence looks fact names up here with index::get; a name without a matching node is
     * dropped by mapNotNull instead of failing.
     */
    private val index = ModelUtils.indexed(net)
    /**
     * Looked up by the keys "enclose", "param-avail", "def" and "location"; a missing key yields
     * an empty list, so that group adds no evidence.
     */
    private var groups = ModelUtils.groupByPrefix(net)
    /**
     * Built once with the MinDegree triangulation heuristic and reused by every recommend call;
     * each call's setEvidence replaces the evidence of the previous call.
     */
    private val junctionTree = JunctionTreeAlgorithm().apply {
        this.setJunctionTreeBuilder(JunctionTreeBuilder.forHeuristic(MinDegree()))
        this.network = net
    }

    /**
     * Makes a deep copy: new nodes with the same names, parents remapped to the new nodes, and
     * copied outcome lists and probability arrays, so edits to the copy leave this net unchanged.
     */
    fun copy(): BayesInstanceModel {
        val copy = BayesNet()
        // Every node is created before any parents are wired, so the map lookup below finds a
        // parent whatever the iteration order.
        val map = net.nodes.associateWith { old ->
            copy.createNode(old.name)
        }
        for ((old, new) in map) {
            new.parents = old.parents.map { map[it] }
            new.addOutcomes(*old.outcomes.toTypedArray())
            new.probabilities = old.probabilities.copyOf()
        }
        // Built directly rather than through of(), so the single-root check is skipped.
        return BayesInstanceModel(type, copy)
    }

    companion object {
        /**
         * Chooses this class only when exactly one parentless node exists and it is named "root";
         * two parentless nodes, or one with another name, yield InstanceModel2.
         */
        fun of(type: ITypeName, net: BayesNet): IInstanceModel {
            val roots = net.nodes.filter { it.parents.isEmpty() }
            if (roots.size == 1 && roots[0].name == "root") {
                return BayesInstanceModel(type, net)
            }
            return InstanceModel2(type, net)
        }

        fun empty(type: ITypeName): IInstanceModel {
            return of(type, ModelUtils.empty())
        }

        fun load(path: Path, type: ITypeName): IInstanceModel {
            return of(type, ModelUtils.load(path))
        }
    }

    override fun recommend(query: InstanceModelQuery): List<Recommendation<SimpleName>> {
        return recommend(collectEvidence(query))
    }

    /**
     * Maps query facts to node names built with index 0. Group nodes are always observed as "T" or
     * "F", while invoke, put and get facts only set "T" on nodes that exist and leave the rest
     * unobserved.
     */
    fun collectEvidence(query: InstanceModelQuery): Map<BayesNode, String> {
        val evidence = LinkedHashMap<BayesNode, String>()
        val enclose =
            ModelUtils.splitCamelCaseAndStem(query.enclosingMethod).map { EncloseFact(0, it).name }.toSet()
        val params = query.enclosingMethod.parameterTypes.map { ParamAvailFact(0, it).name }.toSet()
        val invokes = query.methodInvokes.map { InvokeOnSelfFact(0, it.simpleName).name }.toSet()
        val puts = query.fieldWrites.map { PutOnSelfFact(0, it.simpleName).name }.toSet()
        val gets = query.fieldReads.map { GetOnSelfFact(0, it.simpleName).name }.toSet()
        // Yields one fact name for the kind of definition; any other kind falls back to DefUnkown.
        val def = when (query.definedBy) {
            is DefinedByCtor -> DefCtorFact(0, query.definedBy.constructor.toSimpleMethodName())
            is DefinedByParam -> DefParamFact(0, query.definedBy.method.toSimpleMethodName())
            is DefinedByReturn -> DefReturnFact(0, query.definedBy.method.simpleName)
            else -> DefUnkown(0)
        }.name
        // location is a single String.
        val location = when (query.consumedBy) {
            is ConsumedByIf -> LocationIfFact(0).name
            is ConsumedByArg -> LocationArgFact(0, query.consumedBy.method.memberName).name
            else -> LocationUnknown(0).name
        }
        // every node of a group is observed as "T" when it matches the query, otherwise as "F"
        for ((s, l) in groups.getOrDefault("enclose", emptyList()).groupBy {
            if (it.name in enclose) "T" else "F"
        }) for (n in l) evidence[n] = s
        for ((s, l) in groups.getOrDefault("param-avail", emptyList()).groupBy {
            if (it.name in params) "T" else "F"
        }) for (n in l) evidence[n] = s
        for ((s, l) in groups.getOrDefault("def", emptyList()).groupBy {
            if (it.name == def) "T" else "F"
        }) for (n in l) evidence[n] = s
        for ((s, l) in groups.getOrDefault("location", emptyList()).groupBy {
            if (it.name == location) "T" else "F"
        }) for (n in l) evidence[n] = s
        // Runs after the group loops, so a node that is in a group and also named by an invoke,
        // put or get fact ends up observed as "T".
        for (n in invokes.mapNotNull(index::get)) evidence[n] = "T"
        for (n in puts.mapNotNull(index::get)) evidence[n] = "T"
        for (n in gets.mapNotNull(index::get)) evidence[n] = "T"
        return evidence
    }

    /**
     * Pairs each root outcome with its belief at the same index and sorts the result in descending
     * order using Recommendation's own ordering. Any failure during inference prints its message
     * and returns an empty list.
     */
    fun recommend(evidence: Map<BayesNode, String>): List<Recommendation<SimpleName>> {
        junctionTree.setEvidence(evidence)
        return kotlin.runCatching {
            val beliefs = junctionTree.getBeliefs(root)
            root.outcomes.asSequence().mapIndexedNotNull { i, outcome ->
                Recommendation(SimpleName(outcome), beliefs[i])
            }.sortedDescending().toList()
        }.onFailure { println(it.message) }.getOrNull() ?: emptyList()
    }
}
