package com.jetbrains.recommenders.java.commons.names;

/**
 * A type named JVM-style without the trailing ';': "Ljava/util/List", "I", "[[I", "V".
 * A model file of the type is "<package>/<className>.jbif".
 */
public interface ITypeName extends IName {
    ITypeName NULL = VmTypeName.of("Lnull");

    static ITypeName of(String identifier) {
        return VmTypeName.of(identifier);
    }

    /** "java/util" for "Ljava/util/Collections"; "" for primitives and arrays. */
    String getPackage();

    /** "Collections" for "Ljava/util/Collections"; the whole name for primitives and arrays. */
    String getClassName();
}
