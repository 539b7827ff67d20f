/*
 * Represents a pet's sex as an integer code and converts integer codes and single-letter strings
 * back into constants.
 */
package com.raltezo.n.virtualpets.Enums;

public enum Sex {
    FEMALE(0),
    MALE(1),
    OTHER(2);
    private int sex;

    Sex(int value) {
        sex = value;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Even odds between FEMALE and MALE; OTHER is never produced.
     */
    public static Sex random() {
        return Math.random() < 0.5 ? FEMALE : MALE;
    }

    public static Sex findSex(int s) {
        return s == Sex.FEMALE.getSex() ? FEMALE : s == Sex.MALE.getSex() ? MALE : OTHER;
    }
    /**
     * Matching is exact and case-sensitive, so only "F" and "M" match; anything else maps to
     * OTHER.
     */
    public static Sex findSex(String s) {
        return s.equals("F") ? FEMALE : s.equals("M") ? MALE : OTHER;
    }
}
