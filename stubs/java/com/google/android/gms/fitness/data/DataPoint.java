/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.fitness.data;

/** A step count; its one field is FIELD_STEPS. */
public class DataPoint {
    private final int steps;

    public DataPoint(int steps) {
        this.steps = steps;
    }

    public Value getValue(Field field) {
        return new Value(steps);
    }
}
