// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public class StringPattern implements ElementPattern<String> {
    private final ElementPatternCondition<String> condition = new ElementPatternCondition<>(new InitialPatternCondition<String>(String.class) {});

    @Override
    public boolean accepts(Object o) {
        return accepts(o, new ProcessingContext());
    }

    @Override
    public boolean accepts(Object o, ProcessingContext context) {
        return condition.accepts(o, context);
    }

    @Override
    public ElementPatternCondition<String> getCondition() {
        return condition;
    }
}
