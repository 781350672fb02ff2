// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.codeInsight.completion.ml

/** A feature's value, printed as the value itself (a class as its simple name). */
class MLFeatureValue private constructor(val value: Any) {
    override fun equals(other: Any?) = other is MLFeatureValue && other.value == value

    override fun hashCode() = value.hashCode()

    override fun toString() = value.toString()

    companion object {
        @JvmStatic
        fun binary(value: Boolean): MLFeatureValue = MLFeatureValue(value)

        @JvmStatic
        fun numerical(value: Number): MLFeatureValue = MLFeatureValue(value)

        @JvmStatic
        fun float(value: Double): MLFeatureValue = MLFeatureValue(value)

        @JvmStatic
        fun className(value: Class<*>): MLFeatureValue = MLFeatureValue(value.simpleName)
    }
}
