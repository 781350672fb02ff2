/*
 * Recommends names for an instance of one type from a Bayesian network. Root nodes are the
 * candidates, and nodes with parents are feature nodes that receive evidence. At construction the
 * feature nodes are indexed twice: by a full feature key for exact lookups, and by feature kind
 * for evidence on whole groups. A junction tree is also built once. recommend turns the query into
 * evidence through collectEvidence, then reads each root's belief from that same tree, so the
 * tree's evidence is shared state that every call overwrites.
 */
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
import com.jetbrains.recommenders.java.models.ModelUtils.isRootNode
import com.jetbrains.recommenders.java.models.ModelUtils.splitCamelCaseAndStem

import org.eclipse.recommenders.jayes.BayesNet
import org.eclipse.recommenders.jayes.BayesNode
import org.eclipse.recommenders.jayes.inference.jtree.JunctionTreeAlgorithm
import org.eclipse.recommenders.jayes.inference.jtree.JunctionTreeBuilder
import org.eclipse.recommenders.jayes.util.triangulation.MinDegree

class InstanceModel2(val type: ITypeName, val net: BayesNet) : IInstanceModel {
    /**
     * Each root becomes one recommendation, named by its last part.
     */
    val roots: List<BayesNode> = net.nodes.filter { it.isRootNode() }
    /**
     * Keyed by partsf(0, -3). collectEvidence looks up invoke, put and get fact names here by
     * exact key, and every node sharing a matched key is set.
     */
    private var featuresToNodes = net.nodes.filter { it.parents.isNotEmpty() }.groupBy { it.partsf(0, -3) }
    /**
     * Only the enclose, param-avail, def and location groups are read by collectEvidence. The
     * conditional kind is keyed from part 1 rather than part 0, and every unlisted kind falls into
     * the single "unknown" group.
     */
    private var featureGroupsToNodes = net.nodes.filter { it.parents.isNotEmpty() }.groupBy {
        when (it.part(0)) {
            "enclose" -> it.partsf(0, 1)
            "param-avail" -> it.partsf(0, 1)
            "def" -> it.partsf(0, 1)
            "invoke-self" -> it.partsf(0, 1)
            "conditional" -> it.partsf(1, 3)
            "location" -> it.partsf(0, 1)
            "get-self" -> it.partsf(0, 1)
            else -> "unknown"
        }
    }

    /**
     * The builder is set before setNetwork, so the tree built for net uses the min-degree
     * heuristic. It is built once per model and reused by every recommend call.
     */
    private val junctionTree = JunctionTreeAlgorithm().apply {
        setJunctionTreeBuilder(JunctionTreeBuilder.forHeuristic(MinDegree()))
        setNetwork(net)
    }

    override fun recommend(query: InstanceModelQuery): List<Recommendation<SimpleName>> {
        // This replaces any earlier call's evidence. It runs outside runCatching, so a failure in
        // collectEvidence propagates to the caller.
        junctionTree.evidence = collectEvidence(query)
        val recommendations = runCatching {
            // Results are sorted by relevance, highest first, with ties broken by the proposal's
            // text, so equal probabilities still come back in a fixed order.
            roots.mapNotNull { root: BayesNode ->
                val name = SimpleName.of(root.part(-1))
                val beliefs = junctionTree.getBeliefs(root)
                // The root's outcome at index 1 is the one read as the probability of its name.
                val probability = beliefs[1]

                Recommendation.of(name, probability)
            }
                    .sortedWith(compareBy<Recommendation<SimpleName>>(
                            { -it.relevance },
                            { it.proposal.toString() }))
        }

        // Any failure during inference or sorting prints its message and yields an empty list
        // instead of throwing.
        return recommendations.onFailure { println(it.message) }.getOrElse { listOf() }
    }

    fun collectEvidence(query: InstanceModelQuery): Map<BayesNode, String> {
        val evidence = mutableMapOf<BayesNode, String>()

        val enclose = query.enclosingMethod.splitCamelCaseAndStem().map { EncloseFact(0, name = it).name }.toSet()
        val params = query.enclosingMethod.getParameterTypes().map { ParamAvailFact(0, typeFqn = it).name }.toSet()
        val invokes = query.methodInvokes.map { InvokeOnSelfFact(0, methodSignature = it.simpleName).name }.toSet()
        val puts = query.fieldWrites.map { PutOnSelfFact(0, fieldFqn = it.simpleName).name }.toSet()
        val gets = query.fieldReads.map { GetOnSelfFact(0, fieldFqn = it.simpleName).name }.toSet()
        // Any other value of definedBy falls to DefUnkown, so def always holds exactly one fact
        // name.
        val def = when (query.definedBy) {
            is DefinedByCtor -> DefCtorFact(0, constructorSignature = query.definedBy.constructor.toSimpleMethodName())
            is DefinedByParam -> DefParamFact(0, enclosingMethodSig = query.definedBy.method.toSimpleMethodName())
            is DefinedByReturn -> DefReturnFact(0, methodSignature = query.definedBy.method.simpleName)
            else -> DefUnkown(0)
        }.name
        val location = when (query.consumedBy) {
            is ConsumedByIf -> LocationIfFact(0)
            is ConsumedByArg -> LocationArgFact(0, caller = query.consumedBy.method.memberName)
            else -> LocationUnknown(0)
        }.name

        // Every node in the group gets evidence, T or F, so the whole group is observed. A node is
        // T when its partsf(0, 2) key is in the enclose set.
        featureGroupsToNodes.getOrDefault("enclose", listOf()).groupBy { if (it.partsf(0, 2) in enclose) "T" else "F" }
            .forEach { (outcome, nodes) ->
                nodes.forEach { evidence[it] = outcome }
            }

        featureGroupsToNodes.getOrDefault("param-avail", listOf()).groupBy { if (it.partsf(0, 2) in params) "T" else "F" }
            .forEach { (outcome, nodes) ->
                nodes.forEach { evidence[it] = outcome }
            }

        // Here def is a single String, so `in` tests for a substring. A node is T when its
        // partsf(0, 2) text occurs anywhere inside that name.
        featureGroupsToNodes.getOrDefault("def", listOf()).groupBy { if (it.partsf(0, 2) in def) "T" else "F" }
            .forEach { (outcome, nodes) ->
                nodes.forEach { evidence[it] = outcome }
            }

        // location is also a single String, so this is the same substring test as for def.
        featureGroupsToNodes.getOrDefault("location", listOf()).groupBy { if (it.partsf(0, 2) in location) "T" else "F" }
            .forEach { (outcome, nodes) ->
                nodes.forEach { evidence[it] = outcome }
            }

        // Only nodes whose full key equals a fact name are set to T. Unmatched nodes get no F and
        // stay unobserved. These writes come after the group loops, so they win over any earlier
        // value for the same node.
        invokes.mapNotNull { invoke ->
            featuresToNodes[invoke]
        }.flatten().forEach { evidence[it] = "T" }

        puts.mapNotNull { put ->
            featuresToNodes[put]
        }.flatten().forEach { evidence[it] = "T" }

        gets.mapNotNull { get ->
            featuresToNodes[get]
        }.flatten().forEach { evidence[it] = "T" }

        return evidence
    }
}
