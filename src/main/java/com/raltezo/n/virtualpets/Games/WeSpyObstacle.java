/*
 * Wraps one scene bitmap in a View whose bounds match the bitmap. A type string can pick the
 * drawable and is kept for getType. The item's position lives in x_pos and y_pos, apart from the
 * View's own coordinates.
 */
package com.raltezo.n.virtualpets.Games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.raltezo.n.virtualpets.R;

/**
 * One thing in the We Spy scene, drawn from its bitmap and sized to it. A new one is not placed
 * yet: its x_pos is -1.
 */
public class WeSpyObstacle extends View {
    /**
     * Stays null when the object is built from a drawable id.
     */
    String type;
    Bitmap myMap;
    private int x_pos = -1;
    private int y_pos = -1;

    public WeSpyObstacle(Context context, int drawable) {
        super(context);
        // The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        myMap = ((BitmapDrawable) context.getResources().getDrawable(drawable)).getBitmap();
        // Setting the bounds to the bitmap's size gives draw() a size without a layout pass.
        layout(0, 0, myMap.getWidth(), myMap.getHeight());
    }

    public WeSpyObstacle(Context context, String type) {
        this(context, getResId(type));
        this.type = type;
    }

    private static int getResId(String type) {
        switch (type) {
            case "leaf":
                return R.drawable.leaf;
            case "frog":
                return R.drawable.frog;
            case "bush":
                return R.drawable.bush;
            // Any other type, including "tree", uses the tree drawable.
            default:
                return R.drawable.tree;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(myMap, 0, 0, null);
    }

    public String getType() {
        return type;
    }

    public int getX_pos() {
        return x_pos;
    }

    public void setX_pos(int x_pos) {
        this.x_pos = x_pos;
    }

    public int getY_pos() {
        return y_pos;
    }

    public void setY_pos(int y_pos) {
        this.y_pos = y_pos;
    }
}
