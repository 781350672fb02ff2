// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.codeInsight.lookup;

public final class ClassConditionKey<T> {
    private final Class<T> aClass;

    private ClassConditionKey(Class<T> aClass) {
        this.aClass = aClass;
    }

    public static <T> ClassConditionKey<T> create(Class<T> aClass) {
        return new ClassConditionKey<>(aClass);
    }

    public boolean isInstance(Object o) {
        return aClass.isInstance(o);
    }
}
