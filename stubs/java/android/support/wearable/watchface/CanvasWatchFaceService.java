/*
 * Stand-in for the Android Wear support library (not served by any registry): it stands in for
 * the watch's system so that the project's watch code runs, and draws nothing of its own.
 */
package android.support.wearable.watchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

/**
 * A watch face that draws on a canvas. The stand-in's surface is a bitmap of the watch's size;
 * invalidate() has the engine draw a new frame on it on the main looper.
 */
public abstract class CanvasWatchFaceService extends WatchFaceService {
    /** The size of this stand-in's square watch screen, in pixels. */
    public static final int SURFACE_SIZE = 320;

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WatchFaceService.Engine {
        private final Bitmap surface = Bitmap.createBitmap(SURFACE_SIZE, SURFACE_SIZE, Bitmap.Config.ARGB_8888);
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                onDraw(new Canvas(surface), new Rect(0, 0, SURFACE_SIZE, SURFACE_SIZE));
            }
        };

        public void invalidate() {
            handler.removeCallbacks(drawFrame);
            handler.post(drawFrame);
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** Stand-in only: the last frame drawn, as the watch's screen shows it. */
        public Bitmap getSurfaceBitmap() {
            return surface;
        }
    }
}
