/*
 * Works out what kind of Java code completion the caret is in and builds the matching context
 * object, which is CompletionOnAny or one of its subclasses. The entry point `of` runs the checks
 * in a fixed order and returns the first that fits, or a plain CompletionOnAny. Most checks look
 * at the qualifier before the completed reference. The public helpers walk up the PSI tree from
 * the caret and supply the lazy properties of CompletionOnAny; the object keeps no state.
 */
package com.intellij.recommenders.java.util

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.JavaCompletionUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiCallExpression
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiNewExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiSuperExpression
import com.intellij.psi.PsiThisExpression
import com.intellij.psi.PsiType
import com.intellij.psi.PsiVariable

object CompletionContextFactory {
    @JvmStatic
    fun of(parameters: CompletionParameters): CompletionOnAny {
        // Order matters: a bare reference wins first, then a qualifier that is a call or new
        // expression. Only after that come the class, variable, this and super checks. For
        // String.| the qualifier resolves to a class; for list.| with list a local it resolves to
        // a PsiVariable.
        return when {
            isCompletionOnUnqualifiedExpression(parameters) -> CompletionOnUnqualified(parameters)
            isCompletionOnMethodCallChain(parameters) -> run {
                // An unresolved call gives the generic context and does not fall through to the
                // later checks.
                val method = getQualifierAsCallExpression(parameters)?.resolveMethod()
                when (method) {
                    null -> CompletionOnAny(parameters)
                    else -> CompletionOnMethodCallChain(parameters, method)
                }
            }
            // The !! relies on the guard having just run the same lookup and got a non-null
            // result, so the lookup runs twice.
            isCompletionOnGetOrInvokeStatic(parameters) -> CompletionOnStaticMemberAccess(
                parameters,
                getAsCompletionAfterClassLiteral(parameters)!!
            )
            isCompletionOnGetOrInvoke(parameters) -> CompletionOnVariableMemberAccess(
                parameters,
                getAsCompletionAfterVariable(parameters)!!
            )
            isCompletionOnThisMember(parameters) -> CompletionOnThisMemberAccess(parameters)
            isCompletionOnSuperMember(parameters) -> CompletionOnSuperMemberAccess(parameters)
            isCompletionAfterNew(parameters) -> CompletionOnConstructorInvoke(
                parameters,
                getAsCompletionAfterNewExpression(parameters)!!
            )
            else -> CompletionOnAny(parameters)
        }
    }

    private fun isCompletionOnUnqualifiedExpression(parameters: CompletionParameters) =
        parameters.position.parent.let { it is PsiReferenceExpression && !it.isQualified }

    private fun isCompletionOnMethodCallChain(parameters: CompletionParameters) =
        getQualifierExpression(parameters).let { it is PsiNewExpression || it is PsiMethodCallExpression }

    private fun isCompletionOnGetOrInvokeStatic(parameters: CompletionParameters) =
        getAsCompletionAfterClassLiteral(parameters) != null

    private fun isCompletionOnGetOrInvoke(parameters: CompletionParameters) =
        getAsCompletionAfterVariable(parameters) != null

    private fun isCompletionOnSuperMember(parameters: CompletionParameters) =
        getAsCompletionAfterSuper(parameters) != null

    private fun isCompletionOnThisMember(parameters: CompletionParameters) =
        getAsCompletionAfterThis(parameters) != null

    private fun isCompletionAfterNew(parameters: CompletionParameters) =
        getAsCompletionAfterNewExpression(parameters) != null

    /**
     * A null result from JavaCompletionUtil becomes an empty list.
     */
    fun getExpectedTypes(parameters: CompletionParameters): List<PsiType> =
        JavaCompletionUtil.getExpectedTypes(parameters)?.toList().orEmpty()

    /**
     * This is the whole text of the caret element in the original file, not in the completion
     * copy; it is empty when there is no such element.
     */
    fun getPrefix(parameters: CompletionParameters): String =
        parameters.originalPosition?.text.orEmpty()

    /**
     * Returns null when a class is reached before a method, for example in a field initializer.
     */
    fun getEnclosingMethod(parameters: CompletionParameters) =
        getParentOfType(parameters.position, PsiMethod::class.java, PsiClass::class.java)

    /**
     * The walk starts at the caret element itself, so the nearest class is returned, even a
     * nested, local or anonymous one.
     */
    fun getEnclosingClass(parameters: CompletionParameters): PsiClass? {
        var curr: PsiElement? = parameters.position
        while (curr != null) {
            if (curr is PsiClass) return curr
            curr = curr.parent
        }
        return null
    }

    fun getEnclosingAnnotation(parameters: CompletionParameters): PsiAnnotation? {
        return getParentOfType(parameters.position, PsiAnnotation::class.java)
    }

    /**
     * This only matches when the caret's grandparent is a new expression.
     */
    private fun getAsCompletionAfterNewExpression(parameters: CompletionParameters): PsiNewExpression? =
        parameters.position.parent.parent as? PsiNewExpression

    /**
     * A qualifier naming a field, local or parameter gives a PsiVariable; an unresolved name or
     * anything else gives null.
     */
    private fun getAsCompletionAfterVariable(parameters: CompletionParameters): PsiVariable? =
        getQualifierExpression(parameters)
            ?.reference
            ?.resolve()
            .let { it as? PsiVariable }

    private fun getAsCompletionAfterThis(parameters: CompletionParameters): PsiThisExpression? =
        getQualifierExpression(parameters) as? PsiThisExpression

    private fun getAsCompletionAfterSuper(parameters: CompletionParameters): PsiSuperExpression? =
        getQualifierExpression(parameters) as? PsiSuperExpression

    /**
     * Only a qualifier that resolves to a class matches, and that class is turned into a class
     * type by the project's element factory.
     */
    private fun getAsCompletionAfterClassLiteral(parameters: CompletionParameters): PsiClassType? =
        getQualifierExpression(parameters)
            ?.reference
            ?.resolve()
            .let { it as? PsiClass }
            .let { pc -> pc?.let { toPsiClassType(it) } }

    /**
     * Returns null when the caret's context is not a reference expression or has no qualifier,
     * which makes every qualifier-based check false.
     */
    private fun getQualifierExpression(parameters: CompletionParameters): PsiExpression? =
        (parameters.position.context as? PsiReferenceExpression)
            ?.qualifierExpression

    private fun getQualifierAsCallExpression(parameters: CompletionParameters): PsiCallExpression? =
        getQualifierExpression(parameters) as? PsiCallExpression

    /**
     * Finds the closest parent of the passed element that is an instance of passed Class<T>/class.
     * @param position the element to start looking from.
     * @param type the class to look for.
     * @param T the type of the element to look for.
     * @return the closest parent that is an instance of the passed Class<T>/class.
     */
    private fun <T> getParentOfType(position: PsiElement, type: Class<T>): T? {
        // Unlike a strict PsiTreeUtil search, this tests the start element itself.
        var parent: PsiElement? = position
        while (parent != null) {
            if (type.isInstance(parent)) {
                return type.cast(parent)
            }
            parent = parent.parent
        }
        return null
    }

    /**
     * Finds the closest parent of the passed element that is an instance of passed Class<T>/class.
     * @param position the element to start looking from.
     * @param type the class to look for.
     * @param stop the class to stop looking for.
     * @param T the type of the element to look for.
     * @return the closest parent that is an instance of the passed Class<T>/class.
     */
    private fun <T : PsiElement, S : PsiElement> getParentOfType(position: PsiElement, type: Class<T>, stop: Class<S>): T? {
        var parent: PsiElement? = position
        while (parent != null) {
            // The target type is tested before the stop type, so an element that is both is
            // returned instead of ending the search.
            if (type.isInstance(parent)) {
                return type.cast(parent)
            }
            if (stop.isInstance(parent)) {
                return null
            }
            parent = parent.parent
        }
        return null
    }

    private fun toPsiClassType(clazz: PsiClass) =
        JavaPsiFacade.getInstance(clazz.project).elementFactory.createType(clazz)
}
