/*
 * Wraps a Bayesian network for one type and turns what is known about the enclosing method and the
 * members already used into ranked member recommendations. Construction sorts network nodes by
 * name prefix into one root, enclosing-method word nodes, parameter nodes and invoke/access member
 * nodes, then sets up a junction-tree inference engine over the net. Callers set observedMembers
 * and enclosingMethod, then call recommend or explain. Either one builds evidence from that state,
 * sets it on the shared engine and reads the root's belief for each outcome. reset clears the
 * state between queries, and copy rebuilds the net node by node, so the copy gets its own engine.
 */
package com.jetbrains.recommenders.java.models

import com.jetbrains.recommenders.java.commons.PorterStemmer
import com.jetbrains.recommenders.java.commons.Recommendation
import com.jetbrains.recommenders.java.commons.names.IFieldName
import com.jetbrains.recommenders.java.commons.names.IMemberName
import com.jetbrains.recommenders.java.commons.names.IMethodName
import com.jetbrains.recommenders.java.commons.names.ITypeName
import com.jetbrains.recommenders.java.commons.names.QualifiedName
import org.eclipse.recommenders.jayes.BayesNet
import org.eclipse.recommenders.jayes.BayesNode
import org.eclipse.recommenders.jayes.inference.jtree.JunctionTreeAlgorithm
import org.eclipse.recommenders.jayes.inference.jtree.JunctionTreeBuilder
import org.eclipse.recommenders.jayes.io.jbif.JayesBifReader
import org.eclipse.recommenders.jayes.util.triangulation.MinDegree
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path

class StaticsModel2(override val type: ITypeName, override val net: BayesNet) : JayesModel {
    data class Explanation(
        val observations: Map<BayesNode, String>,
        val recommendations: List<Recommendation<QualifiedName>>
    )

    /**
     * The root's outcomes are the candidate member names, and their beliefs become the relevance
     * scores.
     */
    val root: BayesNode

    override val roots: List<BayesNode>

    /**
     * The three maps below are keyed by full node name and never include the root.
     */
    val members: Map<String, BayesNode>
    val enclose: Map<String, BayesNode>
    val params: Map<String, BayesNode>

    val stemmer = PorterStemmer()

    /**
     * This query state is read by collectEvidence, and recommend also uses observedMembers to hide
     * members already seen.
     */
    var observedMembers: Set<IMemberName> = setOf()
    var enclosingMethod: IMethodName? = null

    private val junctionTree : JunctionTreeAlgorithm

    init {
        // first throws if no node is named root, so every net must contain one.
        root = net.nodes.first(::isRootNode)
        roots = listOf(root)
        enclose = net.nodes
            .filter { n -> !isRootNode(n) }
            .filter { n -> n.name.startsWith(PREFIX_ENCLOS) }
            .associateBy(BayesNode::getName)
        members = net.nodes
            .filter { n -> !isRootNode(n) }
            .filter { n ->  n.name.startsWith(PREFIX_INVOKE) || n.name.startsWith(PREFIX_ACCESS) }
            .associateBy(BayesNode::getName)
        params = net.nodes
            .filter { n -> !isRootNode(n) }
            .filter { n -> n.name.startsWith(PREFIX_PARAM) }
            .associateBy(BayesNode::getName)

        // All queries reuse this single engine, and each one sets its evidence before reading
        // beliefs.
        junctionTree = JunctionTreeAlgorithm()
        junctionTree.setJunctionTreeBuilder(JunctionTreeBuilder.forHeuristic(MinDegree()))
        junctionTree.setNetwork(net)
    }

    fun reset() {
        this.observedMembers = setOf()
        this.enclosingMethod = null
    }

    fun recommend(): List<Recommendation<QualifiedName>> {
        return recommend(collectEvidence())
    }

    /**
     * Every enclos and param node gets T or F, so words and parameters that are absent are
     * observed as false. Member nodes are only ever set to T, and unobserved members stay unknown.
     * With a null enclosingMethod, every enclos and param node is F.
     */
    fun collectEvidence(): Map<BayesNode, String> {
        val evidence = mutableMapOf<BayesNode, String>()

        val enclos = toWordNodeNames(this.enclosingMethod)
        for ((k, v) in this.enclose) {
            evidence[v] = if (k in enclos) TRUE else FALSE
        }

        val paramNames = toParamNodeNames(this.enclosingMethod)
        for ((k, v) in this.params) {
            evidence[v] = if (k in paramNames) TRUE else FALSE
        }

        // putIfAbsent keeps the first T when two observed members map to the same node key.
        observedMembers.filterIsInstance<IMethodName>()
            .map(::methodNameToNodeKey)
            .mapNotNull { k -> this.members[k] }
            .forEach { evidence.putIfAbsent(it, TRUE) }

        observedMembers.filterIsInstance<IFieldName>()
            .map(::fieldNameToNodeKey)
            .mapNotNull { k -> this.members[k] }
            .forEach { evidence.putIfAbsent(it, TRUE) }

        return evidence
    }

    /**
     * A method with one parameter of type X yields the key "param:X", built from the type's string
     * form, and it only matches a node whose name is exactly that.
     */
    private fun toParamNodeNames(method: IMethodName?): Set<String> {
        if (method == null)
            return setOf()
        return method.parameterTypes.map {param:ITypeName -> "$PREFIX_PARAM:$param" }.toSet()
    }

    private fun toWordNodeNames(method: IMethodName?): Set<String> {
        // The split words are stemmed again here before being turned into node names, and those
        // names are then matched against the keys of enclose.
        return ModelUtils.splitCamelCaseAndStem(method)
            .map { s -> stemmer.stem(s) }
            .map(::stemmedWordToNodeName)
            .toSet()
    }

    /**
     * beliefs[i] belongs to root.outcomes[i], so the index links each score to its name. Outcomes
     * that parse to null are dropped, and any Throwable prints its message and yields an empty
     * list. The result is sorted from highest relevance down.
     */
    fun recommend(evidence: Map<BayesNode, String>): List<Recommendation<QualifiedName>> {
        junctionTree.setEvidence(evidence)

        return try {
            val beliefs = junctionTree.getBeliefs(this.root)
            // members that are already observed are not recommended again
            val hide = this.observedMembers.map (QualifiedName.Companion::toQualifiedName).toSet()
            root.outcomes
                .mapIndexedNotNull { i, s ->
                    toQualifiedName(s)
                        ?.takeIf { n -> n !in hide }
                        ?.let { Recommendation.of(it, beliefs[i]) }
                }
                .sortedByDescending { it.relevance }
        } catch (e: Throwable) {
            println(e.message)
            emptyList()
        }
    }

    /**
     * Scores like recommend but keeps observed members, has no catch, so inference errors
     * propagate, and also returns the evidence it used.
     */
    fun explain() : Explanation {
        val evidence = collectEvidence()
        junctionTree.setEvidence(evidence)
        val beliefs = junctionTree.getBeliefs(this.root)
        val recommendations = root.outcomes
            .mapIndexedNotNull { i, s ->
                toQualifiedName(s)
                    ?.let { Recommendation.of(it, beliefs[i]) }
            }
            .sortedByDescending { it.relevance }
        return Explanation(evidence, recommendations)
    }

    /**
     * Cache keyed by outcome string. computeIfAbsent stores nothing for a null parse, so such
     * strings are parsed again on each call.
     */
    private val qualifiedNamesIndex = mutableMapOf<String, QualifiedName?>()

    private fun toQualifiedName(s: String): QualifiedName? {
        return qualifiedNamesIndex.computeIfAbsent(s) { QualifiedName.parse(s) }
    }

    /**
     * Parents are wired through the old-to-new node map, and probability arrays are cloned, so
     * edits to the copy leave the original unchanged. Observed members and the enclosing method
     * are not carried over.
     */
    fun copy(): StaticsModel2 {
        val net = BayesNet()
        val map = this.net.nodes.associateWith { n -> net.createNode(n.name) }
        for ((k, v) in map) {
            v.parents = k.parents.map { p -> map[p] }
            v.addOutcomes(*k.outcomes.toTypedArray())
            v.probabilities = k.probabilities.clone()
        }
        return StaticsModel2(type, net)
    }

    companion object {
        const val TRUE = "T"
        const val FALSE = "F"
        const val ROOT = "root"
        const val PREFIX_INVOKE = "invoke"
        const val PREFIX_ENCLOS = "enclos"
        const val PREFIX_ACCESS = "access"
        const val PREFIX_PARAM = "param"
        const val PREFIX_USE = "use"
        const val FILE_SUFFIX = "jbif"

        /**
         * The root is found by exact name match, not by prefix.
         */
        private fun isRootNode(node: BayesNode) = ROOT == node.name

        @JvmStatic
        fun load(location: Path, name: ITypeName): StaticsModel2 {
            return Files.newInputStream(location).use { load(it, name) }
        }

        @JvmStatic
        fun load(stream: InputStream, name: ITypeName): StaticsModel2 {
            val net = JayesBifReader(stream).read()
            return StaticsModel2(name, net)
        }

        @JvmStatic
        fun of(name: ITypeName, net: BayesNet): StaticsModel2 {
            return StaticsModel2(name, net)
        }

        @JvmStatic
        fun empty(name: ITypeName): StaticsModel2 {
            // Builds a net whose only node is a root with one certain outcome, which meets the
            // constructor's need for a root and leaves every node map empty.
            val empty = BayesNet()
            val root = empty.createNode(ROOT)
            root.addOutcome("none")
            root.setProbabilities(1.0)
            return StaticsModel2(name, empty)
        }
    }
}
