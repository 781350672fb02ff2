/*
 * Helpers of the models. Node names are fact names (commons/Facts.kt), parts separated by ':'.
 */
package com.jetbrains.recommenders.java.models

import com.jetbrains.recommenders.java.commons.EncloseFact
import com.jetbrains.recommenders.java.commons.FieldAccessOnSelfFact
import com.jetbrains.recommenders.java.commons.InvokeOnSelfFact
import com.jetbrains.recommenders.java.commons.PorterStemmer
import com.jetbrains.recommenders.java.commons.names.IFieldName
import com.jetbrains.recommenders.java.commons.names.IMethodName
import com.jetbrains.recommenders.java.commons.names.QualifiedName.Companion.simpleName
import org.eclipse.recommenders.jayes.BayesNet
import org.eclipse.recommenders.jayes.BayesNode
import org.eclipse.recommenders.jayes.io.jbif.JayesBifReader
import java.nio.file.Files
import java.nio.file.Path

object ModelUtils {
    private val stemmer = PorterStemmer()
    private val camelCase = Regex("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])|[^A-Za-z0-9]+")

    /** A node without parents. */
    fun isRootNode(node: BayesNode) = node.parents.isEmpty()

    @JvmName("isRoot")
    fun BayesNode.isRootNode() = isRootNode(this)

    /** The node named "root". */
    fun findRoot(net: BayesNet): BayesNode = net.nodes.first { it.name == "root" }

    fun indexed(net: BayesNet): Map<String, BayesNode> = net.nodes.associateBy { it.name }

    /** Nodes by their first part, the kind of fact they receive ("enclose", "param-avail", "def", ...). */
    fun groupByPrefix(net: BayesNet): Map<String, List<BayesNode>> = net.nodes.groupBy { it.part(0) }

    /** "getEmptyList" -> ["get", "empti", "list"]; null -> []. */
    fun splitCamelCaseAndStem(method: IMethodName?): List<String> =
        method?.name?.split(camelCase)?.filter { it.isNotEmpty() }?.map { stemmer.stem(it.lowercase()) } ?: emptyList()

    @JvmName("splitCamelCaseAndStemOf")
    fun IMethodName?.splitCamelCaseAndStem() = splitCamelCaseAndStem(this)

    /** A net without nodes: a model on it recommends nothing. */
    fun empty() = BayesNet()

    fun load(path: Path): BayesNet = Files.newInputStream(path).use { JayesBifReader(it).read() }
}

/** Part i of the node's name; a negative i counts from the end. */
fun BayesNode.part(i: Int): String = name.split(':').let { it[if (i < 0) it.size + i else i] }

/** Parts from (inclusive) to (exclusive) of the node's name, joined by ':'; negative counts from the end. */
fun BayesNode.partsf(from: Int, to: Int): String = name.split(':').let {
    it.subList(if (from < 0) it.size + from else from, (if (to < 0) it.size + to else to).coerceIn(0, it.size)).joinToString(":")
}

fun stemmedWordToNodeName(word: String) = EncloseFact(0, word).name

fun methodNameToNodeKey(method: IMethodName) = InvokeOnSelfFact(0, method.simpleName).name

fun fieldNameToNodeKey(field: IFieldName) = FieldAccessOnSelfFact(0, field.simpleName).name
