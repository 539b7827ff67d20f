/*
 * Shows one fruit image, chosen by a type name, as a 128-pixel square at 60% opacity. The
 * constructor maps the name to a drawable id and hands it to WeSpyObstacle, and onDraw paints the
 * inherited myMap bitmap at the view's origin. getRandomItem returns one of the five names through
 * Magic8Ball.
 */
package com.raltezo.n.virtualpets.Games;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.raltezo.n.virtualpets.Objects.Magic8Ball;
import com.raltezo.n.virtualpets.R;

public class HiddenItem extends WeSpyObstacle {
    private int x, y;

    public static final String ITEM_BANANA = "banana";
    public static final String ITEM_COCONUT = "coconut";
    public static final String ITEM_MANGO = "mango";
    public static final String ITEM_ORANGE = "orange";
    public static final String ITEM_SOURSOP = "soursop";

    public HiddenItem(Context context, String type) {
        // getResId is static because it has to run before the super constructor returns, when no
        // instance field can yet be used.
        super(context, getResId(type));
        this.type = type;
        layout(0, 0, 128, 128);
        setAlpha(0.6f);
    }

    public static String getRandomItem() {
        return (String) Magic8Ball.pickRandom(new String[]{
                ITEM_BANANA,
                ITEM_COCONUT,
                ITEM_MANGO,
                ITEM_ORANGE,
                ITEM_SOURSOP
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //called when redraw is needed
        Paint paintAlpha = new Paint();
        // A default Paint leaves the opacity to the view's own alpha of 0.6.
        canvas.drawBitmap(myMap, 0, 0, paintAlpha);
    }

    /**
     * An unrecognised name keeps the banana image, and a null name throws NullPointerException at
     * the first equals.
     */
    private static int getResId(String type) {
        int RESID = R.drawable.banana;
        if(type.equals(ITEM_BANANA)) {
            RESID = R.drawable.banana;
        } else if(type.equals(ITEM_COCONUT)) {
            RESID = R.drawable.coconut;
        } else if(type.equals(ITEM_MANGO)) {
            RESID = R.drawable.mango;
        } else if(type.equals(ITEM_ORANGE)) {
            RESID = R.drawable.orange;
        } else if(type.equals(ITEM_SOURSOP)) {
            RESID = R.drawable.soursop;
        }
        return RESID;
    }
}
