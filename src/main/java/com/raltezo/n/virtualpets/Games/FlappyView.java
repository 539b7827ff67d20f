/*
 * A custom view that simulates and draws the game. Each onDraw, triggered by the activity's timed
 * invalidate, advances the bird's fall and rise, moves and draws the pipes, and checks for
 * contact. It also may spawn a new pipe. Before startGame the bird rests at the bottom, while
 * pipes already spawn and move. Tapping sets a strong upward acceleration, which onDraw eases back
 * toward GRAVITY by one per frame. Contact is reported to the registered CollisionListener, or
 * logged when none is set.
 */
package com.raltezo.n.virtualpets.Games;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.raltezo.n.virtualpets.Objects.Magic8Ball;
import com.raltezo.n.virtualpets.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Iterator;

public class FlappyView extends View {
    /**
     * Drawn onto the canvas by hand; it is laid out at 96 square, which makes BIRD_HEIGHT 96 in
     * onDraw.
     */
    ImageView birdView;
    private CollisionListener cl;
    /**
     * The bird's top y in pixels, growing downward from 0 at the top edge.
     */
    private int height = 100;
    private double velocity = 0;
    private double acceleration = 3;
    private int GRAVITY = 3;
    private int x_speed = 5, x_pos = 64;
    private ArrayList<FlappyPipe> barriers = new ArrayList<>();
    private boolean playing = false;
    /**
     * Canvas height cached at the end of onDraw for generatePipe and contactedPipe; it is 0 before
     * the first draw.
     */
    private int canvas_height;
    private String TAG = "virtualpets:FlappyView";

    public FlappyView(Context context) {
        super(context);
        initialize();
    }

    public FlappyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FlappyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
    public void setCl(CollisionListener cl) {
        this.cl = cl;
    }

    public void initialize() {
        birdView = new ImageView(getContext());
        birdView.layout(0, 0, 96, 96);
        Ion.with(birdView).load("android.resource://com.raltezo.n.virtualpets/drawable/bird_flap");
        acceleration = -3;
    }

    /**
     * Counts onDraw calls since the last spawn, so the spacing between pipes is measured in
     * frames.
     */
    long framesSinceLastPipe = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        //Put the lightblue color on the screen
        canvas.drawColor(getContext().getResources().getColor(R.color.md_light_blue_500));
        // Until startGame, height is pushed to the canvas height and then clamped, so the bird
        // sits on the bottom edge.
        if (!playing) {
            height = canvas.getHeight();
        } else {
            // Position moves by the old velocity, then velocity takes the acceleration. Take a tap
            // while falling at 20, with acceleration then -10, -9, -8, and so on. The velocities
            // run 10, 1, -7, -14, then -20 after clamping, so the bird rises.
            height += velocity;
            velocity += acceleration;
        }
        // Keep the bird's y position inside the canvas
        final int BIRD_HEIGHT = birdView.getHeight();
        if (height < 0) height = 0; //Don't go off the top
        if (height > canvas.getHeight() - BIRD_HEIGHT)
            //Prevent y position from going lower than the bottom
            height = canvas.getHeight() - BIRD_HEIGHT;
        if (velocity > 20) {
            velocity = 20;
        }
        if( velocity < -20) {
            velocity = -20;
        }
        // Acceleration recovers by 1 per frame up to GRAVITY. After a tap it goes -10, -9, ... and
        // stops rising once it reaches GRAVITY.
        if (acceleration < GRAVITY) {
            acceleration++;
        }
        drawToCanvasAt(canvas, birdView, x_pos, height);

        // Pipes move and are tested whether or not playing is set.
        Iterator<FlappyPipe> flappyBarrierIterator = barriers.iterator();
        while (flappyBarrierIterator.hasNext()) {
            FlappyPipe b = flappyBarrierIterator.next();
            b.step(x_speed);
            // The pipe is removed once its right edge, x + 144, has passed the left side of the
            // view.
            if (b.getWidth() + b.getX() < 0) {
                flappyBarrierIterator.remove();
            } else {
                drawToCanvasAt(canvas, b.getView(), b.getX(),
                        b.isOnTop() ?
                                0 : canvas.getHeight() - b.getHeight());
            }
            // This scans every pipe and runs once per pipe in the loop, so a single contact can
            // notify the listener several times in one frame.
            if(contactedPipe()) {
                Log.d(TAG, "Pipe was hit");
                if(cl != null) {
                    cl.onCollisionOccurred();
                } else {
                    Log.e(TAG, "No collision detector registered!");
                }
            }
        }
        framesSinceLastPipe++;

        // After more than max(50 - x_speed, 30) frames, each frame has a one-in-three chance of a
        // spawn. At speed 5 that is after 45 frames, and at speed 20 or more after 30.
        if (Math.random() < 1f / 3 && framesSinceLastPipe > Math.max(50-x_speed, 30)) {
            generatePipe();
            framesSinceLastPipe = 0;
        }
        canvas_height = canvas.getHeight();
    }

    public void generatePipe() {
        // The body height is random from 0 to two thirds of the canvas; a 1800 canvas gives up to
        // 1200, or up to 1344 with the cap.
        int pipeheight = (int)Math.round(Math.random()*canvas_height*2.0/3.0);
        boolean onTop = pickSide();
        Log.d(TAG, "Pipe generated with h=" + pipeheight + " oT=" + onTop);
        FlappyPipe fb = new FlappyPipe(
                getContext(),
                pickPipeColor(),
                onTop,
                pipeheight);
        // Starting at the view's width puts the pipe just past the right edge, so it slides into
        // view.
        fb.setX(getWidth());
        barriers.add(fb);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Log.d(TAG, "Tappy bird");
        acceleration = -10.;
        return true;
    }

    public void tap() {
        Log.d(TAG, "Tappy bird");
        acceleration = -10.;
    }

    public boolean pickSide() {
        return (Boolean) Magic8Ball.pickRandom(new Object[]{true, false});
    }

    @Deprecated
    public Paint pickColor() {
        Paint redpaint = new Paint();
        redpaint.setColor(getResources().getColor(R.color.md_red_500));
        final Paint bluepaint = new Paint();
        bluepaint.setColor(getResources().getColor(R.color.md_blue_500));
        final Paint greenpaint = new Paint();
        greenpaint.setColor(getResources().getColor(R.color.md_green_500));
        return (Paint) Magic8Ball.pickRandom(new Object[]{
                bluepaint,
                redpaint,
                greenpaint
        });
    }

    public int pickPipeColor() {
        return (Integer) Magic8Ball.pickRandom(new Object[]{
                FlappyPipe.COLOR_BLUE,
                FlappyPipe.COLOR_GREEN,
                FlappyPipe.COLOR_ORANGE
        });
    }

    /**
     * Only the bird's left edge, x_pos 64, is tested against each pipe's horizontal range. With a
     * 1800 canvas, a bottom pipe of 300 has its top at 1356. A bird at 1300 reaches down to 1396,
     * which is a hit.
     */
    public boolean contactedPipe() {
        for(FlappyPipe fb : barriers) {
            if(fb.getX() <= x_pos &&
                    fb.getX() + fb.getWidth() >= x_pos) {
                //Since these are within x bounds, let's check to see if we hit on y bounds
                if(fb.isOnTop()) {
                    //Collision if the pipe reaches below the top of the bird
                    if (fb.getHeight() > height) {
                        return true;
                    }
                } else {
                    //Collision if the bottom of the bird is below the top of the pipe
                    if (height + 96 >
                            canvas_height - fb.getHeight()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void startGame() {
        playing = true;
    }

    public void setSpeed(double s) {
        // The fractional part is dropped: 7.9 becomes 7.
        x_speed = (int)s;
    }

    /**
     * save and restore undo the translate, so each view is drawn at its own origin without
     * shifting later drawings.
     */
    private void drawToCanvasAt(Canvas c, View v, int x, int y) {
        c.save();
        c.translate(x, y);
        v.draw(c);
        c.restore();
    }

    public interface CollisionListener {
        void onCollisionOccurred();
    }
}
