/*
 * Builds a small project model the first time the object is used. It registers three roots in the
 * project's file index: the running JDK, the jar that holds Guava's Strings class, and a source
 * folder. It then declares a few JDK and Guava classes, each in a file under its root, and fills
 * them with public methods and fields. Kotlin runs property initializers and init blocks in text
 * order, so the roots are registered before any class val is built. The helpers cls, method, field
 * and members also build further code such as inMethod's Example class, and lookups and Completion
 * turn members and a caret into the inputs of a ranking.
 */
package com.intellij.recommenders.java.example

import com.google.common.base.Strings
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.completion.JavaMethodCallElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.jvm.JvmModifier
import com.intellij.openapi.project.ProjectImpl
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiParameterList
import com.intellij.psi.PsiType
import com.intellij.psi.impl.light.LightPsi.add
import com.intellij.psi.impl.light.LightPsi.leaf
import com.intellij.psi.impl.light.LightPsi.node
import java.nio.file.Paths

/**
 * The host's part: the project, its roots, and the PSI of the Java code that the example completes in, built by hand
 * with the IntelliJ stand-in (the IDE would parse it).
 */
object Code {
    val project = ProjectImpl("recommenders-example")
    /**
     * The project's file index; the first init block registers each root in it under a name.
     */
    private val index = ProjectRootManager.getInstance(project).fileIndex

    /** The JDK the example runs on, a jar of its class path, and its own sources. */
    val JDK: String = System.getProperty("java.home")
    /**
     * Path of the jar or folder that Guava's Strings class was loaded from, found through its
     * protection domain's code source. The trailing '!' follows the jar URL style, so cls(GUAVA,
     * ...) yields paths like <jar>!/com/google/common/base/Strings.java.
     */
    val GUAVA: String = Paths.get(Strings::class.java.protectionDomain.codeSource.location.toURI()).toString() + "!"
    const val SOURCES = "/recommenders-example/src"

    init {
        index.addJdk(VirtualFile(JDK), "jdk")
        // The library root carries the '!/' ending, so it is a prefix of every class path that cls
        // builds under GUAVA.
        index.addLibrary(VirtualFile("$GUAVA/"), "guava")
        index.addModuleSource(VirtualFile(SOURCES), "example")
    }

    /**
     * Each class is created with its supers already built: String and StringBuilder take
     * CharSequence, and List takes Collection. That is why these vals keep this order.
     */
    val OBJECT = cls(JDK, "java.lang.Object")
    val CHAR_SEQUENCE = cls(JDK, "java.lang.CharSequence")
    val STRING = cls(JDK, "java.lang.String", CHAR_SEQUENCE)
    val COLLECTION = cls(JDK, "java.util.Collection")
    val LIST = cls(JDK, "java.util.List", COLLECTION)
    val COLLECTIONS = cls(JDK, "java.util.Collections")
    val STRING_BUILDER = cls(JDK, "java.lang.StringBuilder", CHAR_SEQUENCE)
    val STRINGS = cls(GUAVA, "com.google.common.base.Strings")

    init {
        // Signatures keep only name, return type, parameter types and static. For example,
        // List.add takes Object where the real type has a type parameter.
        members(OBJECT, method("toString", type(STRING)), method("hashCode", PsiType.INT))
        members(LIST, method("add", PsiType.BOOLEAN, type(OBJECT)), method("get", type(OBJECT), PsiType.INT),
            method("size", PsiType.INT), method("clear", PsiType.VOID), method("isEmpty", PsiType.BOOLEAN),
            method("hashCode", PsiType.INT))
        members(COLLECTIONS, method("emptyList", type(LIST), static = true),
            method("sort", PsiType.VOID, type(LIST), static = true),
            method("singletonList", type(LIST), type(OBJECT), static = true),
            method("synchronizedList", type(LIST), type(LIST), static = true),
            field("EMPTY_LIST", type(LIST), static = true))
        // StringBuilder's first member is a bare constructor node with only a name. completions()
        // reaches it as methods[0] for the new expression and drops it from the proposals.
        members(STRING_BUILDER, node(PsiMethod::class.java, mapOf("name" to "StringBuilder")),
            method("append", type(STRING_BUILDER), type(STRING)), method("toString", type(STRING)),
            method("length", PsiType.INT), method("setLength", PsiType.VOID, PsiType.INT),
            method("reverse", type(STRING_BUILDER)), method("chars", type(OBJECT)))
        members(STRINGS, method("isNullOrEmpty", PsiType.BOOLEAN, type(STRING), static = true),
            method("repeat", type(STRING), type(STRING), PsiType.INT, static = true),
            method("padEnd", type(STRING), type(STRING), PsiType.INT, PsiType.CHAR, static = true))
    }

    /**
     * Builds the class type through the project's element factory; used wherever a PsiType of a
     * declared class is needed.
     */
    fun type(cls: PsiClass): PsiClassType = JavaPsiFacade.getInstance(project).elementFactory.createType(cls)

    /** A class in its own file under a root. */
    fun cls(root: String, qualifiedName: String, vararg supers: PsiClass): PsiClass {
        // Every super given is stored under interfaces.
        val cls = node(PsiClass::class.java, mapOf("qualifiedName" to qualifiedName, "interfaces" to supers.toList()))
        // Example: root JDK and java.util.List give <java.home>/java/util/List.java.
        val path = "$root/${qualifiedName.replace('.', '/')}.java"
        // The file node takes the class as its child and carries the project, so the class lies
        // under one of the registered roots.
        node(PsiFile::class.java, mapOf("virtualFile" to VirtualFile(path), "project" to project), cls)
        return cls
    }

    /**
     * Members are added in the order given; methods[0] in completions() and the order of every
     * lookups list depend on it.
     */
    fun members(cls: PsiClass, vararg members: PsiMember) = add(cls, *members)

    /**
     * Each parameter type becomes a parameter node inside one parameter list, the method's child.
     * Example: method("get", type(OBJECT), PsiType.INT) gives a public, non-static get with one
     * int parameter.
     */
    fun method(name: String, returnType: PsiType, vararg parameterTypes: PsiType, static: Boolean = false): PsiMethod =
        node(PsiMethod::class.java, mapOf("name" to name, "returnType" to returnType, "modifiers" to modifiers(static)),
            node(PsiParameterList::class.java, *parameterTypes.map { node(PsiParameter::class.java, mapOf("type" to it)) }.toTypedArray()))

    fun field(name: String, type: PsiType, static: Boolean = false): PsiField =
        node(PsiField::class.java, mapOf("name" to name, "type" to type, "modifiers" to modifiers(static)))

    /**
     * Every member built here is public; static = true gives {PUBLIC, STATIC}.
     */
    private fun modifiers(static: Boolean) = if (static) setOf(JvmModifier.PUBLIC, JvmModifier.STATIC) else setOf(JvmModifier.PUBLIC)

    /** The caret: the leaf that the host puts where the completion takes place. */
    fun caret() = leaf(CompletionUtil.DUMMY_IDENTIFIER)

    /** `class Example { String greeting; void run() { <statement> } }` in the example's sources. */
    fun inMethod(vararg statement: PsiElement): PsiClass {
        // Each call creates a new class named Example under SOURCES, so every completion and test
        // gets its own copy.
        val example = cls(SOURCES, "Example")
        // run gets no modifiers entry, unlike the members built by method(). Its body is the given
        // statements between two brace leaves, in order.
        members(example, field("greeting", type(STRING)), node(PsiMethod::class.java,
            mapOf("name" to "run", "returnType" to PsiType.VOID), leaf("void"), leaf("run"), node(PsiParameterList::class.java),
            node(PsiCodeBlock::class.java, leaf("{"), *statement, leaf("}"))))
        return example
    }

    /** What completion hands to the ranking: the caret, the types expected there, and the proposals. */
    class Completion(val code: String, caret: PsiElement, expectedTypes: List<PsiType>, val lookups: List<LookupElement>) {
        /**
         * The caret is handed twice, then the expected types. Example: for String s = <caret> the
         * only expected type is String.
         */
        val parameters = CompletionParameters(caret, caret, *expectedTypes.toTypedArray())
    }

    /** The proposals for the members of a class, as the IDE would list them. */
    fun lookups(vararg members: PsiMember): List<LookupElement> =
        members.map { if (it is PsiMethod) JavaMethodCallElement(it) else LookupElement(it) }

    /**
     * A method of that name wins over a field. When neither exists, first throws
     * NoSuchElementException.
     */
    fun member(cls: PsiClass, name: String): PsiMember =
        cls.methods.firstOrNull { it.name == name } ?: cls.fields.first { it.name == name }
}
