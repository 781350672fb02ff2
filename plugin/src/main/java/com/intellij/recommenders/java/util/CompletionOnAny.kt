/*
 * Holds the completion parameters and lazily works out facts about the caret from them: prefix,
 * expected types, and the enclosing class, method and annotation. Each fact is computed once, on
 * first read, through CompletionContextFactory. Subclasses add details for one completion case.
 * The query methods search strictly above the caret with PsiTreeUtil and give up at method or
 * class boundaries.
 */
package com.intellij.recommenders.java.util

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpressionList
import com.intellij.psi.PsiIfStatement
import com.intellij.psi.PsiLambdaExpression
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiType
import com.intellij.psi.util.PsiTreeUtil

open class CompletionOnAny(val parameters: CompletionParameters) {
    val position: PsiElement by lazy { parameters.position }

    val prefix: String by lazy { CompletionContextFactory.getPrefix(parameters) }

    val expectedTypes: List<PsiType> by lazy { CompletionContextFactory.getExpectedTypes(parameters) }

    val enclosingClass: PsiClass? by lazy { CompletionContextFactory.getEnclosingClass(parameters) }

    val enclosingMethod: PsiMethod? by lazy { CompletionContextFactory.getEnclosingMethod(parameters) }

    val enclosingAnnotation: PsiAnnotation? by lazy { CompletionContextFactory.getEnclosingAnnotation(parameters) }

    /**
     * True only when both an argument list and a method call enclose the caret within the current
     * block or member.
     */
    fun inMethodCallArgumentsList() = getEnclosingMethodCallArgumentsList() != null && getEnclosingMethodCall() != null

    /**
     * False in the then or else branch, and false when no if statement encloses the caret within
     * the current member.
     */
    fun inIfCondition() = getEnclosingIfStatement()?.let { PsiTreeUtil.isAncestor(it.condition, position, true) } ?: false

    fun getEnclosingIfStatement() = PsiTreeUtil.getParentOfType(
        position,
        PsiIfStatement::class.java,
        true,
        PsiMethod::class.java,
        PsiClass::class.java
    )

    /**
     * With the caret in the called name rather than the arguments, the search reaches the call
     * first and returns null.
     */
    fun getEnclosingMethodCallArgumentsList() = PsiTreeUtil.getParentOfType(
        position,
        PsiExpressionList::class.java,
        true,
        PsiMethodCallExpression::class.java,
        PsiCodeBlock::class.java,
        PsiMethod::class.java,
        PsiClass::class.java
    )

    fun inLambdaExpression() = getEnclosingLambdaExpression() != null

    fun getEnclosingLambdaExpression() = PsiTreeUtil.getParentOfType(
        position,
        PsiLambdaExpression::class.java,
        true,
        PsiLambdaExpression::class.java,
        PsiMethod::class.java,
        PsiClass::class.java
    )

    fun getEnclosingMethodCall() = PsiTreeUtil.getParentOfType(
        position,
        PsiMethodCallExpression::class.java,
        true,
        PsiCodeBlock::class.java,
        PsiMethod::class.java,
        PsiClass::class.java
    )
}
