package com.jetbrains.recommenders.java.commons.names;

/** A JVM-style name of a type or member. */
public interface IName {
}
