// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

/** An initial condition (the class) and the conditions appended to it, all of which must accept. */
public class ElementPatternCondition<T> {
    private final InitialPatternCondition<T> initialCondition;
    private final List<PatternCondition<? super T>> conditions;

    public ElementPatternCondition(InitialPatternCondition<T> startCondition) {
        this(startCondition, List.of());
    }

    private ElementPatternCondition(InitialPatternCondition<T> initialCondition, List<PatternCondition<? super T>> conditions) {
        this.initialCondition = initialCondition;
        this.conditions = conditions;
    }

    @SuppressWarnings("unchecked")
    public boolean accepts(Object o, ProcessingContext context) {
        if (!initialCondition.accepts(o, context)) return false;
        for (PatternCondition<? super T> condition : conditions) {
            if (!condition.accepts((T) o, context)) return false;
        }
        return true;
    }

    public ElementPatternCondition<T> append(PatternCondition<? super T> condition) {
        List<PatternCondition<? super T>> list = new ArrayList<>(conditions);
        list.add(condition);
        return new ElementPatternCondition<>(initialCondition, list);
    }
}
