/*
 * Stand-in for com.jenzz.materialpreference (not served by any registry): a plain preference that
 * prefs.xml can declare.
 */
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class Preference extends android.preference.Preference {
    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
