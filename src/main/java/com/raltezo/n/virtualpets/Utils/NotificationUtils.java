/*
 * Builds the Notification objects the app posts about its pet and egg. Each public factory reads
 * the stored pet state, fills the title and text from string resources formatted with the pet's
 * name, and attaches a wear action that starts the NotificationActions service with an
 * ACTION_WATCH extra. The builder then goes through initializeNotificationBuilder for the shared
 * tap target, colour and lock-screen version, and through getExtender for the wear background.
 * Several factories return null for a dead pet, so callers must check before posting.
 */
package com.raltezo.n.virtualpets.Utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.MobileActivities.Visit;
import com.raltezo.n.virtualpets.Objects.Egg;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Services.NotificationActions;

import java.util.Date;

/**
 * Builds the pet-status notifications. Each factory reloads the pet from SettingsManager, so the
 * text reflects whatever is stored at call time. Each watch action's PendingIntent has its
 * ACTION_WATCH value as request code, so notifications of different actions keep their own.
 */
public class NotificationUtils {
    /**
     * Distinct int codes, one per notification kind. None of the factories below reads them, so
     * how they are used is left to callers.
     */
    public static int NEEDS_FOOD = 1;
    public static int READY_TO_HATCH = 2;
    public static int NEEDS_CLEANING = 3;
    public static int NEEDS_LOVE = 4;
    public static int BACKGROUND_SERVICE_EXECUTED = 5;
    public static int NEEDS_WALK = 6;
    public static int NEEDS_WAKE = 7;
    public static int NEEDS_FOOD_STARVING = 8;

    /**
     * Checks only that the pet is alive, not that it is hungry, so the caller decides when this is
     * due.
     */
    public static Notification needsFood(Context mContext) {
        Pet p = new Pet(new SettingsManager(mContext));
        // A dead pet yields null instead of a notification, and the caller must skip posting it.
        if(!p.isAlive())
            return null;
        Intent i = new Intent(mContext, NotificationActions.class);
        // The NotificationActions service reads this extra to decide which care action to perform
        // when the wear action fires.
        i.putExtra(NotificationActions.ACTION_WATCH, NotificationActions.ACTION_FEED);
        // The v7 support Builder extends the v4 NotificationCompat.Builder, so it can be held in
        // the v4-typed variable that the helper methods accept.
        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(mContext)
                .setContentTitle(String.format(mContext.getString(R.string.notification_hungry), p.getName()))
                .setContentText(String.format(mContext.getString(R.string.notification_hungry_txt), p.getName()))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(mContext.getString(R.string.notification_hungry_txt), p.getName())))
                .setSmallIcon(R.drawable.ic_stat_ic_notification2);
        // With flags 0, getService returns any existing PendingIntent that has the same request
        // code and an equal Intent, keeping that PendingIntent's original extras.
        NotificationCompat.Action action =
                new NotificationCompat.Action(R.drawable.apple,
                        mContext.getString(R.string.notification_visit_action),
                        PendingIntent.getService(mContext, NotificationActions.ACTION_FEED, i, 0));

        // Shared settings go on before extend and build so that every factory produces
        // notifications with the same tap target, colour and public version.
        initializeNotificationBuilder(builder, mContext);
        builder.extend(getExtender(mContext, action));

        return builder.build();
    }

    /**
     * Same as needsFood but with the starving strings. It uses the same ACTION_FEED request code
     * and extra, so both notifications resolve to one PendingIntent.
     */
    public static Notification needsFoodStarving(Context mContext) {
        Pet p = new Pet(new SettingsManager(mContext));
        if(!p.isAlive())
            return null;
        Intent i = new Intent(mContext, NotificationActions.class);
        i.putExtra(NotificationActions.ACTION_WATCH, NotificationActions.ACTION_FEED);
        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(mContext)
                .setContentTitle(String.format(mContext.getString(R.string.notification_hungry_starving), p.getName()))
                .setContentText(String.format(mContext.getString(R.string.notification_hungry_starving_txt), p.getName()))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(mContext.getString(R.string.notification_hungry_starving_txt), p.getName())))
                .setSmallIcon(R.drawable.ic_stat_ic_notification2);
        NotificationCompat.Action action =
                new NotificationCompat.Action(R.drawable.apple,
                        mContext.getString(R.string.notification_visit_action),
                        PendingIntent.getService(mContext, NotificationActions.ACTION_FEED, i, 0));

        initializeNotificationBuilder(builder, mContext);
        builder.extend(getExtender(mContext, action));

        return builder.build();
    }

    /**
     * Returns null unless the pet both needs cleaning and is alive. Unlike the hunger factories,
     * it checks the need itself.
     */
    public static Notification needsCleaning(Context mContext) {
        Pet p = new Pet(new SettingsManager(mContext));
        if(!p.needsCleaning() || !p.isAlive()) return null;
        Intent i = new Intent(mContext, NotificationActions.class);
        i.putExtra(NotificationActions.ACTION_WATCH, NotificationActions.ACTION_CLEAN);
        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(mContext)
                .setContentTitle(String.format(mContext.getString(R.string.notification_clean), p.getName()))
                .setContentText(String.format(mContext.getString(R.string.notification_clean_text), p.getName()))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(mContext.getString(R.string.notification_clean_text), p.getName())))
                .setSmallIcon(R.drawable.ic_stat_ic_notification2);
        NotificationCompat.Action action =
                new NotificationCompat.Action(R.drawable.heart,
                        mContext.getString(R.string.notification_visit_action),
                        PendingIntent.getService(mContext, NotificationActions.ACTION_CLEAN, i, 0));

        initializeNotificationBuilder(builder, mContext);
        builder.extend(getExtender(mContext, action));

        return builder.build();
    }

    public static Notification readyToHatch(Context mContext) {
        new Egg(new SettingsManager(mContext));
        Intent i = new Intent(mContext, NotificationActions.class);
        // Uses the same ACTION_CLEAN extra and request code as needsCleaning, so both
        // notifications resolve to the same PendingIntent.
        i.putExtra(NotificationActions.ACTION_WATCH, NotificationActions.ACTION_CLEAN);
        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.notification_egg_hatch))
                .setContentText(mContext.getString(R.string.notification_egg_hatch_text))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.notification_egg_hatch_text)))
                .setSmallIcon(R.drawable.ic_stat_ic_notification2);
        NotificationCompat.Action action = 
                new NotificationCompat.Action(R.drawable.ic_stat_ic_notification2,
                        mContext.getString(R.string.notification_visit_action), 
                        PendingIntent.getService(mContext, NotificationActions.ACTION_CLEAN, i, 0));

        initializeNotificationBuilder(builder, mContext);
        builder.extend(getExtender(mContext, action));

        return builder.build();
    }

    /**
     * Has no alive check, so it always returns a notification, even for a dead pet.
     */
    public static Notification needsLove(Context mContext) {
        Pet p = new Pet(new SettingsManager(mContext));
        Intent i = new Intent(mContext, NotificationActions.class);
        // Shares the ACTION_CLEAN extra and request code with needsCleaning and readyToHatch.
        i.putExtra(NotificationActions.ACTION_WATCH, NotificationActions.ACTION_CLEAN);
        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(mContext)
                .setContentTitle(String.format(mContext.getString(R.string.notification_bored), p.getName()))
                .setContentText(String.format(mContext.getString(R.string.notification_bored_text), p.getName()))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(mContext.getString(R.string.notification_bored_text), p.getName())))
                .setSmallIcon(R.drawable.heart);
        NotificationCompat.Action action =
                new NotificationCompat.Action(R.drawable.heart,
                        mContext.getString(R.string.notification_visit_action),
                        PendingIntent.getService(mContext, NotificationActions.ACTION_CLEAN, i, 0));

        initializeNotificationBuilder(builder, mContext);
        builder.extend(getExtender(mContext, action));

        return builder.build();
    }

    /**
     * Returns null for a dead pet. It shares ACTION_SLEEP with needsWaking and needsWalking.
     */
    public static Notification needsSleep(Context mContext) {
        Pet p = new Pet(new SettingsManager(mContext));
        if(!p.isAlive()) return null;
        Intent i = new Intent(mContext, NotificationActions.class);
        // Because needsWaking and needsWalking use the same extra and request code, pressing the
        // action on any of the three sends ACTION_SLEEP to the service.
        i.putExtra(NotificationActions.ACTION_WATCH, NotificationActions.ACTION_SLEEP);
        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(mContext)
                .setContentTitle(String.format(mContext.getString(R.string.notification_sleep), p.getName()))
                .setContentText(String.format(mContext.getString(R.string.notification_sleep_text), p.getName()))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(mContext.getString(R.string.notification_sleep_text), p.getName())))
                .setSmallIcon(R.drawable.ic_stat_ic_notification2);
        NotificationCompat.Action action =
                new NotificationCompat.Action(R.drawable.heart,
                        mContext.getString(R.string.notification_visit_action),
                        PendingIntent.getService(mContext, NotificationActions.ACTION_SLEEP, i, 0));

        initializeNotificationBuilder(builder, mContext);
        builder.extend(getExtender(mContext, action));

        return builder.build();
    }

    /**
     * Same flow as needsSleep with the wake strings. A dead pet gives null.
     */
    public static Notification needsWaking(Context mContext) {
        Pet p = new Pet(new SettingsManager(mContext));
        if(!p.isAlive()) return null;
        Intent i = new Intent(mContext, NotificationActions.class);
        i.putExtra(NotificationActions.ACTION_WATCH, NotificationActions.ACTION_SLEEP);
        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(mContext)
                .setContentTitle(String.format(mContext.getString(R.string.notification_wake), p.getName()))
                .setContentText(String.format(mContext.getString(R.string.notification_wake_text), p.getName()))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(mContext.getString(R.string.notification_wake_text), p.getName())))
                .setSmallIcon(R.drawable.ic_stat_ic_notification2);
        NotificationCompat.Action action =
                new NotificationCompat.Action(R.drawable.heart,
                        mContext.getString(R.string.notification_visit_action),
                        PendingIntent.getService(mContext, NotificationActions.ACTION_SLEEP, i, 0));

        initializeNotificationBuilder(builder, mContext);
        builder.extend(getExtender(mContext, action));

        return builder.build();
    }

    /**
     * Same flow as needsSleep with the walk strings. The action still carries ACTION_SLEEP, not a
     * walk-specific value.
     */
    public static Notification needsWalking(Context mContext) {
        Pet p = new Pet(new SettingsManager(mContext));
        if(!p.isAlive()) return null;
        Intent i = new Intent(mContext, NotificationActions.class);
        i.putExtra(NotificationActions.ACTION_WATCH, NotificationActions.ACTION_SLEEP);
        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(mContext)
                .setContentTitle(String.format(mContext.getString(R.string.notification_walk), p.getName()))
                .setContentText(String.format(mContext.getString(R.string.notification_walk_text), p.getName()))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(mContext.getString(R.string.notification_walk_text), p.getName())))
                .setSmallIcon(R.drawable.ic_stat_ic_notification2);
        NotificationCompat.Action action =
                new NotificationCompat.Action(R.drawable.heart,
                        mContext.getString(R.string.notification_visit_action),
                        PendingIntent.getService(mContext, NotificationActions.ACTION_SLEEP, i, 0));

        initializeNotificationBuilder(builder, mContext);
        builder.extend(getExtender(mContext, action));

        return builder.build();
    }

    /**
     * Returns a notification with fixed English text and the current clock time. It has no pet
     * check and never returns null.
     */
    public static Notification stepsHeard(Context mContext) {
        Date d = new Date();
        // Hours and minutes are joined without zero padding, so 9:05 becomes "9:5".
        String time = d.getHours() + ":" + d.getMinutes();
        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(mContext)
                .setContentTitle("StepReceiver Pinged")
                .setContentText("Service executed at " + time)
                .setSmallIcon(R.drawable.ic_stat_ic_notification2);

        initializeNotificationBuilder(builder, mContext);
        // With a null action, getExtender adds no wear button, so only the background and the
        // hidden-icon hint apply.
        builder.extend(getExtender(mContext, null));

        return builder.build();
    }

    /**
     * Every notification's tap opens the Visit activity. Request code 0 and flags 0 mean all
     * factories share one PendingIntent for this.
     */
    private static PendingIntent getVisit(Context mContext) {
        Intent resultIntent = new Intent(mContext, Visit.class);
        return
                PendingIntent.getActivity(mContext, 0,
                        resultIntent, 0);
    }

    /**
     * The replacement shown instead of the full notification on a secure lock screen. Its text is
     * generic, so no pet name appears there.
     */
    private static Notification getPublicInteraction(Context mContext) {
        return new android.support.v7.app.NotificationCompat.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.notification_public_title))
                .setContentText(mContext.getString(R.string.notification_public_text))
                .setSmallIcon(R.drawable.ic_stat_ic_notification2)
                .build();
    }

    /**
     * Applies the settings common to all factories: auto-cancel on tap, the Visit content intent,
     * the orange accent colour and the public version.
     */
    private static void initializeNotificationBuilder(NotificationCompat.Builder builder, Context mContext) {
        builder
                .setAutoCancel(true)
                .setContentIntent(getVisit(mContext))
                .setColor(mContext.getResources().getColor(R.color.md_orange_500))
                .setPublicVersion(getPublicInteraction(mContext));
        // Category and priority are set only on API 21 and above. Older devices get the builder's
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder
                    .setCategory(Notification.CATEGORY_STATUS)
                    .setPriority(Notification.PRIORITY_DEFAULT);
    }

    /**
     * Picks the wear background from stored settings. While the egg flag is set it keeps
     * indoors_day. Otherwise the pet's species supplies the drawable, chosen by the lamp flag.
     */
    private static NotificationCompat.WearableExtender getExtender(Context mContext, NotificationCompat.Action action) {
        SettingsManager sm = new SettingsManager(mContext);
        int background = R.drawable.indoors_day;
        // The Pet is built only when the egg flag is false, so species lookup never runs during
        // the egg stage.
        if(!sm.getBoolean(R.string.sm_pet_isegg)) {
            Pet p = new Pet(new SettingsManager(mContext));
            PetSpecies ps = p.getSpecies();
            background = ps.getBackgroundDrawable(sm.getBoolean(R.string.sm_lamp));
        }
        // Decodes the full resource into a Bitmap on every call, once per built notification.
        Bitmap bg = BitmapFactory.decodeResource(mContext.getResources(), background);
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setHintHideIcon(true)
                .setBackground(bg);
        // A null action is allowed, and stepsHeard relies on this to build a notification without
        // a wear button.
        if(action!=null) {
            wearableExtender.addAction(action);
        }

        return wearableExtender;
    }
}
