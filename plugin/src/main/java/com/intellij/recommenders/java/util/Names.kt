/*
 * Converts IntelliJ PSI types, classes, methods and fields into the recommenders name model, using
 * JVM-descriptor-style type names. PsiType.toTypeName and toName pick a converter by runtime kind,
 * and array types recurse through their component type. Method and field names combine the
 * declaring class's name with converted member types. Any part that cannot be converted makes the
 * whole result null. The toResolvedType functions add the group, module and revision found by
 * ModuleRevisionIdService.
 */
package com.intellij.recommenders.java.util

import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiPrimitiveType
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypeParameter
import com.intellij.recommenders.java.resolver.ModuleRevisionIdService
import com.jetbrains.recommenders.java.commons.names.IFieldName
import com.jetbrains.recommenders.java.commons.names.IMemberName
import com.jetbrains.recommenders.java.commons.names.IMethodName
import com.jetbrains.recommenders.java.commons.names.IName
import com.jetbrains.recommenders.java.commons.names.ITypeName
import com.jetbrains.recommenders.java.commons.names.VmFieldName
import com.jetbrains.recommenders.java.commons.names.VmMethodName
import com.jetbrains.recommenders.java.commons.names.VmTypeName

/**
 * Any other IMemberName kind throws IllegalStateException through error().
 */
fun IMemberName.name(): String {
    return when (this) {
        is IFieldName -> this.name
        is IMethodName -> this.name
        else -> error("Unexpected type: $this")
    }
}

fun PsiTypeParameter?.toTypeName(): ITypeName? {
    this ?: return null
    val bounds = this.bounds
    return when {
        // An unbounded parameter such as <T> becomes java/lang/Object; a bounded one uses its
        // superClass instead.
        bounds.isEmpty() -> VmTypeName.OBJECT
        else -> this.superClass.toTypeName()
    }
}

fun PsiClass?.toTypeName(): ITypeName? {
    this ?: return null
    // For example, java.util.List becomes "Ljava/util/List", with no trailing ';'. A class with no
    // qualified name gives null.
    return this.qualifiedName?.let { ITypeName.of("L${it.replace('.', '/')}") }
}

fun PsiClassType.toTypeName(): ITypeName? {
    val clazz = this.resolve()
    // PsiTypeParameter is itself a PsiClass, so it must be matched first. An unresolved reference
    // gives null.
    return when (clazz) {
        is PsiTypeParameter -> clazz.toTypeName()
        is PsiClass -> clazz.toTypeName()
        else -> null
    }
}

/**
 * The null literal's type maps to ITypeName.NULL. Every other primitive uses its kind's binary
 * name.
 */
fun PsiPrimitiveType.toTypeName(): ITypeName = when (PsiType.NULL) {
    this -> ITypeName.NULL
    else -> ITypeName.of(this.kind.binaryName)
}

fun PsiArrayType.toTypeName(): ITypeName? {
    // Adds one '[' per dimension before the innermost component type. For example, String[][]
    // gives "[[Ljava/lang/String".
    val dims = "[".repeat(this.arrayDimensions)
    val tname = this.deepComponentType.toTypeName()
    return when (tname) {
        null -> null
        else -> VmTypeName.of("$dims$tname")
    }
}

/**
 * Any other PsiType, or a null receiver, yields null.
 */
fun PsiType?.toTypeName(): ITypeName? {
    return when (this) {
        is PsiPrimitiveType -> this.toTypeName()
        is PsiArrayType -> this.toTypeName()
        is PsiClassType -> this.toTypeName()
        else -> null
    }
}

fun PsiMethod.toMethodName(): IMethodName? {
    val declaringType = (this.parent as? PsiClass)?.toTypeName()
    // A null PSI return type is mapped to VOID.
    val returnType = when (this.returnType) {
        null -> VmTypeName.VOID
        else -> this.returnType?.toTypeName()
    }
    // mapNotNull drops unconvertible parameters, so the list gets shorter. For example, three
    // parameters with one unresolved give two, which fails the size check below.
    val parameterTypes = this.parameterList.parameters.mapNotNull { it.type.toTypeName() }
    // Only build the name when every parameter type could be resolved.
    return if (declaringType != null && returnType != null && parameterTypes.size == this.parameters.size) {
        VmMethodName.of(this.name, declaringType, parameterTypes, returnType)
    } else {
        null
    }
}

fun PsiField.toFieldName(): IFieldName? {
    val fieldType = this.type.toTypeName()
    // A field whose parent is not a PsiClass has no declaring type, so the result is null.
    val declaringType = (this.parent as? PsiClass)?.toTypeName()
    return if (fieldType != null && declaringType != null) {
        VmFieldName.of(declaringType, this.name, fieldType)
    } else {
        null
    }
}

fun PsiElement?.toName(): IName? {
    return when (this) {
        is PsiMethod -> this.toMethodName()
        is PsiType -> this.toTypeName()
        is PsiClass -> this.toTypeName()
        is PsiField -> this.toFieldName()
        else -> null
    }
}

fun PsiClass.toModuleRevisionId(): ModuleRevisionId? =
        ModuleRevisionIdService.getInstance().resolveModuleRevisionId(this as PsiElement)

/**
 * Returns null unless both the type name and the module revision id resolve.
 */
fun PsiType.toResolvedType(): ResolvedTypeName? {
    val typeName = this.toTypeName()
    val mrid = ModuleRevisionIdService.getInstance().resolveModuleRevisionId(this)
    return if (mrid != null && typeName != null) {
        ResolvedTypeName(typeName, mrid.group, mrid.module, mrid.revision)
    } else {
        null
    }
}

fun PsiClass.toResolvedType(): ResolvedTypeName? {
    val typeName = this.toTypeName()
    val mrid = ModuleRevisionIdService.getInstance().resolveModuleRevisionId(this as PsiElement)
    return if (mrid != null && typeName != null) {
        ResolvedTypeName(typeName, mrid.group, mrid.module, mrid.revision)
    } else {
        null
    }
}

fun PsiType.toModuleRevisionId(): ModuleRevisionId? =
        ModuleRevisionIdService.getInstance().resolveModuleRevisionId(this)

/**
 * Builds a class type through the project's element factory.
 */
fun PsiClass.toPsiType(): PsiType = JavaPsiFacade
    .getInstance(this.project)
    .elementFactory
    .createType(this)
