/*
 * Tests LocationContextFeatureProvider and GenericContextFeaturesProvider directly, without
 * plugin.xml, on carets built into small pieces of code. statement puts the built code into a new
 * Example method. declaration puts it after class A in a new source file. features runs one
 * provider on a caret with no expected types and gives each feature as text. Each entry of the
 * first test's map pairs the expected location name with the caret of the code built for it.
 */
package com.intellij.recommenders.java.example

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.ml.CompletionEnvironment
import com.intellij.codeInsight.completion.ml.ContextFeatureProvider
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpressionList
import com.intellij.psi.PsiIfStatement
import com.intellij.psi.PsiInstanceOfExpression
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiLambdaExpression
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiNewExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiReferenceList
import com.intellij.psi.PsiSuperExpression
import com.intellij.psi.PsiThisExpression
import com.intellij.psi.PsiTypeCastExpression
import com.intellij.psi.impl.light.LightPsi.add
import com.intellij.psi.impl.light.LightPsi.leaf
import com.intellij.psi.impl.light.LightPsi.node
import com.intellij.psi.impl.source.tree.JavaElementType
import com.intellij.recommenders.java.engines.GenericContextFeaturesProvider
import com.intellij.recommenders.java.engines.LocationContextFeatureProvider
import com.intellij.recommenders.java.example.Code.SOURCES
import com.intellij.recommenders.java.example.Code.caret
import com.intellij.recommenders.java.example.Code.cls
import com.intellij.recommenders.java.example.Code.inMethod
import org.junit.Assert.assertEquals
import org.junit.Test

/** The locations and context flags that the example's completions do not show, each reached by its own code. */
class LocationTest {
    /** Puts the caret into the code that `code` builds around it, in a method, and gives the caret. */
    private fun statement(code: (PsiElement) -> PsiElement) = caret().also { inMethod(code(it)) }

    /** `class A <declaration>` with the caret inside. */
    private fun declaration(code: (PsiElement) -> List<PsiElement>) =
        caret().also { add(cls(SOURCES, "A"), leaf("class"), leaf("A"), *code(it).toTypedArray()) }

    /**
     * Wraps the caret in a code reference, the parent that a type name at the caret has in these
     * cases.
     */
    private fun reference(caret: PsiElement) = node(PsiJavaCodeReferenceElement::class.java, caret)

    /**
     * Builds qualifier.<caret> as a reference expression.
     */
    private fun memberAccess(qualifier: PsiElement, caret: PsiElement) =
        node(PsiReferenceExpression::class.java, qualifier, leaf("."), caret)

    /**
     * Only the caret is passed, twice, so every case here has no expected types.
     */
    private fun features(provider: ContextFeatureProvider, caret: PsiElement) =
        provider.calculateFeatures(CompletionEnvironment(CompletionParameters(caret, caret))).mapValues { it.value.toString() }

    @Test
    fun `each location kind is told by the code at the caret`() {
        val locations = mapOf(
            "AfterNewLocation" to statement { node(PsiNewExpression::class.java, leaf("new"), reference(it)) },
            "TypeCastLocation" to statement {
                // (<caret>) o: the reference sits in an element between the parentheses, followed
                // by the operand.
                node(PsiTypeCastExpression::class.java, leaf("("), node(PsiElement::class.java, reference(it)), leaf(")"), leaf("o"))
            },
            "InstanceOfLocation" to statement {
                // o instanceof <caret>, with the reference two elements deep on the right-hand
                // side.
                node(PsiInstanceOfExpression::class.java, node(PsiReferenceExpression::class.java, leaf("o")), leaf("instanceof"),
                    node(PsiElement::class.java, node(PsiElement::class.java, reference(it))))
            },
            "ExtendsLocation" to declaration {
                // The list carries EXTENDS_LIST; the implements case below differs only in that
                // element type and in its keyword leaf.
                listOf(node(PsiReferenceList::class.java, mapOf("elementType" to JavaElementType.EXTENDS_LIST), leaf("extends"), reference(it)))
            },
            "ImplementsLocation" to declaration {
                listOf(node(PsiReferenceList::class.java, mapOf("elementType" to JavaElementType.IMPLEMENTS_LIST), leaf("implements"), reference(it)))
            },
            "FieldOrMethodReturnTypeDeclarationLocation" to declaration {
                // A reference inside the class body's braces, where a field type or return type
                // stands.
                listOf(leaf("{"), node(PsiElement::class.java, reference(it)), leaf("}"))
            },
            "SuperMemberAccessLocation" to statement { memberAccess(node(PsiSuperExpression::class.java, leaf("super")), it) },
            "ThisMemberAccessLocation" to statement { memberAccess(node(PsiThisExpression::class.java, leaf("this")), it) },
            "ClassObjectAccessLocation" to statement {
                node(PsiClassObjectAccessExpression::class.java, node(PsiElement::class.java, reference(it)), leaf("."), leaf("class"))
            },
            "StringLiteralMemberAccessLocation" to statement {
                // The literal's value is the String abc, so the qualifier is a string literal.
                memberAccess(node(PsiLiteralExpression::class.java, mapOf("value" to "abc"), leaf("\"abc\"")), it)
            },
            "Somewhere" to statement { node(PsiElement::class.java, leaf("return"), it) }
        )
        // Somewhere is the case where the caret matches none of the other shapes; here it follows
        // a return leaf in a plain element.
        locations.forEach { (location, caret) ->
            assertEquals(location, features(LocationContextFeatureProvider(), caret)["location"])
        }
    }

    @Test
    fun `the context tells an if condition, a call's arguments and a lambda`() {
        // if (<caret>): the caret's reference is the condition.
        val condition = statement { node(PsiIfStatement::class.java, leaf("if"), leaf("("), node(PsiReferenceExpression::class.java, it), leaf(")")) }
        val argument = statement {
            // f(<caret>): the caret's reference is inside the call's argument list.
            node(PsiMethodCallExpression::class.java, node(PsiReferenceExpression::class.java, leaf("f")),
                node(PsiExpressionList::class.java, leaf("("), node(PsiReferenceExpression::class.java, it), leaf(")")))
        }
        // () -> <caret>: the caret's reference is the lambda body.
        val lambda = statement { node(PsiLambdaExpression::class.java, leaf("()"), leaf("->"), node(PsiReferenceExpression::class.java, it)) }
        // Each case expects exactly one of these three flags to be true.
        val flags = listOf("in-if-condition", "in-method-arguments-list", "in-lambda-expression")
        assertEquals(listOf("true", "false", "false"), features(GenericContextFeaturesProvider(), condition).let { f -> flags.map { f[it] } })
        assertEquals(listOf("false", "true", "false"), features(GenericContextFeaturesProvider(), argument).let { f -> flags.map { f[it] } })
        assertEquals(listOf("false", "false", "true"), features(GenericContextFeaturesProvider(), lambda).let { f -> flags.map { f[it] } })
    }
}
