/*
 * Renders a pet-themed watch face by inflating an ordinary view layout once, then filling it with
 * the stored pet or egg state on each frame and drawing the whole view tree onto the watch face
 * canvas. The outer service creates the Engine and supplies the inflater. It also provides helpers
 * that turn health and happiness into meter heights. The Engine's handler invalidates every 100
 * ms, and onDraw rereads SettingsManager on every draw to choose an ambient or interactive look. A
 * time-zone receiver is registered only while the face is visible, and a tap opens the Home
 * activity.
 */
package com.raltezo.n.virtualpets.Activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Objects.Egg;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.Objects.SuperNumber;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.IonStatic;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

import java.util.TimeZone;

/**
 * Digital watch face with seconds. In ambient mode, the seconds aren't displayed.
 */
public class Watchface extends CanvasWatchFaceService {
    static final String TAG = "WeatherFace";
    private double degrees;

    /**
     * Set in onCreateEngine and used by the Engine's onCreate to inflate the layout, so engines
     * must be created through onCreateEngine.
     */
    LayoutInflater mInflater;

    @Override
    public Engine onCreateEngine() {
        mInflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        return new Engine();
    }

    //Return height in dp to cut from the meter (40 is full and 0 is no cut out)
    public double happinessHeight(Pet myPet) {
        // Maps happiness onto the meter at 2.5 points per dp: happiness 70 gives (100-70)/2.5 =
        // 12, rounded to 12 dp, and happiness 100 gives 0. The rounded value goes through
        // SuperNumber.setWithinRange with the limits 0 and 40.
        double result = SuperNumber.setWithinRange(0, Math.round((100-myPet.getHappiness())/2.5), 40);
        Log.d(TAG, "Pet happiness: "+myPet.getHappiness());
        Log.d(TAG, "Happiness height: "+result);
        return result;
    }

    /**
     * Applies the same mapping as happinessHeight to health, so health 50 gives 50/2.5 = 20 dp cut
     * from the health meter.
     */
    public double healthHeight(Pet myPet) {
        double result = SuperNumber.setWithinRange(0, Math.round((100-myPet.getHealth())/2.5), 40);
        Log.d(TAG, "Pet health: "+myPet.getHealth());
        Log.d(TAG, "Health height: "+result);
        return result;
    }

    /**
     * Resizes the two meter views to the cut heights, converting dp to pixels with the display
     * density. A null pet leaves the layout untouched. With the lamp setting off, the whole
     * pet_graphs group is hidden and the meters are not resized.
     */
    public void refreshBars(Pet myPet, View layout) {
        if(myPet != null) {
            if(new SettingsManager(getApplicationContext()).getBoolean(R.string.sm_lamp)) {
                layout.findViewById(R.id.pet_graphs).setVisibility(View.VISIBLE);
                AbsoluteLayout.LayoutParams happy_param = (AbsoluteLayout.LayoutParams) layout.findViewById(R.id.happiness_meter).getLayoutParams();
                // applyDimension multiplies by the density, so 12 dp at density 2.0 gives 24 px,
                // and the int cast drops any fraction.
                float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) happinessHeight(myPet), getResources().getDisplayMetrics());
                happy_param.height = (int) pixels;
                // The params are set back on the view so it requests a new layout with the changed
                // height.
                layout.findViewById(R.id.happiness_meter).setLayoutParams(happy_param);
                AbsoluteLayout.LayoutParams health_param = (AbsoluteLayout.LayoutParams) layout.findViewById(R.id.health_meter).getLayoutParams();
                health_param.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) healthHeight(myPet), getResources().getDisplayMetrics());
                layout.findViewById(R.id.health_meter).setLayoutParams(health_param);
            } else {
                layout.findViewById(R.id.pet_graphs).setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Holds the per-surface state: the inflated layout, the redraw handler, the time-zone receiver
     * and the shared Time that onDraw formats.
     */
    private class Engine extends CanvasWatchFaceService.Engine {
        static final int MSG_UPDATE_TIME = 0;
        /**
         * Redraw interval for the handler loop, short enough that the seconds field in the
         * interactive clock stays current.
         */
        static final int INTERACTIVE_UPDATE_RATE_MS = 100;
        Paint whitePaint;
        WatchViewStub layout;
        /**
         * Set by the stub's inflation callback; until it is true, onDraw falls back to plain
         * canvas text.
         */
        boolean layoutInflated = false;
        /**
         * Guards registerReceiver and unregisterReceiver so each runs at most once per state,
         * since unregistering a receiver that is not registered throws.
         */
        boolean mRegisteredTimeZoneReceiver = false;

        boolean mLowBitAmbient;
        boolean mBurnInProtection;

        /**
         * Shared by the handler-driven draws and the time-zone receiver; each draw calls setToNow
         * before formatting.
         */
        Time mTime;

        /**
         * Self-rescheduling redraw loop: each MSG_UPDATE_TIME invalidates the face, then posts the
         * next message.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            // Aligns the next draw to a 100 ms boundary. At a time ending in 1234
                            // ms, 1234 % 100 = 34, so the delay is 66 ms and the next draw lands
                            // at 1300.
                            long delayMs = INTERACTIVE_UPDATE_RATE_MS
                                    - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        /**
         * Fires on ACTION_TIMEZONE_CHANGED while registered. clear resets the Time to the zone
         * from the intent's time-zone extra, so setToNow must follow to reload the current
         * instant.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // Tap events must be accepted for onTapCommand to receive TAP_TYPE_TAP. The system
            // time is hidden because the layout draws its own clock.
            setWatchFaceStyle(new WatchFaceStyle.Builder(Watchface.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setShowUnreadCountIndicator(true)
                    .setViewProtection(WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR)
                    .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                    .setHotwordIndicatorGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL)
                    .setStatusBarGravity(Gravity.TOP|Gravity.RIGHT)
                    .setAcceptsTapEvents(true)
                    .build());
            // The stub is inflated without a parent and never attached to a window, so onDraw
            // measures it, lays it out and draws it by hand.
            layout = (WatchViewStub) mInflater.inflate(R.layout.activity_home, null);
            // Child views are looked up only after this callback has fired, because before then
            // the stub's inner layout does not exist.
            layout.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
                @Override
                public void onLayoutInflated(WatchViewStub stub) {
                    layoutInflated = true;
                }
            });
            mTime = new Time();
            // Used only for the fallback text drawn when no pet exists or the layout is not ready.
            whitePaint = new Paint();
            whitePaint.setColor(getResources().getColor(android.R.color.white));
            whitePaint.setStrokeWidth(5.0f);
            whitePaint.setAntiAlias(true);
            whitePaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void onDestroy() {
            // Ends the update chain and drops the time-zone receiver with the engine.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            unregisterReceiver();
            super.onDestroy();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // The low-bit flag is read again in onAmbientModeChanged.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            Log.d(TAG, "Tick");
            // Minute tick from the system; the redraw picks up the new minute for the
            // hours:minutes clock.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            boolean wasInAmbientMode = isInAmbientMode();
            Log.d(TAG, "Ambient mode is "+isInAmbientMode());
            if (inAmbientMode != wasInAmbientMode) {
                if (mLowBitAmbient) {
                    boolean antiAlias = !inAmbientMode;
                }
            }

            // Check and trigger whether or not timer should be running.
            invalidate();
            updateTimer();
        }
        /**
         * Used by onDraw to choose between the ambient and interactive branches.
         */
        public boolean debugAmbient() {
            return isInAmbientMode();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // EXACTLY specs force the detached layout to the surface size, since no parent
            // measures it.
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY);
            layout.measure(widthSpec, heightSpec);
            layout.layout(0, 0, bounds.width(), bounds.height());
            int width = bounds.width();
            int height = bounds.height();

            float centerX = width / 2f;
            float centerY = height / 2f;

            mTime.setToNow();
            // Clears the previous pixels so that views hidden on this frame leave no stale
            // content.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Settings are reread on every frame, so pet changes saved elsewhere appear on the
            // next draw.
            SettingsManager sm = new SettingsManager(getApplication());

            // There are three outcomes: the full layout when the stub is inflated and a pet
            // exists, a prompt when no pet exists, and a loading message when a pet exists but the
            // stub has not inflated yet.
            if (layoutInflated && sm.getBoolean(R.string.sm_pet_exists)) {
                TextView clock = (TextView) layout.findViewById(R.id.pet_name);
                clock.setTextSize(28);

                ImageView frame = (ImageView) layout.findViewById(R.id.frame);
                TextView age = (TextView) layout.findViewById(R.id.pet_age);
                TextView sex = (TextView) layout.findViewById(R.id.pet_sex);
                TextView date = (TextView) layout.findViewById(R.id.date);
                ImageView health_icon = (ImageView) layout.findViewById(R.id.health_icon);
                ImageView happiness_icon = (ImageView) layout.findViewById(R.id.happiness_icon);
                layout.findViewById(R.id.notification).setVisibility(View.INVISIBLE);
                layout.findViewById(R.id.date).setVisibility(View.VISIBLE);
                // The pattern gives the abbreviated weekday, the abbreviated month and the day of
                // the month.
                date.setText(mTime.format("%a, %b %e"));
                // Ambient branch: no seconds, the frame is hidden, the meters switch to black and
                // white, and outline drawables are used.
                if(debugAmbient()) {
                    clock.setText(mTime.format("%I:%M"));
                    frame.setVisibility(View.INVISIBLE);
                    layout.findViewById(R.id.health_meter).setBackgroundColor(getResources().getColor(android.R.color.black));
                    layout.findViewById(R.id.happiness_meter).setBackgroundColor(getResources().getColor(android.R.color.black));
                    layout.findViewById(R.id.health_meter_inv).setBackgroundColor(getResources().getColor(android.R.color.white));
                    layout.findViewById(R.id.happiness_meter_inv).setBackgroundColor(getResources().getColor(android.R.color.white));
                    health_icon.setImageDrawable(getDrawable(R.drawable.apple_outline));
                    happiness_icon.setImageDrawable(getDrawable(R.drawable.heart_outline));
                    // An egg has no health or happiness, so those rows are hidden and the text
                    // fields show incubation hours and steps instead.
                    if(sm.getBoolean(R.string.sm_pet_isegg)) {
                        Egg myEgg = new Egg(sm);
                        age.setText(String.format(getString(R.string.egg_hours), myEgg.getHoursIncubating()));
                        sex.setText(String.format(getString(R.string.egg_steps), myEgg.getCurrentSteps()));
                        layout.findViewById(R.id.health).setVisibility(View.INVISIBLE);
                        layout.findViewById(R.id.happiness).setVisibility(View.INVISIBLE);
                        Drawable ambient= getDrawable(R.drawable.egg_outline);
                        ((ImageView) layout.findViewById(R.id.idle_animation)).setImageDrawable(ambient);
                    } else {
                        // For a grown pet, the ambient branch only swaps in the species outline.
                        // Age, steps and meter sizes keep the values set by the last interactive
                        // draw.
                        Pet myPet = new Pet(sm);
                        PetSpecies ps = myPet.getSpecies();
                        layout.findViewById(R.id.health).setVisibility(View.VISIBLE);
                        layout.findViewById(R.id.happiness).setVisibility(View.VISIBLE);

                        Drawable ambient = getDrawable(ps.getDrawableOutline());
                        ((ImageView) layout.findViewById(R.id.idle_animation)).setImageDrawable(ambient);
                    }
                } else {
                    //Show all and inject images
                    clock.setText(mTime.format("%I:%M:%S"));
                    frame.setVisibility(View.VISIBLE);
                    health_icon.setImageDrawable(getDrawable(R.drawable.apple_white));
                    happiness_icon.setImageDrawable(getDrawable(R.drawable.heart_white));
                    layout.findViewById(R.id.health_meter).setBackgroundColor(getResources().getColor(R.color.blue));
                    layout.findViewById(R.id.happiness_meter).setBackgroundColor(getResources().getColor(R.color.blue));
                    layout.findViewById(R.id.health_meter_inv).setBackgroundColor(getResources().getColor(R.color.dark_blue));
                    layout.findViewById(R.id.happiness_meter_inv).setBackgroundColor(getResources().getColor(R.color.dark_blue));
                    if(sm.getBoolean(R.string.sm_pet_isegg)) {
                        Egg myEgg = new Egg(sm);
                        age.setText(String.format(getString(R.string.egg_hours), myEgg.getHoursIncubating()));
                        sex.setText(String.format(getString(R.string.egg_steps), myEgg.getCurrentSteps()));
                        layout.findViewById(R.id.health).setVisibility(View.INVISIBLE);
                        layout.findViewById(R.id.happiness).setVisibility(View.INVISIBLE);
                        // The egg's hatching image is passed to IonStatic.inject for the
                        // idle_animation view.
                        IonStatic.inject((ImageView) layout.findViewById(R.id.idle_animation), myEgg.getHatchingImage());
                    } else {
                        Pet myPet = new Pet(sm);
                        age.setText(myPet.getAge());
                        // The steps line reuses the egg_steps format string for the pet's step
                        // count.
                        sex.setText(String.format(getString(R.string.egg_steps), myPet.getSteps()));
                        PetSpecies ps = myPet.getSpecies();
                        layout.findViewById(R.id.health).setVisibility(View.VISIBLE);
                        layout.findViewById(R.id.happiness).setVisibility(View.VISIBLE);
                        ((ImageView) layout.findViewById(R.id.frame)).setImageDrawable(getResources().getDrawable(ps.getBackgroundDrawable(sm.getBoolean(R.string.sm_lamp))));
                        IonStatic.inject((ImageView) layout.findViewById(R.id.idle_animation), myPet.getAppropriateImage());
                        // Meters are resized only here, in interactive mode with a grown pet.
                        refreshBars(myPet, layout);
                    }
                }
                //If notification on, hide
                if (getPeekCardPosition().height() > 0) {
                    // GONE rather than INVISIBLE, so these views give up their space while a
                    // notification card is peeking.
                    layout.findViewById(R.id.pet_age).setVisibility(View.GONE);
                    layout.findViewById(R.id.pet_sex).setVisibility(View.GONE);
                    layout.findViewById(R.id.date).setVisibility(View.GONE);
                } else {
                    layout.findViewById(R.id.pet_age).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.pet_sex).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.date).setVisibility(View.VISIBLE);

                }
                // The lamp view is hidden on every frame of the watch face.
                layout.findViewById(R.id.lamp).setVisibility(View.GONE);

                // This listener only logs. Taps on the face are acted on in onTapCommand.
                layout.findViewById(R.id.idle_animation).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "CLICK ON PET");
                    }
                });
                // Draws the measured view tree straight onto the watch face canvas.
                layout.draw(canvas);
            } else if(!sm.getBoolean(R.string.sm_pet_exists)) {
                // The message starts 24 px from the left at the vertical centre, with the time
                // drawn 32 px above it.
                canvas.drawText("Please choose a pet", 24, centerY, whitePaint);
                canvas.drawText(mTime.format("%I:%M"), 24, centerY - 32, whitePaint);
                Log.d(TAG, "no pet");
            } else {
                canvas.drawText("Loading", 24, centerY, whitePaint);
                canvas.drawText(mTime.format("%I:%M"), 24, centerY - 32, whitePaint);
                Log.d(TAG, "Not inflated and no pet");
            }
        }

        @Override
        public void onTapCommand(@WatchFaceService.TapType int tapType, int x, int y, long eventTime) {
            // Only a completed tap acts; touch and touch-cancel are ignored.
            switch (tapType) {
                case TAP_TYPE_TOUCH:
                    break;
                case TAP_TYPE_TOUCH_CANCEL:
                    break;
                case TAP_TYPE_TAP:
                    Intent intent = new Intent(getApplicationContext(), Home.class);
                    // Request code and flags are both 0; sending the PendingIntent starts Home
                    // from the application context.
                    PendingIntent pendIntent = PendingIntent.getActivity(getApplicationContext(),0,intent, 0);
                    try {
                        pendIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    super.onTapCommand(tapType, x, y, eventTime);
                    break;
            }

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            // The receiver is registered only while the face is visible; a zone change made while
            // hidden is picked up by the reset below.
            if (visible) {
                registerReceiver();

                // Update time zone in case it changed while we weren't visible.
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
            } else {
                unregisterReceiver();
            }

            // Check and trigger whether or not timer should be running.
            updateTimer();
        }

        /**
         * Drops any pending message before posting a fresh one, so repeated calls never leave two
         * redraw chains running.
         */
        private void updateTimer() {
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                Log.d(TAG, "timerShouldBeRunning");
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            } else {
                Log.d(TAG, "timerShould not BeRunning");

            }
        }

        /**
         * Always true, so updateTimer always restarts the chain and the handler always reschedules
         * itself.
         */
        private boolean shouldTimerBeRunning() {
            return true;
        }

        private void registerReceiver() {
            // Returns early when already registered, so repeated visibility changes register the
            // receiver only once.
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            Watchface.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            Watchface.this.unregisterReceiver(mTimeZoneReceiver);
        }
    }
}
