// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;

public interface JavaElementType {
    IElementType EXTENDS_LIST = new IElementType("EXTENDS_LIST");
    IElementType IMPLEMENTS_LIST = new IElementType("IMPLEMENTS_LIST");
    IElementType JAVA_CODE_REFERENCE = new IElementType("JAVA_CODE_REFERENCE");
    IElementType REFERENCE_EXPRESSION = new IElementType("REFERENCE_EXPRESSION");
}
