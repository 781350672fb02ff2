// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public abstract class InitialPatternCondition<T> {
    private final Class<T> aAcceptedClass;

    protected InitialPatternCondition(Class<T> aAcceptedClass) {
        this.aAcceptedClass = aAcceptedClass;
    }

    public Class<T> getAcceptedClass() {
        return aAcceptedClass;
    }

    public boolean accepts(Object o, ProcessingContext context) {
        return aAcceptedClass.isInstance(o);
    }
}
