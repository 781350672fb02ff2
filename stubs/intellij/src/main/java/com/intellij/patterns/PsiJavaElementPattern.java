// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;

import java.util.function.BiPredicate;

public class PsiJavaElementPattern {
    /** An immutable pattern: each condition method returns a new pattern. Parents are getParent(), leaves skip blank text. */
    public static class Capture<T extends PsiElement> implements ElementPattern<T> {
        private final ElementPatternCondition<T> condition;

        public Capture(Class<T> aClass) {
            this(new ElementPatternCondition<>(new InitialPatternCondition<T>(aClass) {}));
        }

        private Capture(ElementPatternCondition<T> condition) {
            this.condition = condition;
        }

        @Override
        public boolean accepts(Object o) {
            return accepts(o, new ProcessingContext());
        }

        @Override
        public boolean accepts(Object o, ProcessingContext context) {
            return condition.accepts(o, context);
        }

        @Override
        public ElementPatternCondition<T> getCondition() {
            return condition;
        }

        public Capture<T> with(PatternCondition<? super T> pattern) {
            return new Capture<>(condition.append(pattern));
        }

        Capture<T> with(String name, BiPredicate<T, ProcessingContext> predicate) {
            return with(new PatternCondition<T>(name) {
                @Override
                public boolean accepts(T t, ProcessingContext context) {
                    return predicate.test(t, context);
                }
            });
        }

        /**
         * The platform's afterLeaf and beforeLeaf take several texts, and when looking for the
         * neighbouring leaf they skip whitespace, comments, empty and error elements. This stub's
         * versions take one text, and visibleLeafText skips only leaves whose text is blank, so a
         * comment next to the element is the leaf that gets compared.
         */
        public Capture<T> afterLeaf(String text) {
            return with("afterLeaf", (t, context) -> text.equals(visibleLeafText(t, -1)));
        }

        public Capture<T> beforeLeaf(String text) {
            return with("beforeLeaf", (t, context) -> text.equals(visibleLeafText(t, 1)));
        }

        public Capture<T> withParent(ElementPattern<?> pattern) {
            return withSuperParent(1, pattern);
        }

        public Capture<T> withParent(Class<? extends PsiElement> aClass) {
            return withSuperParent(1, aClass);
        }

        public Capture<T> withSuperParent(int level, ElementPattern<?> pattern) {
            return with("withSuperParent", (t, context) -> {
                PsiElement e = t;
                for (int i = 0; i < level && e != null; i++) e = e.getParent();
                return pattern.accepts(e, context);
            });
        }

        public Capture<T> withSuperParent(int level, Class<? extends PsiElement> aClass) {
            return withSuperParent(level, PsiJavaPatterns.psiElement(aClass));
        }

        /** The element itself or one of its ancestors is an aClass. */
        public Capture<T> inside(Class<? extends PsiElement> aClass) {
            return with("inside", (t, context) -> {
                for (PsiElement e = t; e != null; e = e.getParent()) {
                    if (aClass.isInstance(e)) return true;
                }
                return false;
            });
        }

        public Capture<T> withFirstChild(ElementPattern<?> pattern) {
            return with("withFirstChild", (t, context) -> pattern.accepts(t.getFirstChild(), context));
        }

        public Capture<T> referencing(ElementPattern<?> targetPattern) {
            return with("referencing", (t, context) -> {
                PsiReference reference = t.getReference();
                return reference != null && targetPattern.accepts(reference.resolve(), context);
            });
        }

        public Capture<T> withElementType(IElementType type) {
            return with("withElementType", (t, context) -> t.getNode().getElementType() == type);
        }

        public Capture<T> and(ElementPattern<?> pattern) {
            return with("and", (t, context) -> pattern.accepts(t, context));
        }

        public Capture<T> andNot(ElementPattern<?> pattern) {
            return with("andNot", (t, context) -> !pattern.accepts(t, context));
        }

        /** The text of the previous (step -1) or next (step 1) leaf whose text is not blank, or null. */
        private static String visibleLeafText(PsiElement element, int step) {
            PsiElement leaf = element;
            do {
                PsiElement sibling = sibling(leaf, step);
                while (sibling == null) {
                    leaf = leaf.getParent();
                    if (leaf == null) return null;
                    sibling = sibling(leaf, step);
                }
                leaf = sibling;
                while ((step < 0 ? leaf.getLastChild() : leaf.getFirstChild()) != null) {
                    leaf = step < 0 ? leaf.getLastChild() : leaf.getFirstChild();
                }
            } while (leaf.getText().isBlank());
            return leaf.getText();
        }

        private static PsiElement sibling(PsiElement element, int step) {
            return step < 0 ? element.getPrevSibling() : element.getNextSibling();
        }
    }
}
