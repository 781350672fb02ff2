/*
 * Provides a null fallback helper.
 */
package com.intellij.recommenders.java.util

/**
 * The block runs only when the receiver is null.
 */
inline fun <R> R?.orElse(block: () -> R): R = this ?: block()
