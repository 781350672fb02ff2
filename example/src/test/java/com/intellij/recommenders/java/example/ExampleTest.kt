/*
 * Tests the providers loaded from plugin.xml on the completions of completions() and on v.<caret>
 * built by listCompletion. ranked reruns rank up to 100 times, 100 ms apart, until one member has
 * features from one provider, giving background model loading about ten seconds. withProperty sets
 * a system property for one block only. The checks cover context kinds and locations, the generic
 * element features, static and instance ranking with positions and probabilities, the threshold,
 * maximum and expected-type rules, and a receiver type without a model.
 */
package com.intellij.recommenders.java.example

import com.intellij.codeInsight.completion.ml.ContextFeatureProvider
import com.intellij.codeInsight.completion.ml.ElementFeatureProvider
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiLocalVariable
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiType
import com.intellij.psi.impl.light.LightPsi.leaf
import com.intellij.psi.impl.light.LightPsi.node
import com.intellij.recommenders.java.example.Code.LIST
import com.intellij.recommenders.java.example.Code.OBJECT
import com.intellij.recommenders.java.example.Code.caret
import com.intellij.recommenders.java.example.Code.inMethod
import com.intellij.recommenders.java.example.Code.lookups
import com.intellij.recommenders.java.example.Code.type
import com.intellij.recommenders.java.util.PROBABILITY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The plug-in started from its plugin.xml by the example host, on the example's completions. */
class ExampleTest {
    private val contextProviders = providers<ContextFeatureProvider>("completion.ml.contextFeatures")
    private val elementProviders = providers<ElementFeatureProvider>("completion.ml.elementFeatures")

    /** Features of each proposal by its name, once the models are downloaded (the first completions may find none). */
    private fun ranked(completion: Code.Completion, provider: String, member: String): Map<String, Map<String, String>> {
        // Each try ranks from scratch. Example: if the model turns up after 1.5 s of sleeping, the
        // sixteenth try returns.
        repeat(100) {
            val elements = rank(completion, contextProviders, elementProviders).second
                .mapKeys { it.key.psiElement.toString() }.mapValues { (_, f) -> f[provider]!!.mapValues { it.value.toString() } }
            // The !! throws when no proposal has that text, so member must be one of the
            // completion's lookups.
            if (elements[member]!!.isNotEmpty()) return elements
            Thread.sleep(100)
        }
        // Reached after 100 empty tries, about ten seconds of sleeping in all.
        error("no ranking for $member")
    }

    private fun withProperty(key: String, value: String, run: () -> Unit) {
        System.setProperty(key, value)
        // The property is cleared even when run throws, so it does not stay set for later tests.
        try { run() } finally { System.clearProperty(key) }
    }

    /**
     * Builds v.<caret> on a local v of the given type and always proposes List's methods, even
     * when v has another type.
     */
    private fun listCompletion(expectedTypes: List<PsiType> = emptyList(), variableType: PsiType = type(LIST)): Code.Completion {
        val caret = caret()
        val variable = node(PsiLocalVariable::class.java, mapOf("name" to "v", "type" to variableType), leaf("v"))
        inMethod(variable, node(PsiReferenceExpression::class.java,
            node(PsiReferenceExpression::class.java, mapOf("resolve" to variable), leaf("v")), leaf("."), caret))
        return Code.Completion("v.<caret>", caret, expectedTypes, lookups(*LIST.methods))
    }

    @Test
    fun `the example's completions get their kind, location and element features`() {
        // Each line joins completion kind, location and the has-expected-types flag; only the
        // fifth completion passes an expected type.
        val kinds = completions().map { completion ->
            val context = rank(completion, contextProviders, elementProviders).first
            "${context["rec-gc"]!!["completion-kind"]} ${context["rec-location"]!!["location"]} ${context["rec-gc"]!!["has-expected-types"]}"
        }
        assertEquals(listOf(
            "CompletionOnStaticMemberAccess StaticMemberAccessLocation false",
            "CompletionOnStaticMemberAccess StaticMemberAccessLocation false",
            "CompletionOnVariableMemberAccess VariableMemberAccessLocation false",
            "CompletionOnMethodCallChain CallChainMemberAccessLocation false",
            "CompletionOnUnqualified PotentialTypeReferenceLocation true"), kinds)
        // rec-gf per proposal of String s = <caret>: greeting and StringBuilder.toString have type
        // String and match exactly, while run (void) and List.size (int) match nothing.
        val unqualified = rank(completions()[4], contextProviders, elementProviders).second.values.map { it["rec-gf"].toString() }
        assertEquals(listOf(
            "{is-exact-or-assignable-expected-type-match=true, is-exact-expected-type-match=true, is-assignable-expected-type-match=false, element-type=PsiField}",
            "{is-exact-or-assignable-expected-type-match=false, is-exact-expected-type-match=false, is-assignable-expected-type-match=false, element-type=PsiMethod}",
            "{is-exact-or-assignable-expected-type-match=true, is-exact-expected-type-match=true, is-assignable-expected-type-match=false, element-type=PsiMethod}",
            "{is-exact-or-assignable-expected-type-match=false, is-exact-expected-type-match=false, is-assignable-expected-type-match=false, element-type=PsiMethod}"),
            unqualified)
    }

    @Test
    fun `statics are ranked from the models of the JDK and of the library`() {
        // Waiting on emptyList makes sure the Collections model has been read before the other
        // members are checked.
        val collections = ranked(completions()[0], "rec-statics", "PsiMethod(emptyList)")
        assertEquals(mapOf("statics-version" to "1", "position" to "1", "probability" to "0.286144578313253"), collections["PsiMethod(emptyList)"])
        assertEquals("8", collections["PsiField(EMPTY_LIST)"]!!["position"])
        // A member that the statics provider does not rank gets an empty feature map, as
        // synchronizedList does here.
        assertEquals(emptyMap<String, String>(), collections["PsiMethod(synchronizedList)"])
        // For Strings the wait is on isNullOrEmpty; repeat is then checked from the library's
        // model.
        val strings = ranked(completions()[1], "rec-statics", "PsiMethod(isNullOrEmpty)")
        assertEquals(mapOf("statics-version" to "1", "position" to "4", "probability" to "0.1"), strings["PsiMethod(repeat)"])
    }

    @Test
    fun `instances are ranked from the receiver type's model and the probability is stored on the element`() {
        val completion = completions()[2]
        val list = ranked(completion, "rec-instances", "PsiMethod(add)")
        assertEquals(mapOf("position" to "1", "probability" to "0.3"), list["PsiMethod(add)"])
        assertEquals(mapOf("position" to "7", "probability" to "0.04"), list["PsiMethod(clear)"])
        assertEquals(emptyMap<String, String>(), list["PsiMethod(repeat)"]) // no member of List
        // The first lookup is List.add; the instances provider leaves its probability on the
        // element under PROBABILITY.
        assertEquals(0.3, completion.lookups.first().getUserData(PROBABILITY)!!.value, 0.0)
        // Here the receiver is the new expression, ranked by StringBuilder's model.
        val chain = ranked(completions()[3], "rec-instances", "PsiMethod(append)")
        assertEquals(mapOf("position" to "1", "probability" to "0.45"), chain["PsiMethod(append)"])
    }

    @Test
    fun `a member below the threshold, past the maximum, or void where a type is expected gets none`() {
        // Waits until the List model is loaded, so the rankings under changed properties start
        // with it at hand.
        ranked(listCompletion(), "rec-instances", "PsiMethod(add)")
        // With a minimum probability of 0.2, get still comes second while size falls below and
        // gets nothing.
        withProperty("recommenders.proposals.minProbabilityOf", "0.2") {
            val list = ranked(listCompletion(), "rec-instances", "PsiMethod(add)")
            assertEquals("2", list["PsiMethod(get)"]!!["position"])
            assertEquals(emptyMap<String, String>(), list["PsiMethod(size)"])
        }
        // With at most one ranked proposal, only add keeps features and get gets none.
        withProperty("recommenders.proposals.maxNumberOf", "1") {
            val list = ranked(listCompletion(), "rec-instances", "PsiMethod(add)")
            assertEquals(emptyMap<String, String>(), list["PsiMethod(get)"])
        }
        // With Object expected, void clear gets nothing, while isEmpty keeps position 4.
        val typed = ranked(listCompletion(listOf(type(OBJECT))), "rec-instances", "PsiMethod(add)")
        assertEquals(emptyMap<String, String>(), typed["PsiMethod(clear)"])
        assertEquals("4", typed["PsiMethod(isEmpty)"]!!["position"])
    }

    @Test
    fun `a type with no model gets no ranking and no error`() {
        // Waits for the List model first, so an empty result below cannot come from loading.
        ranked(listCompletion(), "rec-instances", "PsiMethod(add)")
        // v is declared Object, a type the test expects to have no model, while List's methods are
        // still proposed.
        val completion = listCompletion(variableType = type(OBJECT))
        val elements = rank(completion, contextProviders, elementProviders).second
        // No proposal gets instance features, and no lookup gets a probability.
        elements.values.forEach { assertEquals(emptyMap<String, Any>(), it["rec-instances"]) }
        completion.lookups.forEach { assertNull(it.getUserData(PROBABILITY)) }
    }
}
