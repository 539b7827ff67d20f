/*
 * Picks one element of the given array at random, each with equal chance.
 */
package com.raltezo.n.virtualpets.Objects;

public class Magic8Ball {
    private Object[] choices;

    public Magic8Ball(Object[] c) {
        choices = c;
    }

    public  Object pick() {
        double item = Math.random();
        // Rounding down gives each index an equal share.
        int selection = (int) Math.min(Math.floor(choices.length * item), choices.length - 1);
        return choices[selection];
    }

    public static Object pickRandom(Object[] choices) {
        Magic8Ball m = new Magic8Ball(choices);
        return m.pick();
    }
}
