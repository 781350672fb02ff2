/*
 * Wraps a Jayes Bayesian network for one type and turns a query about the surrounding code into
 * names ranked by probability. A caller sets query, and then recommend() calls collectEvidence,
 * which maps the query's facts onto network nodes as "T" or "F" states. That evidence goes to the
 * junction tree, whose beliefs over root become relevance scores. The junction tree, node index
 * and prefix groups are built once from the net and shared by every call, while reset clears only
 * the query. Companion factories read a network from a BIF stream or file, or build a one-outcome
 * network.
 */
package com.jetbrains.recommenders.java.models

import com.jetbrains.recommenders.java.commons.EncloseFact
import com.jetbrains.recommenders.java.commons.FieldAccessOnOtherFact
import com.jetbrains.recommenders.java.commons.FieldAccessOnSelfFact
import com.jetbrains.recommenders.java.commons.InvokeOnOtherFact
import com.jetbrains.recommenders.java.commons.InvokeOnSelfFact
import com.jetbrains.recommenders.java.commons.ParamAvailFact
import com.jetbrains.recommenders.java.commons.Recommendation
import com.jetbrains.recommenders.java.commons.names.IFieldName
import com.jetbrains.recommenders.java.commons.names.IMethodName
import com.jetbrains.recommenders.java.commons.names.ITypeName
import com.jetbrains.recommenders.java.commons.names.QualifiedName
import com.jetbrains.recommenders.java.commons.names.SimpleName

import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path

import org.eclipse.recommenders.jayes.BayesNet
import org.eclipse.recommenders.jayes.BayesNode
import org.eclipse.recommenders.jayes.inference.jtree.JunctionTreeAlgorithm
import org.eclipse.recommenders.jayes.inference.jtree.JunctionTreeBuilder
import org.eclipse.recommenders.jayes.io.jbif.JayesBifReader
import org.eclipse.recommenders.jayes.util.triangulation.MinDegree

class StaticsModel3(override val type: ITypeName,
                    override val net: BayesNet) : JayesModel {

    override val roots: List<BayesNode> = net.nodes.filter { ModelUtils.isRootNode(it) }
    val root = ModelUtils.findRoot(net)
    private val index = ModelUtils.indexed(net)
    private var groups = ModelUtils.groupByPrefix(net)
    var query: StaticsQuery? = null
    private val junctionTree = JunctionTreeAlgorithm().apply {
        setJunctionTreeBuilder(JunctionTreeBuilder.forHeuristic(MinDegree()))
        setNetwork(net)
    }

    fun reset() {
        query = null
    }

    fun recommend(): List<Recommendation<SimpleName>> {
        return recommend(collectEvidence())
    }

    data class StaticsQuery(
            val type: ITypeName,
            val enclosing: IMethodName,
            val selfInvokes: Set<IMethodName>,
            val selfAccess: Set<IFieldName>,
            val otherInvokes: Set<IMethodName>,
            val otherAccess: Set<IFieldName>)

    // Maps the current query onto node states: "T" for observed facts, "F" for unobserved group members.
    fun collectEvidence(): Map<BayesNode, String> {
        /**
         * With no query the evidence map is empty, so inference reports root's beliefs with
         * nothing observed.
         */
        val q = query ?: return emptyMap()
        val evidence = mutableMapOf<BayesNode, String>()

        /**
         * Each fact is built with 0 as its first argument, and only its name is kept, for matching
         * against node names; the enclosing method's name is split on camel case and stemmed, one
         * fact per piece.
         */
        val enclose = ModelUtils.splitCamelCaseAndStem(q.enclosing).map { EncloseFact(0, it).getName() }.toSet()
        val params = q.enclosing.parameterTypes.map { ParamAvailFact(0, it).getName() }.toSet()
        val selfInvokes = q.selfInvokes.map { InvokeOnSelfFact(0, QualifiedName.getSimpleName(it)).getName() }.toSet()
        val otherInvokes = q.otherInvokes.map { InvokeOnOtherFact(0, QualifiedName.getQualifiedName(it)).getName() }.toSet()
        val selfAccess = q.selfAccess.map { FieldAccessOnSelfFact(0, QualifiedName.getSimpleName(it)).getName() }.toSet()
        val otherAccess = q.otherAccess.map { FieldAccessOnOtherFact(0, QualifiedName.getQualifiedName(it)).getName() }.toSet()

        /**
         * Every node in the "enclose" group gets evidence, so absence counts too: with group nodes
         * a and b and only a's name among the facts, a is set to "T" and b to "F".
         */
        groups.getOrDefault("enclose", emptyList()).groupBy { if (enclose.contains(it.name)) "T" else "F" }
                .forEach { k, v -> v.forEach { node -> evidence[node] = k } }
        groups.getOrDefault("param-avail", emptyList()).groupBy { if (params.contains(it.name)) "T" else "F" }
                .forEach { k, v -> v.forEach { node -> evidence[node] = k } }

        /**
         * Invocation and field-access facts only set "T", and only on nodes found in the index;
         * names with no node are dropped, and their group's other nodes stay unobserved.
         */
        selfInvokes.mapNotNull { index[it] }.forEach { evidence[it] = "T" }
        otherInvokes.mapNotNull { index[it] }.forEach { evidence[it] = "T" }
        selfAccess.mapNotNull { index[it] }.forEach { evidence[it] = "T" }
        otherAccess.mapNotNull { index[it] }.forEach { evidence[it] = "T" }

        return evidence
    }

    fun recommend(evidence: Map<BayesNode, String>): List<Recommendation<SimpleName>> {
        // Replaces whatever evidence the previous call left on the shared junction tree.
        junctionTree.evidence = evidence
        return kotlin.runCatching {
            // Beliefs are indexed in the same order as root.outcomes, so beliefs[i] is the
            // probability of outcome i; the text after the last ':' becomes the name, e.g.
            // "x:y:foo" gives "foo", and results are sorted highest probability first.
            val beliefs = junctionTree.getBeliefs(root)
            root.outcomes
                    .mapIndexed { index, state -> Recommendation.of(SimpleName.of(state.substringAfterLast(':')), beliefs[index]) }
                    .sortedByDescending { it.relevance }
        }.onFailure {
            // Any exception from inference is printed and the result becomes an empty list.
            println(it.message)
        }.getOrElse { emptyList() }
    }

    companion object {
        @JvmStatic
        fun load(location: Path, name: ITypeName): StaticsModel3 {
            // The stream is closed by use once the network has been read.
            return Files.newInputStream(location).use { load(it, name) }
        }

        @JvmStatic
        fun load(stream: InputStream, name: ITypeName): StaticsModel3 {
            return StaticsModel3(name, JayesBifReader(stream).read())
        }

        @JvmStatic
        fun of(name: ITypeName, net: BayesNet): StaticsModel3 {
            return StaticsModel3(name, net)
        }

        @JvmStatic
        fun empty(name: ITypeName): StaticsModel3 {
            // Builds a network with one node named "root" and a single outcome "none" whose
            // probability is 1.0.
            return StaticsModel3(name, BayesNet().apply {
                createNode("root").apply {
                    addOutcome("none")
                    setProbabilities(1.0)
                }
            })
        }

        private fun isRootNode(it: BayesNode) = "root" == it.name
    }
}
