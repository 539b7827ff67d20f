/*
 * Holds one pipe's side, color code, body height and horizontal position for FlappyView. The view
 * places each new pipe at its own right edge with setX. On every frame it moves the pipe left with
 * step and drops it once getX() + getWidth() falls below zero. It then draws the view built by
 * getView. The size reported to the game is fixed at 144 wide, and the height is the body height
 * plus a 144-pixel cap.
 */
package com.raltezo.n.virtualpets.Games;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltezo.n.virtualpets.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class FlappyPipe {
    /**
     * Color codes picked by FlappyView; getView maps any other value to the orange images.
     */
    public final static int COLOR_BLUE = 1;
    public final static int COLOR_GREEN = 2;
    public final static int COLOR_ORANGE = 3;
    private final static String TAG = "virtualpets:FlappyPipe";
    @Deprecated
    private Bitmap pipe_top, pipe;
    private boolean onTop = false;
    /**
     * x starts at Integer.MAX_VALUE, far off the right edge, until setX runs. width is reassigned
     * in getView, but getWidth does not read it.
     */
    private int width = 32, height = 120, x=Integer.MAX_VALUE;
    private String res = "android.resource://com.raltezo.n.virtualpets/drawable/";
    private int color;
    private Context c;
    public FlappyPipe(Context c, int color, boolean isOnTop, int h) {
        this.c = c;
        this.color = color;
        height = h;
        onTop = isOnTop;
    }

    /**
     * Fixed at 144, the cap's size; FlappyView uses it both for removal and for the pipe's
     * horizontal range in collision checks.
     */
    public int getWidth() {
        return 144;
    }
    /**
     * Body plus cap: h = 300 reports 444, so a bottom pipe is drawn starting at canvas height
     * minus 444.
     */
    public int getHeight() {
        return height + 144;
    }

    public void setX(int x) {
        this.x = x;
    }

    /**
     * abs keeps the movement leftward even for a negative speed; speed 7 moves x from 1080 to
     * 1073.
     */
    public void step(int speed) {
        this.x -= Math.abs(speed);
    }

    public int getX() {
        return x;
    }

    @Deprecated
    public Bitmap getBitmap() {
        return null;
    }

    /**
     * A new layout and new image views are built on every call, and onDraw calls this for every
     * pipe each frame. The first view is laid out at the top and the second below it: the cap
     * (144 square) over the body for a bottom pipe, the body over the cap for a top pipe.
     */
    public View getView() {
        LinearLayout output = new LinearLayout(c);
        output.setOrientation(LinearLayout.VERTICAL);
        ImageView body = new ImageView(c);
        body.layout(0, onTop ? height : 144, 144, height + 144);
        ImageView top = new ImageView(c);
        top.layout(0, 0, 144, onTop ? height : 144);
        Log.d(TAG, "Pipe " + getX() + ", " + color + ",, " + onTop);
        width = body.getWidth();
        final int resIdBody, resIdTop;
        // Maps the color code to a body and cap drawable pair.
        switch (color) {
            case COLOR_BLUE:
                resIdBody = R.drawable.pipe_blue;
                resIdTop = R.drawable.pipe_top_blue;
                break;
            case COLOR_GREEN:
                resIdBody = R.drawable.pipe_green;
                resIdTop = R.drawable.pipe_top_green;
                break;
            default:
                resIdBody = R.drawable.pipe_orange;
                resIdTop = R.drawable.pipe_top_orange;
                break;
        }
        output.addView(top);
        output.addView(body);
        // The drawables are swapped for a top pipe, so the cap is always the end facing the gap.
        // For a top pipe the cap image lands in the lower view, and for a bottom pipe in the upper
        // one.
        if(onTop) {
            top.setImageDrawable(c.getResources().getDrawable(resIdBody));
            body.setImageDrawable(c.getResources().getDrawable(resIdTop));
        } else {
            body.setImageDrawable(c.getResources().getDrawable(resIdBody));
            top.setImageDrawable(c.getResources().getDrawable(resIdTop));
        }
        return output;
    }

    @Deprecated
    private void loadBitmap(String bodyId, String topId) {
        Ion.with(c).load(bodyId).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                pipe = result;
            }
        });
        Ion.with(c).load(topId).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                pipe_top = result;
            }
        });
    }

    public boolean isOnTop() {
        return onTop;
    }

    private void getColors(ImageView body, ImageView top) {
        final int resIdBody, resIdTop;
        switch (color) {
            case COLOR_BLUE:
                resIdBody = R.drawable.pipe_blue;
                resIdTop = R.drawable.pipe_top_blue;
                break;
            case COLOR_GREEN:
                resIdBody = R.drawable.pipe_green;
                resIdTop = R.drawable.pipe_top_green;
                break;
            default:
                resIdBody = R.drawable.pipe_orange;
                resIdTop = R.drawable.pipe_top_orange;
                break;
        }
        body.setImageDrawable(c.getResources().getDrawable(resIdBody));
        top.setImageDrawable(c.getResources().getDrawable(resIdTop));
    }
}
