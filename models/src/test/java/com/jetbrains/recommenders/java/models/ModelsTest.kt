/*
 * Checks the statics and instance models against small Jayes network resources on the test
 * classpath, and checks that names make the round trip through QualifiedName. Each test loads its
 * own model from a resource, so changes such as setting enclosingMethod or query, or editing root
 * probabilities, stay within that test. Copies are checked to leave the loaded model's ranking
 * unchanged. The fixed names of java/util/Collections and java/util/List are shared by the tests
 * and compared both as objects and as printed strings.
 */
package com.jetbrains.recommenders.java.models

import com.jetbrains.recommenders.java.commons.ConsumedByArg
import com.jetbrains.recommenders.java.commons.IInstanceModel
import com.jetbrains.recommenders.java.commons.InstanceModelQuery
import com.jetbrains.recommenders.java.commons.names.IFieldName
import com.jetbrains.recommenders.java.commons.names.IMethodName
import com.jetbrains.recommenders.java.commons.names.ITypeName
import com.jetbrains.recommenders.java.commons.names.QualifiedName
import com.jetbrains.recommenders.java.commons.names.VmFieldName
import com.jetbrains.recommenders.java.commons.names.VmMethodName
import com.jetbrains.recommenders.java.commons.names.VmTypeName
import com.jetbrains.recommenders.java.statics.model.StaticsModel
import org.eclipse.recommenders.jayes.io.jbif.JayesBifReader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.file.Paths

class ModelsTest {
    private val collections = ITypeName.of("Ljava/util/Collections")
    private val list = ITypeName.of("Ljava/util/List")
    /**
     * Together with sort and the EMPTY_LIST field, these are the three proposals
     * staticsModelLoadGivesMethodAndFieldNames expects from statics.jbif, in that order.
     */
    private val emptyList = VmMethodName.of("emptyList", collections, listOf(), list)
    private val sort = VmMethodName.of("sort", collections, listOf(list), VmTypeName.VOID)
    private val emptyListField = VmFieldName.of(collections, "EMPTY_LIST", list)

    /**
     * Builds a no-argument void method of Collections, with the name a test needs for an enclosing
     * or invoked method.
     */
    private fun method(name: String) = VmMethodName.of(name, collections, listOf(), VmTypeName.VOID)
    /**
     * Reads a resource from the classpath root; the !! fails at once with a NullPointerException
     * when the resource is absent.
     */
    private fun stream(name: String) = javaClass.getResourceAsStream("/$name")!!
    private fun statics2() = StaticsModel2.load(stream("statics.jbif"), collections)

    @Test
    fun staticsModel2RanksByEnclosingMethodAndObservedMembersAndHidesThemInRecommendOnly() {
        val model = statics2()
        // With nothing observed, the first proposal is emptyList, compared as printed strings.
        assertEquals(emptyList.toString(), model.recommend().first().proposal.toMemberName().toString())

        // The name sortAll splits into the stems sort and all, and the test expects enclose:sort
        // to be set to T and sort to move to the top.
        model.enclosingMethod = method("sortAll")
        assertEquals(sort, model.recommend().first().proposal.toMemberName())
        assertEquals("T", model.explain().observations[model.enclose.getValue("enclose:sort")])

        // reset clears the enclosing method before members are observed; emptyList, already used,
        // drops out of recommend but still leads the ranking that explain returns.
        model.reset()
        model.observedMembers = setOf(emptyList)
        val recommended = model.recommend().map { it.proposal.toMemberName() }
        assertEquals(listOf(emptyListField, sort), recommended)
        val explanation = model.explain()
        assertEquals(emptyList, explanation.recommendations.first().proposal.toMemberName())
        assertEquals("T", explanation.observations[model.members.getValue("invoke-self:emptyList")])
    }

    @Test
    fun staticsModel2CopyIsIndependentAndEmptyRecommendsNothing() {
        val model = statics2()
        val copy = model.copy()
        // Zeroing the copy's first root state must not reach the original: the original still
        // ranks emptyList first, while the copy ranks the field first.
        copy.root.probabilities[0] = 0.0
        assertEquals(emptyList, model.recommend().first().proposal.toMemberName())
        assertEquals(emptyListField, copy.recommend().first().proposal.toMemberName())
        // An empty model has no nodes, so it returns an empty list.
        assertEquals(listOf<Any>(), StaticsModel2.empty(collections).recommend())
    }

    @Test
    fun staticsModel3QueryChangesTheRankingAndNoQueryGivesThePrior() {
        val model = StaticsModel3.load(stream("statics.jbif"), collections)
        // With no query, the relevances are the root prior sorted in descending order: 0.4, 0.3,
        // 0.2, 0.1, each within 1e-9.
        assertArrayEquals(doubleArrayOf(0.4, 0.3, 0.2, 0.1), model.recommend().map { it.relevance }.toDoubleArray(), 1e-9)

        // Besides the type and the enclosing method sortAll, the query holds four empty sets; the
        // top proposal is compared as a qualified-name string.
        model.query = StaticsModel3.StaticsQuery(collections, method("sortAll"), setOf(), setOf(), setOf(), setOf())
        assertEquals(QualifiedName.getQualifiedName(sort), model.recommend().first().proposal.toString())
    }

    /**
     * Takes the first proposal for two queries: enclosing getNames with nothing else, then
     * enclosing run with add invoked. Both model classes are expected to give names, then list.
     */
    private fun rankings(model: IInstanceModel) = listOf(
        model.recommend(InstanceModelQuery(method("getNames"))),
        model.recommend(InstanceModelQuery(method("run"), methodInvokes = setOf(method("add"))))
    ).map { it.first().proposal.toString() }

    @Test
    fun ofGivesBayesInstanceModelForOneParentlessRootRankingByFacts() {
        // The test name states that instance.jbif has one parentless root, for which of is
        // expected to build a BayesInstanceModel.
        val model = BayesInstanceModel.of(list, JayesBifReader(stream("instance.jbif")).read())
        assertTrue(model is BayesInstanceModel)
        assertEquals(listOf("names", "list"), rankings(model))
    }

    @Test
    fun bayesInstanceModelObservesTheEnclosingParametersAndOnlyTheExactCaller() {
        val model = BayesInstanceModel.of(list, JayesBifReader(stream("instance3.jbif")).read())
        val process = VmMethodName.of("process", collections, listOf(ITypeName.of("LBox")), VmTypeName.VOID)
        val putAll = VmMethodName.of("putAll", ITypeName.of("LUtil"), listOf(), VmTypeName.VOID)
        // The enclosing method process takes an LBox, and the variable is passed to Util.putAll;
        // the expected values treat putAll as not matching a node for Util.put.
        val ranked = model.recommend(InstanceModelQuery(process, consumedBy = ConsumedByArg(putAll)))
        // exact posterior: prior * P(param-avail:LBox = T | root) * P(location:arg:Util.put = F | root)
        val joint = mapOf("size" to 0.5 * 0.2 * 0.9, "clear" to 0.3 * 0.3 * 0.5, "add" to 0.2 * 0.9 * 0.2)
        // The joint weights are 0.09, 0.045 and 0.036, summing to 0.171, so the expected
        // relevances are about 0.526, 0.263 and 0.211 for size, clear and add; the map's insertion
        // order is the expected order.
        assertEquals(joint.keys.toList(), ranked.map { it.proposal.toString() })
        assertArrayEquals(joint.values.map { it / joint.values.sum() }.toDoubleArray(), ranked.map { it.relevance }.toDoubleArray(), 1e-9)
    }

    @Test
    fun ofGivesInstanceModel2OtherwiseRankingByFacts() {
        val model = BayesInstanceModel.of(list, JayesBifReader(stream("instance2.jbif")).read())
        // instance2.jbif falls outside the single-parentless-root case, so of gives an
        // InstanceModel2, which must still rank the same way.
        assertTrue(model is InstanceModel2)
        assertEquals(listOf("names", "list"), rankings(model))
    }

    @Test
    fun bayesInstanceModelLoadCopyAndEmpty() {
        // load reads from a file path rather than a stream; the cast fails if load returns another
        // model class.
        val model = BayesInstanceModel.load(Paths.get(javaClass.getResource("/instance.jbif")!!.toURI()), list) as BayesInstanceModel
        val copy = model.copy()
        // Zeroing state 0 and giving state 1 all the prior mass makes the copy propose names for
        // both queries, while the original keeps names, then list.
        copy.root.probabilities[0] = 0.0
        copy.root.probabilities[1] = 1.0
        assertEquals(listOf("names", "list"), rankings(model))
        assertEquals(listOf("names", "names"), rankings(copy))
        assertEquals(listOf<Any>(), BayesInstanceModel.empty(list).recommend(InstanceModelQuery(method("run"))))
    }

    @Test
    fun staticsModelLoadGivesMethodAndFieldNames() {
        // Through the plug-in wrapper, the proposals come back as VmMethodName and VmFieldName
        // values, in the order emptyList, EMPTY_LIST, sort.
        val proposals = StaticsModel.load(stream("statics.jbif"), collections).recommend().map { it.proposal }
        assertEquals(listOf(emptyList, emptyListField, sort), proposals)
        assertTrue(!(proposals[0] as IMethodName).isVoid && (proposals[2] as IMethodName).isVoid)
        assertEquals("EMPTY_LIST", (proposals[1] as IFieldName).name)
    }

    @Test
    fun qualifiedNamesRoundTripAndNameNoMemberForOtherStrings() {
        val method = VmMethodName.of("<init>", collections, listOf(list, ITypeName.of("[[I")), VmTypeName.VOID)
        for (m in listOf(method, emptyListField)) {
            assertEquals(m, QualifiedName.parse(QualifiedName.getQualifiedName(m))!!.toMemberName())
        }
        // A string in neither the method form nor the field form parses to null.
        assertNull(QualifiedName.parse("none"))
        // Builds the model-file path that the ITypeName doc describes: package, slash, class name,
        // then .jbif.
        assertEquals("java/util/Collections.jbif", "${collections.`package`}/${collections.className}.jbif")
    }
}
