/*
 * Runs a side-scrolling game inside a custom View, where each call of onDraw advances one frame. A
 * frame applies gravity to the fish, scrolls seaweed, reefs and rocks and drops the ones that have
 * left the screen. It then tests a box just inside the fish against the reefs and rocks, and may
 * spawn new ones at the right edge. Until startGame is called, only the backdrop, the seaweed and
 * a vertically centred fish are drawn. performClick, setSpeed and setCl feed taps, scroll speed
 * and a collision listener into the state that onDraw reads.
 */
package com.raltezo.n.virtualpets.Games;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.raltezo.n.virtualpets.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The swimmer game's view, built like FlappyView: the fish sinks slowly and a tap makes it swim
 * up. Reefs (SwimmerBase) hang from the surface and rocks (SwimmerObstacle) stand on the sea
 * floor; both scroll left at the speed set, with seaweed behind them. Touching either is a
 * collision.
 */
public class SwimmerView extends View {
    private static final String TAG = "virtualpets:SwimmerView";
    private static final int FISH_SIZE = 96;
    private static final int REEF_HEIGHT = 64;
    private ImageView fishView;
    private CollisionListener cl;
    /**
     * Top edge of the fish in pixels, kept between 0 and the canvas height minus FISH_SIZE.
     */
    private int height = 0;
    /**
     * Pixels the fish moves per frame, positive downwards.
     */
    private double velocity = 0;
    private int x_speed = 12, x_pos = 64;
    private boolean playing = false;
    private final ArrayList<SwimmerBase> reefs = new ArrayList<>();
    private final ArrayList<SwimmerObstacle> rocks = new ArrayList<>();
    private final ArrayList<Seaweed> seaweeds = new ArrayList<>();
    private final Paint reefPaint = new Paint();
    /**
     * Counts frames since the last rock spawned, which sets the smallest gap between rocks.
     */
    private long framesSinceLastRock = 0;

    public SwimmerView(Context context) {
        super(context);
        initialize();
    }

    public SwimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SwimmerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setCl(CollisionListener cl) {
        this.cl = cl;
    }

    public void initialize() {
        fishView = new ImageView(getContext());
        // The fish ImageView is never added to a layout, so it is given 96 by 96 bounds here for
        // draw() to use.
        fishView.layout(0, 0, FISH_SIZE, FISH_SIZE);
        Ion.with(fishView).load("android.resource://com.raltezo.n.virtualpets/drawable/fish_swim");
        reefPaint.setColor(getResources().getColor(R.color.md_orange_500));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.md_light_blue_500));
        int floor = canvas.getHeight();
        if (playing) {
            // The compound assignment truncates the double velocity into the int height.
            height += velocity;
            // The fish sinks, up to 8 px a frame.
            velocity = Math.min(velocity + 1, 8);
        } else {
            height = floor / 2;
        }
        // Keeps the fish on screen: on a 1000 px tall canvas, height stays within 0 to 904.
        height = Math.max(0, Math.min(height, floor - FISH_SIZE));

        for (Iterator<Seaweed> it = seaweeds.iterator(); it.hasNext(); ) {
            Seaweed s = it.next();
            // Seaweed moves at half the scroll speed, in whole pixels: 12 gives 6, and a speed of
            // 1 gives 0.
            s.step(x_speed / 2);
            if (s.getX_pos() + s.getWidth() < 0)
                it.remove();
            else
                drawToCanvasAt(canvas, s, s.getX_pos(), floor - s.getHeight());
        }
        // Drawn after the seaweed so the fish appears in front of it.
        drawToCanvasAt(canvas, fishView, x_pos, height);
        // Before startGame nothing scrolls, spawns or collides.
        if (!playing)
            return;

        // The hit box sits 8 px inside the fish image on each side, so it is 80 by 80 for a
        // FISH_SIZE of 96.
        Rect fish = new Rect(x_pos + 8, height + 8, x_pos + FISH_SIZE - 8, height + FISH_SIZE - 8);
        boolean hit = false;
        for (Iterator<SwimmerBase> it = reefs.iterator(); it.hasNext(); ) {
            SwimmerBase reef = it.next();
            reef.step(x_speed);
            if (reef.getX() + reef.getWidth() < 0) {
                it.remove();
            } else {
                canvas.drawRect(reef.getAsset(), reefPaint);
                // Hits are ORed across all reefs and rocks, so the listener fires at most once per
                // frame, but again on every frame the overlap lasts.
                hit |= Rect.intersects(fish, reef.getAsset());
            }
        }
        for (Iterator<SwimmerObstacle> it = rocks.iterator(); it.hasNext(); ) {
            SwimmerObstacle rock = it.next();
            rock.step(x_speed);
            // The doubled size sets the removal test, the drawn top edge and the hit box, which
            // runs from floor - h down to the floor.
            int w = rock.getWidth() * 2, h = rock.getHeight() * 2;
            if (rock.getX() + w < 0) {
                it.remove();
            } else {
                canvas.drawBitmap(rock.getAsset(), rock.getX(), floor - h, null);
                hit |= Rect.intersects(fish, new Rect(rock.getX(), floor - h, rock.getX() + w, floor));
            }
        }
        if (hit) {
            Log.d(TAG, "Obstacle was hit");
            if (cl != null)
                cl.onCollisionOccurred();
        }

        // A new reef starts where the last one ends, after a gap.
        SwimmerBase last = reefs.isEmpty() ? null : reefs.get(reefs.size() - 1);
        // In a 1080 px wide view, a new reef enters once the last reef's right edge is left of
        // 1080 - 288 = 792.
        if (last == null || last.getX() + last.getWidth() < getWidth() - FISH_SIZE * 3)
            reefs.add(new SwimmerBase(REEF_HEIGHT, getWidth(), 0));
        framesSinceLastRock++;
        // Each frame a rock has a one in three chance once more than max(50 - x_speed, 20) frames
        // have passed: more than 38 at speed 12, and more than 20 from speed 30 up.
        if (Math.random() < 1f / 3 && framesSinceLastRock > Math.max(50 - x_speed, 20)) {
            SwimmerObstacle rock = new SwimmerObstacle(getContext(), R.drawable.rock);
            rock.setX(getWidth());
            rocks.add(rock);
            framesSinceLastRock = 0;
        }
        // On average one seaweed per 40 frames, whatever the speed.
        if (Math.random() < 1f / 40) {
            Seaweed s = new Seaweed(getContext());
            s.setX_pos(getWidth());
            seaweeds.add(s);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Gravity adds 1 each frame, so a tap lifts the fish 14 + 13 + ... + 1 = 105 px over 14
        // frames before it starts to sink.
        velocity = -14;
        return true;
    }

    public void startGame() {
        playing = true;
    }

    /**
     * Fractional speed is truncated.
     */
    public void setSpeed(double s) {
        // This also changes the seaweed speed and the gap between rocks; 12.9 becomes 12.
        x_speed = (int) s;
    }

    /**
     * Translating lets the view draw at its own origin, and restore keeps the offset from reaching
     * later draws.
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
