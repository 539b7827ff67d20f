/*
 * Draws a pet's home: a background bitmap, plus an animated image of the pet stretched over the
 * whole view. setPet stores the pet, sets the displaying flag, loads the pet's image through Ion
 * and decodes it as a Movie, then records the time the animation starts. The handler created in
 * initialize invalidates the view every 33 ms and keeps re-posting itself only while displaying is
 * true; finish clears that flag. On each draw, the frame is chosen from the time elapsed since the
 * start, wrapped by the movie's duration.
 */
package com.raltezo.n.virtualpets.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.koushikdutta.ion.Ion;

import java.io.InputStream;

public class PetHome extends View {
    private Pet myPet;
    /**
     * Kept for resource lookups, the package name and Ion loading, which all need a Context.
     */
    private Context mContext;
    private SettingsManager sm;

    public PetHome(Context c) {
        super(c);
        mContext = c;
        initialize();
    }

    public PetHome(Context c, AttributeSet attributeSet) {
        super(c, attributeSet);
        mContext = c;
        initialize();
    }

    public PetHome(Context c, AttributeSet as, int style) {
        super(c, as, style);
        mContext = c;
        initialize();
    }

    public void initialize() {
        sm = new SettingsManager(mContext);
        // Redraw roughly 30 times a second while a pet is displayed
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                super.handleMessage(m);
                invalidate();
                // The flag is checked at each tick, so the first tick to find displaying false
                // ends the loop; a later setPet does not post a new message.
                if(displaying)
                    sendEmptyMessageDelayed(0, 33);
            }
        };
        h.sendEmptyMessageDelayed(0, 33);
    }

    private Movie movie;
    private long moviestart;
    /**
     * Set by setPet, cleared by finish, and read only by the redraw handler to decide whether to
     * post the next tick.
     */
    private boolean displaying;

    public void setPet(Pet p) {
        myPet = p;
        displaying = true;
        mContext.getResources().getIdentifier(myPet.getAppropriateImage(), "drawable", mContext.getPackageName());
        // get() waits for the load to finish, so setPet blocks its caller until the image
        // stream is available.
        try {
            // If loading or decoding throws, the exception is only printed and movie keeps its
            // previous value, which is null before the first successful load.
            InputStream image = Ion.with(mContext)
                    .load(myPet.getAppropriateImage())
                    .asInputStream().get();
            movie = Movie.decodeStream(image);
            image.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recorded even when loading failed, so a later successful load is not needed to reset the
        // clock.
        moviestart = SystemClock.uptimeMillis();
    }

    public void finish() {
        // Only stops the redraw loop; the last drawn frame stays on screen until something else
        // invalidates the view.
        displaying = false;
    }

    protected void onDraw2(Canvas aCanvas) {
        if(movie!=null&&movie.duration()!=0){
            // Elapsed time wraps around the movie length, e.g. 2500 ms after the start of a 1000
            // ms movie gives frame time 500.
            int relTime = (int)((SystemClock.uptimeMillis() - moviestart) % movie.duration());
            movie.setTime(relTime);

            Bitmap movieBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            Canvas movieCanvas = new Canvas(movieBitmap);
            movie.draw(movieCanvas, 0, 0);
            Rect source = new Rect(0, 0, movie.width(), movie.height());
            Rect dest = new Rect(0, 0, getWidth(), getHeight());
            aCanvas.drawBitmap(movieBitmap, source, dest, null);
            invalidate();
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        //Paste contents of background first, setting it to relative location
        int width = getWidth();
        int height = getHeight();

        // With no pet set, the default indoor background is drawn unscaled at the top-left corner
        // and no animation is drawn.
        if(myPet==null) {
            int x = 0;
            int y = 0;
            Bitmap bmp = BitmapFactory.decodeResource(this.mContext.getResources(),
                    R.drawable.indoors_day);
            canvas.drawBitmap(bmp, x, y, null);
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(this.mContext.getResources(),
                    myPet.getSpecies().getBackgroundDrawable(sm.getBoolean(R.string.sm_lamp)));
            // Centers the background horizontally, e.g. a 1200 px bitmap in a 1080 px view gives
            // -60, cropping 60 px on each side.
            int xOffset = (width - bmp.getWidth())/2;
            canvas.drawBitmap(bmp, xOffset , 0, null);

            //Then, if motion cards are used, paste contents of animation
            long now = SystemClock.uptimeMillis();
            if (movie != null) {
                // moviestart is 0 only when no start time has been recorded, so the animation then
                // starts from this draw.
                if (moviestart == 0) { // first time
                    moviestart = now;
                }

                // A still image has no duration
                int duration = movie.duration();
                // Example: with a duration of 1200 ms and 3000 ms elapsed, the frame is taken at
                // 600 ms.
                int relTime = duration == 0 ? 0 : (int) ((now - moviestart) % duration);
                //Draw image at the current point of the animation
                movie.setTime(relTime);
                Bitmap movieBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                Canvas movieCanvas = new Canvas(movieBitmap);

                movie.draw(movieCanvas, 0, 0);

                Matrix matrix = new Matrix();
                matrix.postScale(1.75f, 1.75f);
                Bitmap.createBitmap(movieBitmap, 0, 0, movie.width(), movie.height(), matrix, false);

                Rect source = new Rect(0, 0, movie.width(), movie.height());
                // The frame is stretched to the full view size, so its aspect ratio follows the
                // view rather than the image.
                Rect dest = new Rect(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(movieBitmap, source, dest, null);
            }
        }
    }
}
