package com.raltezo.n.virtualpets.Games;

import android.graphics.Paint;

//This will form an obstacle on the run
@Deprecated
public class FlappyBarrier {
    /* This is a rectangle
    * On top or on the bottom
    * What color
    * */
    private boolean onTop = false;
    /**
     * x starts far to the right until setX places the barrier.
     */
    private int width = 32, height = 120, x=9001, MIN_HEIGHT=96;
    private Paint color;
    public FlappyBarrier(boolean onTop, int w, int h, Paint color) {
        this.onTop = onTop;
        width = w;
        // Heights at or below MIN_HEIGHT are raised to it, so a barrier is never shorter than 96.
        if(h > MIN_HEIGHT) {
            height = h;
        } else {
            height = MIN_HEIGHT;
        }
        this.color = color;
    }

    public boolean isOnTop() {

        return onTop;
    }
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void step(int speed) {
        this.x -= Math.abs(speed);
    }

    public int getX() {
        return x;
    }

    public Paint getColor() {
        return color;
    }
}
