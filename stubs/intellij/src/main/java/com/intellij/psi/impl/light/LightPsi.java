// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi.impl.light;

import com.intellij.lang.ASTNode;
import com.intellij.lang.jvm.JvmModifier;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.impl.source.tree.JavaElementType;
import com.intellij.psi.tree.IElementType;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a PSI tree by hand, bottom-up: node(interface, properties, children...) gives a proxy of a PSI interface whose
 * children are in order (their parent is set); leaf(text) gives a leaf. Example, `Collections.<caret>` in a method (Kotlin):
 * <pre>
 * val collections = node(PsiClass::class.java, mapOf("qualifiedName" to "java.util.Collections"),
 *     node(PsiMethod::class.java, mapOf("name" to "emptyList", "returnType" to listType, "modifiers" to setOf(JvmModifier.STATIC))))
 * val caret = leaf(CompletionUtil.DUMMY_IDENTIFIER)
 * val file = node(PsiFile::class.java, mapOf("virtualFile" to VirtualFile("/src/A.java"), "project" to project),
 *     node(PsiClass::class.java, mapOf("qualifiedName" to "A"), leaf("class"), leaf("A"), leaf("{"),
 *         node(PsiMethod::class.java, mapOf("name" to "m", "returnType" to PsiType.VOID), leaf("void"), leaf("m"),
 *             node(PsiParameterList::class.java, leaf("("), leaf(")")),
 *             node(PsiCodeBlock::class.java, leaf("{"), node(PsiReferenceExpression::class.java,
 *                 node(PsiReferenceExpression::class.java, mapOf("resolve" to collections), leaf("Collections")), leaf("."), caret),
 *                 leaf(";"), leaf("}"))),
 *         leaf("}")))
 * val parameters = CompletionParameters(caret, null)   // then the expected types, if any
 * </pre>
 * A getter answers, in this order: the tree (parent, context = the "context" property else the parent, children, siblings,
 * text = the "text" property else the children's texts, project = the nearest "project" property up the tree, containing
 * file, reference = the element itself if a PsiReference, node = the "elementType" property, by default JAVA_CODE_REFERENCE
 * for a PsiJavaCodeReferenceElement and REFERENCE_EXPRESSION for a PsiReferenceExpression); the Java rules (containing
 * class = the parent if a class; supers = "superClass" and "interfaces"; a method's parameters = its parameter list's, a
 * method without one gets an empty one; isConstructor = no "returnType"; hasModifier = in "modifiers"; qualifier = the
 * first child if an expression); then the property named like the getter ("resolve", "resolveMethod", "type", "name",
 * "qualifiedName", "value", "bounds", "virtualFile", ..., or the whole method name); else, for an array, the children of
 * its element type (methods, fields, parameters); for a PSI element, the first child of its type (parameter list, condition);
 * else false or null. Collections are turned into arrays. add(parent, children...) and set(element, name, value) build
 * top-down or cyclic trees.
 */
public final class LightPsi implements InvocationHandler {
    private final Class<?> type;
    private final Map<String, Object> properties;
    private final List<PsiElement> children = new ArrayList<>();
    private PsiElement parent;

    private LightPsi(Class<?> type, Map<String, ?> properties) {
        this.type = type;
        this.properties = new HashMap<>(properties);
    }

    public static <T extends PsiElement> T node(Class<T> type, Map<String, ?> properties, PsiElement... children) {
        T node = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new LightPsi(type, properties)));
        add(node, children);
        if (node instanceof PsiMethod && Arrays.stream(children).noneMatch(PsiParameterList.class::isInstance)) {
            add(node, node(PsiParameterList.class));
        }
        return node;
    }

    public static <T extends PsiElement> T node(Class<T> type, PsiElement... children) {
        return node(type, Map.of(), children);
    }

    public static PsiElement leaf(String text) {
        return node(PsiElement.class, Map.of("text", text));
    }

    public static void add(PsiElement parent, PsiElement... children) {
        for (PsiElement child : children) {
            handler(child).parent = parent;
            handler(parent).children.add(child);
        }
    }

    public static void set(PsiElement element, String name, Object value) {
        handler(element).properties.put(name, value);
    }

    private static LightPsi handler(PsiElement element) {
        return (LightPsi) Proxy.getInvocationHandler(element);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        PsiElement self = (PsiElement) proxy;
        PsiElement first = children.isEmpty() ? null : children.get(0);
        switch (method.getName()) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return type.getSimpleName() + "(" + properties.getOrDefault("qualifiedName", properties.getOrDefault("name", self.getText())) + ")";
            case "getParent": return parent;
            case "getContext": return properties.getOrDefault("context", parent);
            case "getFirstChild": return first;
            case "getLastChild": return children.isEmpty() ? null : children.get(children.size() - 1);
            case "getNextSibling": return sibling(self, 1);
            case "getPrevSibling": return sibling(self, -1);
            case "getText":
                if (properties.containsKey("text")) return properties.get("text");
                StringBuilder text = new StringBuilder();
                children.forEach(child -> text.append(child.getText()));
                return text.toString();
            case "getProject": return properties.containsKey("project") || parent == null ? properties.get("project") : parent.getProject();
            case "getContainingFile": return self instanceof PsiFile ? self : parent == null ? null : parent.getContainingFile();
            case "getReference": return self instanceof PsiReference ? self : properties.get("reference");
            case "getNode": return (ASTNode) this::elementType;
            case "getContainingClass": return parent instanceof PsiClass ? parent : null;
            case "getSupers":
                List<Object> supers = new ArrayList<>();
                if (properties.get("superClass") != null) supers.add(properties.get("superClass"));
                if (properties.get("interfaces") != null) supers.addAll(Arrays.asList((Object[]) array(properties.get("interfaces"), PsiClass.class)));
                return array(supers, PsiClass.class);
            case "isConstructor": return properties.get("returnType") == null;
            case "hasModifier": return properties.get("modifiers") != null && Arrays.asList((Object[]) array(properties.get("modifiers"), JvmModifier.class)).contains(args[0]);
            case "isQualified": return first instanceof PsiExpression || first instanceof PsiJavaCodeReferenceElement;
            case "getQualifierExpression": return first instanceof PsiExpression ? first : null;
            case "getParameters":
                if (self instanceof PsiMethod) return ((PsiMethod) self).getParameterList().getParameters();
        }
        String bean = method.getName().replaceFirst("^(get|is)(?=[A-Z])", "");
        bean = Character.toLowerCase(bean.charAt(0)) + bean.substring(1);
        Object value = properties.containsKey(method.getName()) ? properties.get(method.getName()) : properties.get(bean);
        Class<?> returnType = method.getReturnType();
        if (value != null) return returnType.isArray() ? array(value, returnType.getComponentType()) : value;
        if (returnType.isArray()) return array(children.stream().filter(returnType.getComponentType()::isInstance).toArray(), returnType.getComponentType());
        if (PsiElement.class.isAssignableFrom(returnType)) return children.stream().filter(returnType::isInstance).findFirst().orElse(null);
        return returnType == boolean.class ? false : null;
    }

    private PsiElement sibling(PsiElement self, int step) {
        if (parent == null) return null;
        List<PsiElement> siblings = handler(parent).children;
        int index = siblings.indexOf(self) + step;
        return index >= 0 && index < siblings.size() ? siblings.get(index) : null;
    }

    private IElementType elementType() {
        if (properties.containsKey("elementType")) return (IElementType) properties.get("elementType");
        if (type == PsiJavaCodeReferenceElement.class) return JavaElementType.JAVA_CODE_REFERENCE;
        return type == PsiReferenceExpression.class ? JavaElementType.REFERENCE_EXPRESSION : null;
    }

    private static Object array(Object value, Class<?> componentType) {
        Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : (Object[]) value;
        Object[] array = (Object[]) Array.newInstance(componentType, items.length);
        System.arraycopy(items, 0, array, 0, items.length);
        return array;
    }
}
