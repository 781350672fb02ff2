package com.jetbrains.recommenders.java.commons.names

/**
 * A member named so that a person can read it and parse can rebuild it, with no ':' (the node-name
 * part separator) and no whitespace, so it can stand in node names and be an outcome of a root:
 *   method: "<declaring type, dotted>.<name>(<parameter types, JVM-style, ','-separated>)<return type>",
 *           e.g. "java.util.Collections.sort(Ljava/util/List,Ljava/util/Comparator)V"
 *   field:  "<declaring type, dotted>.<name>=<field type>", e.g. "java.util.Collections.EMPTY_LIST=Ljava/util/List"
 * parameterTypes is null for a field; type is the method's return type or the field's type.
 */
data class QualifiedName(val declaringType: ITypeName, val name: String, val parameterTypes: List<ITypeName>?, val type: ITypeName) {

    fun toMemberName(): IMemberName =
        if (parameterTypes == null) VmFieldName.of(declaringType, name, type) else VmMethodName.of(name, declaringType, parameterTypes, type)

    override fun toString() = "${dotted(declaringType)}.$name${parameterTypes?.joinToString(",", "(", ")") ?: "="}$type"

    companion object {
        private val FORM = Regex("""([^:\s(=]+)\.([^.:\s(=]+)(?:\(([^:\s)]*)\)|=)([^:\s(=]+)""")

        /** null for a string that names no member, e.g. the empty model's "none". */
        fun parse(s: String): QualifiedName? {
            val (declaring, name, params, type) = FORM.matchEntire(s)?.destructured ?: return null
            val parameterTypes = if (s.contains('(')) params.split(',').filter { it.isNotEmpty() }.map { ITypeName.of(it) } else null
            return QualifiedName(ITypeName.of("L" + declaring.replace('.', '/')), name, parameterTypes, ITypeName.of(type))
        }

        fun toQualifiedName(m: IMemberName): QualifiedName = when (m) {
            is IMethodName -> QualifiedName(m.declaringType, m.name, m.parameterTypes, m.returnType)
            else -> QualifiedName(m.declaringType, m.name, null, (m as IFieldName).fieldType)
        }

        fun getSimpleName(m: IMemberName): String = m.name

        fun getQualifiedName(m: IMemberName): String = toQualifiedName(m).toString()

        /** "add" */
        val IMemberName.simpleName: String
            @JvmName("simpleNameOf") get() = name

        /** "java.util.List.add" */
        val IMemberName.memberName: String
            get() = "${dotted(declaringType)}.$name"

        /** "add(Ljava/lang/Object)Z" */
        fun IMethodName.toSimpleMethodName(): String = name + parameterTypes.joinToString(",", "(", ")") + returnType

        private fun dotted(type: ITypeName) = type.toString().removePrefix("L").replace('/', '.')
    }
}
