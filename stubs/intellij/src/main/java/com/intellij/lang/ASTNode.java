// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface ASTNode {
    IElementType getElementType();
}
