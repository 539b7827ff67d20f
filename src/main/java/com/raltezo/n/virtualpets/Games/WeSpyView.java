/*
 * A hide-and-seek game scene drawn on a canvas. When playing, each draw places the hidden item
 * once at a random spot and paints it. Then it paints randomly generated trees, leaves (some with
 * frogs), bushes and moving bugs, and, for a third of views, falling rain under a fog wash. The
 * obstacle and bug lists are built on the first draw, because positions need the canvas size, and
 * are reused after that. A press is tested against the hidden item's bounds and reported to the
 * listener, so generateNewHiddenItem, setPlaying(true) and setTouchListener must all be called
 * before the item can be found.
 */
package com.raltezo.n.virtualpets.Games;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.raltezo.n.virtualpets.R;

import java.util.ArrayList;
import java.util.Iterator;

public class WeSpyView extends View {
    private static String TAG = "virtualpets:WeSpyView";
    /**
     * Gates drawing of the hidden item; it stays false until setPlaying is called.
     */
    private boolean isPlaying;
    private ArrayList<WeSpyObstacle> staticObstacles;
    private ArrayList<Bug> bugs;
    private ArrayList<Rain> rains;
    private HiddenItemListener hiddenItemListener;
    private HiddenItem hiddenItem;
    /**
     * Rain state is set only when initialize rolls rain: rainIntensity is 0 to 4, and rainSpeed
     * holds two values from 0 to 11 passed to each drop's step.
     */
    private int rainIntensity;
    private int[] rainSpeed;
    public WeSpyView(Context context) {
        super(context);
        initialize();
    }

    public WeSpyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public WeSpyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setTouchListener(HiddenItemListener hil) {
        hiddenItemListener = hil;
    }

    public void initialize() {
        // Rain chance is one in three per view instance. On a miss, rains stays null and onDraw
        // skips the whole rain and fog branch.
        if(Math.random()<1/3f) {
            rains = new ArrayList<>();
            rains.add(new Rain(getContext()));
            rainSpeed = new int[2];
            rainSpeed[0] = (int) (Math.random()*12);
            rainSpeed[1] = (int) (Math.random()*12);
            // Math.random()*10 is capped at 4 and then truncated, so 7.3 becomes 4 and 3.6 becomes
            // 3.
            rainIntensity = (int) (Math.min(4, Math.random()*10));
            Log.d(TAG, "Is raining");
        } else {
            Log.d(TAG, "Is not raining");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isPlaying && hiddenItem != null) {
            // The item is positioned only while its x is -1, so it keeps the same spot on later
            // draws.
            if (hiddenItem.getX_pos() == -1) {
                // This keeps a 32 pixel margin on the left and top: a 1080 wide canvas and a 100
                // wide item give x from 32 up to 912.
                hiddenItem.setX_pos(32 + (int) ((canvas.getWidth() - hiddenItem.getWidth() * 2) * Math.random()));
                hiddenItem.setY_pos(32 + (int) ((canvas.getHeight() - hiddenItem.getHeight() * 2) * Math.random()));
            }
            drawToCanvasAt(canvas, hiddenItem, hiddenItem.getX_pos(), hiddenItem.getY_pos());
            Log.d(TAG, hiddenItem.getType() + ", " + hiddenItem.getX_pos() + ", " + hiddenItem.getY_pos());
        }
        // This is built once, on the first draw, since placement needs the canvas size; later
        // draws reuse the same list.
        if(staticObstacles == null) {
            staticObstacles = new ArrayList<>();
            // Math.random() is rolled again on every check and i starts at -2, so the first two
            // passes always run and more follow while the new roll stays above i.
            for(int i = -2; i < Math.random()*14; i ++) {
                WeSpyObstacle obstacle= new WeSpyObstacle(getContext(), "tree");
                obstacle.setX_pos((int)(Math.random()*(canvas.getWidth()-obstacle.getWidth())));
                obstacle.setY_pos((int)(Math.random()*(canvas.getHeight()-obstacle.getHeight())));
                staticObstacles.add(obstacle);
            }
            for(int i = -2; i < Math.random()*18; i ++) {
                WeSpyObstacle obstacle = new WeSpyObstacle(getContext(), "leaf");
                obstacle.setX_pos((int)(Math.random()*(canvas.getWidth()-obstacle.getWidth())));
                obstacle.setY_pos((int)(Math.random()*(canvas.getHeight()-obstacle.getHeight())));
                staticObstacles.add(obstacle);
                if(Math.random()<1/3f) {
                    WeSpyObstacle frog = new WeSpyObstacle(getContext(), "frog");
                    // The frog is centred on its leaf: a 100 wide leaf at x 40 and a 40 wide frog
                    // put the frog at x 70.
                    frog.setX_pos(obstacle.getX_pos()+(obstacle.getWidth()-frog.getWidth())/2);
                    frog.setY_pos(obstacle.getY_pos()+(obstacle.getHeight()-frog.getHeight())/2);
                    staticObstacles.add(frog);
                }
            }
            for(int i = 0; i < Math.random()*8; i ++) {
                WeSpyObstacle obstacle= new WeSpyObstacle(getContext(), "bush");
                obstacle.setX_pos((int)(Math.random()*(canvas.getWidth()-obstacle.getWidth())));
                obstacle.setY_pos((int)(Math.random()*(canvas.getHeight()-obstacle.getHeight())));
                staticObstacles.add(obstacle);
            }
        }
        for(WeSpyObstacle b: staticObstacles) {
            drawToCanvasAt(canvas, b, b.getX_pos(), b.getY_pos());
        }
        // Bugs are also created once, lazily, with the canvas passed in so each can set its own
        // coordinates.
        if(bugs == null) {
            bugs = new ArrayList<>();
            for(int i = -2; i < Math.random()*8; i ++) {
                Bug b = new Bug(getContext());
                b.setCoordinates(canvas);
                bugs.add(b);
            }
        }
        // Each bug moves one step per draw, so bug speed follows how often the view is redrawn.
        for(Bug b: bugs) {
            b.step();
            drawToCanvasAt(canvas, b, b.getX_pos(), b.getY_pos());
        }
        if(rains != null) {
            for(Iterator<Rain> rainIterator = rains.iterator(); rainIterator.hasNext(); ) {
                Rain r = rainIterator.next();
                r.step(rainSpeed[0], rainSpeed[1]);
                // A drop is kept while its x lies within the canvas width and its y is not below
                // the bottom edge; otherwise the iterator removes it.
                if(r.getX_pos() >= 0 && r.getX_pos() <= canvas.getWidth() && r.getY_pos() <= canvas.getHeight()) {
                    drawToCanvasAt(canvas, r, r.getX_pos(), r.getY_pos());
                }
                else {
                    rainIterator.remove();
                }
            }
            // A new drop is added with chance 1 over rainIntensity per draw, so intensity 2 gives
            // one half. With intensity 0 the quotient is infinite and a drop is added on every
            // draw.
            if(Math.random()<1.0/(rainIntensity*1.0)) {
                Rain r = new Rain(getContext());
                r.setX_pos((int)(Math.random()*canvas.getWidth()));
                rains.add(r);
            }
            //Draw fog overlay
            Paint fog = new Paint();
            fog.setColor(getResources().getColor(R.color.md_grey_100));
            // Fog alpha runs from 56 to 60 out of 255, falling slightly as intensity rises.
            fog.setAlpha(60-rainIntensity);
            canvas.drawPaint(fog);
        }
    }

    private void drawToCanvasAt(Canvas c, View v, int x, int y) {
        // Save and restore wrap the translation so one item's offset does not carry over to the
        // next item drawn.
        c.save();
        c.translate(x, y);
        v.setAlpha(.5f);
        v.draw(c);
        c.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Log.d(TAG, motionEvent.toString());
        if(motionEvent.getAction()==MotionEvent.ACTION_DOWN&&hiddenItem!=null) {
            // The comparisons are strict, so a touch exactly on an edge counts as a miss. Every
            // press outside the item reports false to the listener.
            if(motionEvent.getX() > hiddenItem.getX_pos() &&
                    motionEvent.getX() < hiddenItem.getX_pos() + hiddenItem.getWidth() &&
                    motionEvent.getY() > hiddenItem.getY_pos() &&
                    motionEvent.getY() < hiddenItem.getY_pos() + hiddenItem.getHeight()) {
                hiddenItemListener.onHiddenItemFound(true);
            } else {
                hiddenItemListener.onHiddenItemFound(false);
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * This replaces any previous item; the new one is shown from the next draw while playing.
     */
    public HiddenItem generateNewHiddenItem() {
        String item = HiddenItem.getRandomItem();
        hiddenItem = new HiddenItem(getContext(), item);
        return hiddenItem;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    /**
     * This needs generateNewHiddenItem to have run first.
     */
    public String getHiddenItem() {
        return hiddenItem.getType();
    }

    public interface HiddenItemListener {
        public void onHiddenItemFound(boolean didFind);
    }
}
