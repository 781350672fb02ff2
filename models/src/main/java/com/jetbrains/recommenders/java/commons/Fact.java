package com.jetbrains.recommenders.java.commons;

/**
 * A fact known of a variable. Its name is the name of the net node that receives it (see Facts.kt);
 * written in Java so that callers can read it both as {@code name} and as {@code getName()}.
 */
public abstract class Fact {
    private final int index;
    private final String name;

    protected Fact(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
