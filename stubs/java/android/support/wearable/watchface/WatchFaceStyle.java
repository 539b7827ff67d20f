/*
 * Stand-in for the Android Wear support library (not served by any registry): it stands in for
 * the watch's system so that the project's watch code runs, and draws nothing of its own.
 */
package android.support.wearable.watchface;

import android.app.Service;

/** How the system shows the face's surroundings; the stand-in keeps nothing of it. */
public class WatchFaceStyle {
    public static final int PEEK_MODE_SHORT = 1;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int PROTECT_STATUS_BAR = 1;
    public static final int PROTECT_HOTWORD_INDICATOR = 2;
    public static final int PEEK_OPACITY_MODE_TRANSLUCENT = 1;

    public static class Builder {
        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int mode) {
            return this;
        }

        public Builder setBackgroundVisibility(int visibility) {
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            return this;
        }

        public Builder setShowUnreadCountIndicator(boolean show) {
            return this;
        }

        public Builder setViewProtection(int protection) {
            return this;
        }

        public Builder setPeekOpacityMode(int mode) {
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            return this;
        }

        public Builder setStatusBarGravity(int gravity) {
            return this;
        }

        public Builder setAcceptsTapEvents(boolean accepts) {
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle();
        }
    }
}
