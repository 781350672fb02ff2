/*
 * Runs the plug-in's completion-ranking providers outside an IDE. providers reads the plugin.xml
 * entries of one extension point, keeps those for Java and instantiates each implementation class.
 * rank calls every context provider on a completion, then every element provider on each proposal.
 * completions builds five carets in code made by Code.inMethod and pairs each with its proposals.
 * main refreshes the models index once, then ranks all completions twice, one second apart.
 */
package com.intellij.recommenders.java.example

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.ml.CompletionEnvironment
import com.intellij.codeInsight.completion.ml.ContextFeatureProvider
import com.intellij.codeInsight.completion.ml.ContextFeatures
import com.intellij.codeInsight.completion.ml.ElementFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.ide.plugins.PluginXml
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiLocalVariable
import com.intellij.psi.PsiNewExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiExpressionList
import com.intellij.psi.impl.light.LightPsi.leaf
import com.intellij.psi.impl.light.LightPsi.node
import com.intellij.recommenders.java.example.Code.COLLECTIONS
import com.intellij.recommenders.java.example.Code.LIST
import com.intellij.recommenders.java.example.Code.STRING
import com.intellij.recommenders.java.example.Code.STRINGS
import com.intellij.recommenders.java.example.Code.STRING_BUILDER
import com.intellij.recommenders.java.example.Code.caret
import com.intellij.recommenders.java.example.Code.inMethod
import com.intellij.recommenders.java.example.Code.lookups
import com.intellij.recommenders.java.example.Code.member
import com.intellij.recommenders.java.example.Code.type
import com.intellij.recommenders.java.models.ModelsIndex
import com.intellij.recommenders.java.models.ModelsIndexService
import com.intellij.recommenders.java.util.PROBABILITY

/**
 * Starts the plug-in as the IDE would: takes the feature providers that its plugin.xml declares, and runs them on
 * a few Java completions, printing the features of each completion and of each of its proposals.
 */
fun main() {
    val contextProviders = providers<ContextFeatureProvider>("completion.ml.contextFeatures")
    val elementProviders = providers<ElementFeatureProvider>("completion.ml.elementFeatures")
    // As in an IDE that started a while ago, the models index is read before the first completion; on empty
    // storage the first completions find no model while the models download in the background.
    (ModelsIndex.instance as ModelsIndexService).refresh()
    // The second pass waits a second so that models fetched in the background after the first pass
    // can be used; the first pass may print no model features.
    for (pass in 1..2) {
        if (pass > 1) Thread.sleep(1000)
        println("=== completions, pass $pass")
        for (completion in completions()) {
            println(completion.code)
            val (context, elements) = rank(completion, contextProviders, elementProviders)
            // Only providers that returned at least one feature are printed.
            context.filterValues { it.isNotEmpty() }.forEach { (name, features) -> println("    $name $features") }
            // The probability is whatever a provider stored on the lookup under PROBABILITY, or
            // null when none did.
            elements.forEach { (lookup, features) ->
                println("    ${lookup.psiElement}: ${features.filterValues { it.isNotEmpty() }} probability=${lookup.getUserData(PROBABILITY)?.value}")
            }
        }
    }
}

/**
 * An entry counts only when its language attribute is JAVA. Each implementation class needs a
 * public no-argument constructor, and Class.forName throws when the class is absent. The cast to T
 * is unchecked, so a class of the wrong type fails only where the list's elements are used.
 */
fun <T> providers(extension: String): List<T> = PluginXml.elements(extension).filter { it["language"] == "JAVA" }
    .map { @Suppress("UNCHECKED_CAST") (Class.forName(it["implementationClass"]).getConstructor().newInstance() as T) }

/** The host's ranking step: context features first, their user data handed on, then each proposal's features. */
fun rank(
    completion: Code.Completion,
    contextProviders: List<ContextFeatureProvider>,
    elementProviders: List<ElementFeatureProvider>
): Pair<Map<String, Map<String, MLFeatureValue>>, Map<LookupElement, Map<String, Map<String, MLFeatureValue>>>> {
    // ContextFeatures is built from this environment only after every context provider has run on
    // it. That way whatever the context providers leave there reaches the element providers.
    val environment = CompletionEnvironment(completion.parameters)
    // Results are keyed by provider name; two providers with the same name would leave only the
    // last one's features.
    val context = contextProviders.associate { it.name to it.calculateFeatures(environment) }
    val contextFeatures = ContextFeatures(environment)
    val location = CompletionLocation(completion.parameters)
    // associateWith keeps insertion order, so proposals appear in the result in their list order.
    val elements = completion.lookups.associateWith { lookup ->
        elementProviders.associate { it.name to it.calculateFeatures(lookup, location, contextFeatures) }
    }
    return context to elements
}

fun completions(): List<Code.Completion> {
    // Collections.<caret>: the qualifier resolves to the COLLECTIONS class.
    val collections = caret()
    inMethod(node(PsiReferenceExpression::class.java,
        node(PsiReferenceExpression::class.java, mapOf("resolve" to COLLECTIONS), leaf("Collections")), leaf("."), collections))
    val strings = caret()
    inMethod(node(PsiReferenceExpression::class.java,
        node(PsiReferenceExpression::class.java, mapOf("resolve" to STRINGS), leaf("Strings")), leaf("."), strings))
    // list.<caret>: the qualifier resolves to a local variable of type List declared earlier in
    // the same method body.
    val list = caret()
    val variable = node(PsiLocalVariable::class.java, mapOf("name" to "list", "type" to type(LIST)), leaf("List"), leaf("list"))
    inMethod(variable, node(PsiReferenceExpression::class.java,
        node(PsiReferenceExpression::class.java, mapOf("resolve" to variable), leaf("list")), leaf("."), list))
    val chain = caret()
    // new StringBuilder().<caret>: the qualifier is a new expression whose resolved method is
    // StringBuilder's constructor, methods[0].
    inMethod(node(PsiReferenceExpression::class.java,
        node(PsiNewExpression::class.java, mapOf("resolveMethod" to STRING_BUILDER.methods[0]), leaf("new"),
            node(PsiJavaCodeReferenceElement::class.java, leaf("StringBuilder")), node(PsiExpressionList::class.java, leaf("("), leaf(")"))),
        leaf("."), chain))
    val unqualified = caret()
    // String s = <caret>: an unqualified reference in a local variable's initializer. The Example
    // class is kept so its own members can be proposed.
    val example = inMethod(node(PsiLocalVariable::class.java, mapOf("name" to "s", "type" to type(STRING)),
        leaf("String"), leaf("s"), leaf("="), node(PsiReferenceExpression::class.java, unqualified)))
    // The tests pick completions by index: 0 Collections, 1 Strings, 2 list, 3 chain, 4
    // unqualified. The list proposals add Strings.repeat, a member of another class. drop(1)
    // leaves the constructor out of the chain's proposals. Only the last completion has an
    // expected type.
    return listOf(
        Code.Completion("Collections.<caret>", collections, emptyList(),
            lookups(*COLLECTIONS.methods, *COLLECTIONS.fields)),
        Code.Completion("Strings.<caret> (com.google.common.base.Strings, from the guava jar)", strings, emptyList(),
            lookups(*STRINGS.methods)),
        Code.Completion("List<String> list; list.<caret>", list, emptyList(),
            lookups(*LIST.methods, member(STRINGS, "repeat"))),
        Code.Completion("new StringBuilder().<caret>", chain, emptyList(), lookups(*STRING_BUILDER.methods.drop(1).toTypedArray())),
        Code.Completion("String s = <caret>", unqualified, listOf(type(STRING)),
            lookups(member(example, "greeting"), member(example, "run"), member(STRING_BUILDER, "toString"), member(LIST, "size")))
    )
}
