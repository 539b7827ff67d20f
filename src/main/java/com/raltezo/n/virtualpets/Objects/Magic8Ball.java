package com.raltezo.n.virtualpets.Objects;

public class Magic8Ball {
    private Object[] choices;

    public Magic8Ball(Object[] c) {
        choices = c;
    }

    public  Object pick() {
        double item = Math.random();
        // Rounding gives index 0 half a share and the last index one and a half shares.
        int selection = (int) Math.min(Math.round(choices.length * item), choices.length - 1);
        return choices[selection];
    }

    public static Object pickRandom(Object[] choices) {
        Magic8Ball m = new Magic8Ball(choices);
        return m.pick();
    }
}
