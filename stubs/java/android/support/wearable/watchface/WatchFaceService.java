/*
 * Stand-in for the Android Wear support library (not served by any registry): it stands in for
 * the watch's system so that the project's watch code runs, and draws nothing of its own.
 */
package android.support.wearable.watchface;

import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A watch face: a wallpaper service whose engine the watch's system drives. The host (a run or a
 * test) calls the engine's callbacks as the system would.
 */
public abstract class WatchFaceService extends WallpaperService {
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TapType {
    }

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WallpaperService.Engine {
        private boolean ambient;

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        /** The system's ambient mode changed: isInAmbientMode() says the new one from here on. */
        public void onAmbientModeChanged(boolean inAmbientMode) {
            ambient = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return ambient;
        }

        public void onTapCommand(@TapType int tapType, int x, int y, long eventTime) {
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        /** No notification card peeks on this watch. */
        public Rect getPeekCardPosition() {
            return new Rect();
        }
    }
}
