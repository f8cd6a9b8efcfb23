/*
 * Serializable holder of three ints, all zero until setValues replaces them together. The getters
 * return them in the order they were passed.
 */
package com.garlelia.physicianph.model;

import java.io.Serializable;

public final class IntTriple implements Serializable {

    private int first = 0;
    private int second = 0;
    private int third = 0;

    public IntTriple() {}

    // Setters
    public final void setValues(int a, int b, int c) {
        first = a;
        second = b;
        third = c;
    }

    // Getters
    public final int getFirst() {
        return first;
    }

    public final int getSecond() {
        return second;
    }

    public final int getThird() {
        return third;
    }
}
