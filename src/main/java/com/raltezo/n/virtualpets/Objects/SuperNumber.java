package com.raltezo.n.virtualpets.Objects;

public class SuperNumber {
    /**
     * The value clamped into [min, max].
     */
    public static double setWithinRange(double min, double value, double max) {
        return Math.min(Math.max(value, min), max);
    }
}
