/*
 * Classifies where a Java completion was invoked and publishes that classification as a
 * machine-learning context feature. The companion object holds PSI patterns, each describing one
 * syntactic context around the caret. calculateFeatures tests them against the completion position
 * in a fixed priority order and takes the first match. Several branches also require a specific
 * ancestor type, and that ancestor is handed to the location object. The chosen location's class
 * becomes the "location" feature, and the location plus the expected types are stored on the
 * completion environment under Features keys.
 */
package com.intellij.recommenders.java.engines

import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.completion.ml.CompletionEnvironment
import com.intellij.codeInsight.completion.ml.ContextFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.ElementPatternCondition
import com.intellij.patterns.InitialPatternCondition
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PsiJavaElementPattern
import com.intellij.patterns.PsiJavaPatterns
import com.intellij.psi.PsiCallExpression
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiInstanceOfExpression
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiKeyword
import com.intellij.psi.PsiMethodReferenceExpression
import com.intellij.psi.PsiNewExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiReferenceList
import com.intellij.psi.PsiSuperExpression
import com.intellij.psi.PsiThisExpression
import com.intellij.psi.PsiTypeCastExpression
import com.intellij.psi.PsiVariable
import com.intellij.psi.impl.source.tree.JavaElementType
import com.intellij.recommenders.java.util.CompletionContextFactory
import com.intellij.util.ProcessingContext

class LocationContextFeatureProvider : ContextFeatureProvider {

    companion object {
        /**
         * Completion inserts a dummy identifier at the caret, so substringBefore keeps only the
         * typed prefix. For example, "Str" followed by the dummy yields "Str" and is tested with
         * startsWithUpperCase, while a bare dummy yields "" and is accepted as blank. If the dummy
         * is absent, the whole element text is used.
         */
        private val EMPTY_OR_STARTS_WITH_UPPERCASE = object : PatternCondition<PsiElement>("empty-or-starts-with-uppercase-letter") {
            override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
                val candidateIdentifier =
                        t.text.substringBefore(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED)

                return candidateIdentifier.isBlank() || startsWithUpperCase(candidateIdentifier)
            }
        }

        /**
         * Uses the same prefix extraction but has no blank shortcut, so an empty prefix is
         * accepted only if startsWithUpperCase itself accepts it.
         */
        private val STARTS_WITH_UPPERCASE = object : PatternCondition<PsiElement>("starts-with-uppercase-letter") {
            override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
                val candidateIdentifier =
                        t.text.substringBefore(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED)

                return startsWithUpperCase(candidateIdentifier)
            }
        }

        /**
         * Matches by the preceding leaf only; calculateFeatures additionally requires the
         * grandparent to be a PsiReferenceList before choosing ExtendsLocation.
         */
        private val AFTER_EXTENDS: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement().afterLeaf(PsiKeyword.EXTENDS)

        private val AFTER_INSTANCE_OF: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement().afterLeaf(PsiKeyword.INSTANCEOF)

        /**
         * Matched by tree shape instead of the previous leaf: the grandparent must be a reference
         * list whose element type is IMPLEMENTS_LIST, so positions after a comma in that list also
         * qualify.
         */
        private val AFTER_IMPLEMENTS: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement()
                        .withSuperParent(2, PsiJavaPatterns.psiElement(
                                PsiReferenceList::class.java
                        ).and(
                                PsiJavaPatterns.psiElement().withElementType(JavaElementType.IMPLEMENTS_LIST)
                        ))

        private val AFTER_NEW: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement().afterLeaf(PsiKeyword.NEW)

        /**
         * inside accepts an ancestor at any depth; calculateFeatures narrows this by requiring the
         * class object access to be exactly the third ancestor.
         */
        private val CLASS_OBJECT_ACCESS: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement().inside(PsiClassObjectAccessExpression::class.java)

        /**
         * This pattern alone also matches positions anywhere within the cast's operand; the
         * third-ancestor check in calculateFeatures narrows it.
         */
        private val INSIDE_TYPECAST: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement().inside(PsiTypeCastExpression::class.java)

        /**
         * Requires the parent to be a plain code reference, the third ancestor to be a class, and
         * an empty or uppercase prefix. It is rejected when the next leaf is "(".
         */
        private val FIELD_OR_METHOD_RETURN_TYPE_DECLARATION: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement()
                        .withParent(PsiJavaPatterns.psiElement(PsiJavaCodeReferenceElement::class.java).and(
                                PsiJavaPatterns.psiElement().withElementType(JavaElementType.JAVA_CODE_REFERENCE)))
                        .withSuperParent(3, PsiClass::class.java)
                        .with(EMPTY_OR_STARTS_WITH_UPPERCASE)
                        .andNot(PsiJavaPatterns.psiElement().beforeLeaf("("))

        private val POTENTIAL_TYPE_COMPLETION_WITH_UPPERCASE: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement()
                        .inside(PsiReferenceExpression::class.java)
                        .with(STARTS_WITH_UPPERCASE)

        /**
         * Differs from the previous pattern only in also accepting an empty prefix; both lead to
         * PotentialTypeReferenceLocation.
         */
        private val POTENTIAL_TYPE_COMPLETION_IN_METHOD_BODY: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement()
                        .inside(PsiReferenceExpression::class.java)
                        .with(EMPTY_OR_STARTS_WITH_UPPERCASE)


        /**
         * Matches a member name after a dot whose qualifier is a call, as in foo().ba with the
         * caret after "ba".
         */
        private val MEMBER_ACCESS_ON_METHOD_RETURN: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement()
                        .withParent(
                                PsiJavaPatterns.psiReferenceExpression()
                                        .and(PsiJavaPatterns.psiElement().withFirstChild(PsiJavaPatterns.psiElement(PsiCallExpression::class.java)))
                        )
                        .afterLeaf(".")

        /**
         * The qualifier must be a reference that resolves to a class, as in Math.ab.
         */
        private val STATIC_MEMBER_ACCESS: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement()
                        .withParent(
                                PsiJavaPatterns.psiReferenceExpression()
                                        .withFirstChild(PsiJavaPatterns.psiReferenceExpression().referencing(PsiJavaPatterns.psiClass()))
                        )

        private val SUPER_MEMBER_ACCESS: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement()
                        .withParent(
                                PsiJavaPatterns.psiReferenceExpression()
                                        .withFirstChild(PsiJavaPatterns.psiElement(PsiSuperExpression::class.java))
                        )

        /**
         * The parent expression must start with a string literal and the position must follow a
         * dot, as in "abc".le.
         */
        private val STRING_LITERAL_MEMBER_ACCESS: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement()
                        .withParent(
                                PsiJavaPatterns.psiElement(PsiExpression::class.java)
                                        .withFirstChild(PsiJavaPatterns.psiLiteral(PsiJavaPatterns.string()))
                        )
                        .afterLeaf(".")

        private val THIS_MEMBER_ACCESS: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement()
                        .withParent(
                                PsiJavaPatterns.psiReferenceExpression()
                                        .withFirstChild(PsiJavaPatterns.psiElement(PsiThisExpression::class.java))
                        )

        /**
         * Matches a position whose direct parent is a method reference, as in String:: followed by
         * the caret.
         */
        private val LAMBDA_REF: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement()
                        .withParent(PsiMethodReferenceExpression::class.java)

        /**
         * The qualifier must resolve to any PsiVariable, as in list.ad. The anonymous pattern
         * checks only the type, and its condition carries no further checks.
         */
        private val VARIABLE_MEMBER_ACCESS: PsiJavaElementPattern.Capture<PsiElement> =
                PsiJavaPatterns.psiElement()
                        .withParent(
                                PsiJavaPatterns.psiReferenceExpression()
                                        .withFirstChild(PsiJavaPatterns.psiReferenceExpression().referencing(object : ElementPattern<PsiVariable> {
                                            override fun accepts(o: Any?): Boolean = o is PsiVariable
                                            override fun accepts(o: Any?, context: ProcessingContext): Boolean = o is PsiVariable
                                            override fun getCondition(): ElementPatternCondition<PsiVariable> = ElementPatternCondition(object : InitialPatternCondition<PsiVariable>(PsiVariable::class.java) {})
                                        }))
                        )
    }

    /**
     * Identifies the feature group this provider contributes.
     */
    override fun getName() = "rec-location"

    /**
     * Returns a map holding exactly one entry, "location". The location and expected types are
     * reported only through environment user data.
     */
    override fun calculateFeatures(environment: CompletionEnvironment): Map<String, MLFeatureValue> {
        val features = mutableMapOf<String, MLFeatureValue>()

        val parameters = environment.parameters
        val position = parameters.position
        // Each ancestor may be null; the is-checks in the when branches are simply false then, so
        // a shallow tree falls through to later branches.
        val parent = position.parent
        val parentTwo = parent?.parent
        val parentThree = parentTwo?.parent
        val parentFour = parentThree?.parent

        // Order matters because patterns overlap. For example, list.Ad also satisfies the
        // uppercase potential-type pattern, but VARIABLE_MEMBER_ACCESS is tested first and wins.
        val location = when {
            VARIABLE_MEMBER_ACCESS.accepts(position) ->
                VariableMemberAccessLocation(position)

            // The grandparent check both confirms the keyword belongs to a new expression and
            // smart-casts it for AfterNewLocation.
            AFTER_NEW.accepts(position) && parentTwo is PsiNewExpression ->
                AfterNewLocation(position, parentTwo)

            STATIC_MEMBER_ACCESS.accepts(position) ->
                StaticMemberAccessLocation(position)

            INSIDE_TYPECAST.accepts(position) && parentThree is PsiTypeCastExpression ->
                TypeCastLocation(position, parentThree)

            // The instanceof expression must be exactly the fourth ancestor; otherwise this branch
            // is skipped even when the previous leaf is instanceof.
            AFTER_INSTANCE_OF.accepts(position) && parentFour is PsiInstanceOfExpression ->
                InstanceOfLocation(position, parentFour)

            AFTER_EXTENDS.accepts(position) && parentTwo is PsiReferenceList ->
                ExtendsLocation(position, parentTwo)

            SUPER_MEMBER_ACCESS.accepts(position) ->
                SuperMemberAccessLocation(position)

            THIS_MEMBER_ACCESS.accepts(position) ->
                ThisMemberAccessLocation(position)

            MEMBER_ACCESS_ON_METHOD_RETURN.accepts(position) ->
                CallChainMemberAccessLocation(position)

            AFTER_IMPLEMENTS.accepts(position) && parentTwo is PsiReferenceList ->
                ImplementsLocation(position, parentTwo)

            CLASS_OBJECT_ACCESS.accepts(position) && parentThree is PsiClassObjectAccessExpression ->
                ClassObjectAccessLocation(position, parentThree)

            STRING_LITERAL_MEMBER_ACCESS.accepts(position) ->
                StringLiteralMemberAccessLocation(position)

            // The parent check smart-casts the parent so PotentialTypeReferenceLocation receives
            // the enclosing reference expression.
            POTENTIAL_TYPE_COMPLETION_WITH_UPPERCASE.accepts(position) && parent is PsiReferenceExpression ->
                PotentialTypeReferenceLocation(position, parent)

            POTENTIAL_TYPE_COMPLETION_IN_METHOD_BODY.accepts(position) && parent is PsiReferenceExpression ->
                PotentialTypeReferenceLocation(position, parent)

            FIELD_OR_METHOD_RETURN_TYPE_DECLARATION.accepts(position) ->
                FieldOrMethodReturnTypeDeclarationLocation(position)

            // A method-reference position produces the same Somewhere location as the else branch.
            LAMBDA_REF.accepts(position) ->
                Somewhere(position)

            else -> Somewhere(position)
        }

        // The feature value is the runtime class of the chosen location, so each location type
        // acts as one category.
        features["location"] = MLFeatureValue.className(location::class.java)
        environment.putUserData(Features.KEY_COMPLETION_LOCATION, location)
        // Expected types are computed from the same completion parameters and stored next to the
        // location.
        environment.putUserData(Features.KEY_EXPECTED_TYPES, CompletionContextFactory.getExpectedTypes(environment.parameters))

        return features
    }
}
