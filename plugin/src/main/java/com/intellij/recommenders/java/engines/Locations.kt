/*
 * Declares the kinds of completion location and the keys that carry them. Each Location keeps the
 * PSI element where completion started, and the kinds with a second field also keep the
 * surrounding expression, reference or reference list. Somewhere is the kind that names no
 * specific place. The two keys store a Location and the list of expected types as user data.
 */
package com.intellij.recommenders.java.engines

import com.intellij.openapi.util.Key
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiInstanceOfExpression
import com.intellij.psi.PsiNewExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiReferenceList
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypeCastExpression

object Features {
    /**
     * User data is looked up by the Key instance, so code must use these shared fields rather than
     * create a new Key with the same name.
     */
    val KEY_COMPLETION_LOCATION: Key<Location> = Key.create("rec-completion-location")
    val KEY_EXPECTED_TYPES: Key<List<PsiType>> = Key.create("rec-expected-types")
}

/**
 * Where in the code the completion takes place, as LocationContextFeatureProvider tells it.
 */
abstract class Location(val position: PsiElement)

class VariableMemberAccessLocation(position: PsiElement) : Location(position)
class AfterNewLocation(position: PsiElement, val expression: PsiNewExpression) : Location(position)
class StaticMemberAccessLocation(position: PsiElement) : Location(position)
class TypeCastLocation(position: PsiElement, val expression: PsiTypeCastExpression) : Location(position)
class InstanceOfLocation(position: PsiElement, val expression: PsiInstanceOfExpression) : Location(position)
class ExtendsLocation(position: PsiElement, val list: PsiReferenceList) : Location(position)
class SuperMemberAccessLocation(position: PsiElement) : Location(position)
class ThisMemberAccessLocation(position: PsiElement) : Location(position)
class CallChainMemberAccessLocation(position: PsiElement) : Location(position)
class ImplementsLocation(position: PsiElement, val list: PsiReferenceList) : Location(position)
class ClassObjectAccessLocation(position: PsiElement, val expression: PsiClassObjectAccessExpression) : Location(position)
class StringLiteralMemberAccessLocation(position: PsiElement) : Location(position)
class PotentialTypeReferenceLocation(position: PsiElement, val reference: PsiReferenceExpression) : Location(position)
class FieldOrMethodReturnTypeDeclarationLocation(position: PsiElement) : Location(position)
class Somewhere(position: PsiElement) : Location(position)

/**
 * True only when the string is non-empty and its first character is upper case; an empty string
 * gives null from firstOrNull and so false. For example, "List" is true, while "list" and "" are
 * false.
 */
fun startsWithUpperCase(s: String) = s.firstOrNull()?.isUpperCase() == true
