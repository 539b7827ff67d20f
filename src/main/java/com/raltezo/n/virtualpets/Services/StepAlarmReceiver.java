/*
 * Checks on the virtual pet about every half hour from a repeating alarm. Each broadcast builds a
 * Google API client, and once it connects the work splits in two. A worker thread reads today's
 * step total from the Fitness history and, depending on whether the stored pet is an egg or a
 * hatched pet, posts reminders through sendNotification. Meanwhile the callback thread, when
 * vitals are due, appends health and happiness samples to long-term lists and rolls random chances
 * for running away, death and mating against species limits. Both threads share the
 * SettingsManager in sm[0], and onConnected ends by writing a cloud snapshot without waiting for
 * the worker thread.
 */
package com.raltezo.n.virtualpets.Services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Objects.CommaArray;
import com.raltezo.n.virtualpets.Objects.Egg;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.Objects.PetVitals;
import com.raltezo.n.virtualpets.Objects.SleepCycle;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.GPG;
import com.raltezo.n.virtualpets.Utils.NotificationUtils;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.wearable.Wearable;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**StepAlarmReceiver - Periodically reads today's step count, sends pet reminder notifications
 * and updates the pet's vitals.
 */
public class StepAlarmReceiver extends BroadcastReceiver implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    private static final String TAG  = "virtualpets:stepalarm";
    /**
     * Thirty minutes in milliseconds (1,800,000), used by setAlarm as the repeat interval; since
     * the alarm is inexact, the system may shift each firing.
     */
    private static int PERIOD = 30*60*1000;
    //GoogleAPI connection
    GoogleApiClient gapi;
    //Context
    Context mContext;
    //Notification Manager Compat
    NotificationManagerCompat mNotificationManager;
    //SettingsManager
    SettingsManager[] sm;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received event");
        mContext = context;
        // onReceive only starts the connection and returns; the pet checks run later in
        // onConnected, which reads mContext and gapi from these fields. Fitness history and
        // Wearable are added only if available.
        gapi = new GoogleApiClient.Builder(mContext)
                .addApi(Drive.API)
                .addApi(Games.API)
                .addApi(Plus.API)
                .addApiIfAvailable(Wearable.API)    //Is in use if it is available, otherwise ignores
                .addApiIfAvailable(Fitness.HISTORY_API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addScope(Games.SCOPE_GAMES)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        gapi.connect();
    }
    public void setAlarm(Context context) {
        // Skips scheduling when the broadcast is already pending, so repeated calls do not reset
        // the half-hour cycle.
        if(!isAlarmAlreadySet(context, StepAlarmReceiver.class)) {
            Calendar cal = Calendar.getInstance();
            Intent intent = new Intent(context, StepAlarmReceiver.class);
            // The request code and the intent target must match isAlarmAlreadySet exactly, or that
            // check would never find this alarm. FLAG_CANCEL_CURRENT replaces any existing intent
            // with the same key.
            PendingIntent sender = PendingIntent.getBroadcast(context, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Log.d(TAG, ""+PERIOD);
            // The start time is the current time, so the first broadcast is due right away, then
            // about every PERIOD milliseconds. The alarm also fires while the device sleeps.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), PERIOD, sender);
        }
    }
    /**
     * Checks for the broadcast PendingIntent that setAlarm schedules for cls, request code 192837.
     * FLAG_NO_CREATE returns null instead of creating one.
     */
    private static boolean isAlarmAlreadySet(Context c, Class cls){
        Intent intent = new Intent(c, cls);
        PendingIntent pi = PendingIntent.getBroadcast(c, 192837, intent, PendingIntent.FLAG_NO_CREATE);
        return pi != null;
    }

    /**
     * How much old age lowers the death odds, by days past getGrowthAges()[3]. The first matching
     * branch wins, the oldest first: more than two weeks lowers the odds by one, more than eight
     * by five.
     */
    private static int oldAgePenalty(int daysPastGrowth) {
        // Between four and six weeks past gives two, and between six and eight weeks gives three.
        // For example, 45 days past skips the first test (45 ≤ 56), passes the second (45 > 42)
        // and returns 3.
        if(daysPastGrowth > 8*7){
            return 5;
        } else if(daysPastGrowth > 6*7){
            return 3;
        } else if(daysPastGrowth > 4*7) {
            return 2;
        } else if(daysPastGrowth > 2*7) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A fresh settings instance is created for each connection. The worker thread below
        // replaces sm[0] again, while this thread keeps using it in the vitals block.
        sm = new SettingsManager[]{new SettingsManager(mContext)};
        Log.d(TAG, "Connected");
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.google.android.gms.common.api.PendingResult<DailyTotalResult> result = Fitness.HistoryApi.readDailyTotal(gapi, DataType.TYPE_STEP_COUNT_DELTA);
                // await blocks for up to 30 seconds, which is why the read runs on its own thread
                // and not in this callback.
                DailyTotalResult totalResult = result.await(30, TimeUnit.SECONDS);
                if (totalResult.getStatus().isSuccess()) {
                    DataSet totalSet = totalResult.getTotal();
                    // An empty data set means no steps were recorded today and counts as 0.
                    // Otherwise the step field of the first data point is the day's total.
                    long total = totalSet.isEmpty()
                            ? 0
                            : totalSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                    Log.d(TAG, "Notifications? "+sm[0].getBoolean(R.string.pref_key_notifications, true));
                    // This must be set before any sendNotification call, which posts through this
                    // manager.
                    mNotificationManager = NotificationManagerCompat.from(mContext);
                    // This replaces the shared instance. From here on, both threads read the new
                    // instance.
                    sm[0] = new SettingsManager(mContext);
                    if(sm[0].getBoolean(R.string.sm_debug_secret)) {
                        sendNotification(NotificationUtils.BACKGROUND_SERVICE_EXECUTED,
                                NotificationUtils.stepsHeard(mContext));
                    }
                    // An egg gets today's step total as its progress, and the hatch notice is sent
                    // once canHatch reports it is ready.
                    if(sm[0].getBoolean(R.string.sm_pet_exists) && sm[0].getBoolean(R.string.sm_pet_isegg)){
                        Egg benedict = new Egg(sm[0]);
                        benedict.setCurrentSteps((int) total);
                        if(benedict.canHatch()){
                            sendNotification(NotificationUtils.READY_TO_HATCH,
                                    NotificationUtils.readyToHatch(mContext));
                        }
                    } else if(!sm[0].getBoolean(R.string.sm_pet_isegg)) {
                        Pet p = new Pet(sm[0]);
                        // The starving notice takes priority over the plain food notice, so at
                        // most one of the two is sent on each run.
                        if(p.lastFed() > 72) {
                            sendNotification(NotificationUtils.NEEDS_FOOD_STARVING,
                                    NotificationUtils.needsFoodStarving(mContext));
                        } else if (p.needsFood()) {
                            sendNotification(NotificationUtils.NEEDS_FOOD,
                                    NotificationUtils.needsFood(mContext));
                        }

                        if(p.needsCleaning()){
                            sendNotification(NotificationUtils.NEEDS_CLEANING,
                                    NotificationUtils.needsCleaning(mContext));
                        }

                        if(p.needsLove()){
                            sendNotification(NotificationUtils.NEEDS_LOVE,
                                    NotificationUtils.needsLove(mContext));
                        }

                        SleepCycle bedtime = new SleepCycle(sm[0].getString(R.string.sm_pet_sleep_cycles));
                        // This requires more than four hours since the last sleep, and fewer steps
                        // than 250 for each whole hour since then. For example, 23,400,000 ms
                        // truncates to 6 hours, giving a threshold of 1,500 steps.
                        if(bedtime.timeSinceLastSleep() > 4*60*60*1000 && p.getSteps() < bedtime.timeSinceLastSleep() / 1000 / 60 / 60 * 250) {
                            sendNotification(NotificationUtils.NEEDS_WALK,
                                    NotificationUtils.needsWalking(mContext));
                        }
                        // A pet that is still asleep more than eight hours after its last sleep
                        // gets a wake notice. sendNotification lets NEEDS_WAKE through even when
                        // other pet notices are held back.
                        if(p.isAsleep() && bedtime.timeSinceLastSleep() > 8*60*60*1000) {
                            sendNotification(NotificationUtils.NEEDS_WAKE,
                                    NotificationUtils.needsWaking(mContext));
                        }
                    }
                    Log.d(TAG, "You've walked " + total + " steps today");
                } else {
                    Log.d(TAG, "You've walked an unknown number of steps today");
                }
            }
        }).start();
        // This block runs on the callback thread right after the worker starts, whatever the step
        // read returns. It applies only to a hatched pet that exists.
        if(sm[0].getBoolean(R.string.sm_pet_exists) && !sm[0].getBoolean(R.string.sm_pet_isegg)) {
            mNotificationManager = NotificationManagerCompat.from(mContext);
            PetVitals pv = new PetVitals(sm[0].getString(R.string.sm_pet_vitals), mContext);
            Pet p = new Pet(sm[0]);
            CommaArray fit = new CommaArray(sm[0].getString(R.string.sm_pet_longterm_fitness));
            Log.d(TAG, "Fit size is "+fit.size());
            Log.d(TAG, p.getHealth()+", "+p.getHappiness()+"");
            Log.d(TAG, fit.toString());
            // The checked time is stamped first, and the rest of the updates in this branch happen
            // only when a refresh is due.
            if (pv.shouldRefreshVitals()) {
                PetSpecies ps = p.getSpecies();
                pv.updateCheckedTime();
                if (pv.shouldGetSicker()) {
                    if (p.isAlive())
                        pv.makeSicker();
                }
                // The current health and happiness are appended to their long-term comma lists.
                // The lists are then read back, so the averages below include this sample.
                sm[0].setString(R.string.sm_pet_longterm_fitness, (new CommaArray(sm[0].getString(R.string.sm_pet_longterm_fitness)))
                        .add(p.getHealth() + "")
                        .toString());
                sm[0].setString(R.string.sm_pet_longterm_happiness, (new CommaArray(sm[0].getString(R.string.sm_pet_longterm_happiness)))
                        .add(p.getHappiness() + "")
                        .toString());
                CommaArray updatedFit = new CommaArray(sm[0].getString(R.string.sm_pet_longterm_fitness));
                CommaArray happiness = new CommaArray(sm[0].getString(R.string.sm_pet_longterm_happiness));
                // Going more than 24*7 without food while awake kills the pet, regardless of the
                // random rolls below.
                if (p.lastFed() > 24 * 7 && !(p.isAsleep())) {
                    pv.died();
                }
                // When happiness is below the species' first affection value, the pet runs away
                // with probability getFleeRate on this refresh.
                if (p.getHappiness() < ps.getAffectionLibidos()[0]) {
                    double runawayF = Math.random();
                    if (runawayF < ps.getFleeRate()) {
                        pv.ranAway(true);
                    }
                }

                if (updatedFit.size() >= 8 && updatedFit.averageDelta() < -2 && !(p.isAsleep())) {
                    if (p.getAgeInDays() > ps.getGrowthAges()[0] && p.getAgeInDays() <= ps.getGrowthAges()[2]) {
                        if (Math.random() < 0) {
                            pv.makeSicker();
                        }
                    } else {
                        if (Math.random() < 0) {
                            pv.makeSicker();
                        }
                    }
                }
                // The pet dies when a uniform random number falls below 1/deathodds, so a higher
                // value means a lower chance. For example, a fitness average of 60 (+1), happiness
                // of 40 (−2), 45 days past growth (−3) and being asleep (−1) give 7+1−2−3−1 = 2, a
                // 50% chance.
                int deathodds = 7;
                double deathfloat = Math.random();
                // The adjustments from averages are used only with more than eight fitness samples
                // and at least eight happiness samples. Otherwise, the branch below applies just
                // the age penalty.
                if (updatedFit.size() > 8 && happiness.size() >= 8 && p.getAgeInDays() > ps.getGrowthAges()[3]) {
                    if (updatedFit.average() > 75) {
                        deathodds += 2;
                    } else if (updatedFit.average() > 50) {
                        deathodds += 1;
                    } else if (updatedFit.average() > 25) {
                        deathodds -= 1;
                    } else {
                        deathodds -= 2;
                    }
                    if (happiness.average() > 80) {
                        deathodds += 2;
                    } else if (happiness.average() > 50) {
                        deathodds += 1;
                    } else {
                        deathodds -= 2;
                    }

                    Log.d(TAG, "Compare ages: "+p.getAgeInDays()+", "+ps.getGrowthAges()[3]);
                    deathodds -= oldAgePenalty(p.getAgeInDays() - ps.getGrowthAges()[3]);

                    if(p.isAsleep()){
                        deathodds -= 1;
                    }
                    if (deathfloat < 1. / (deathodds * 1.)) {
                        pv.died();
                    }
                }else if (p.getAgeInDays() > ps.getGrowthAges()[3]) { //Calc death at old age without making vits
                    deathodds -= oldAgePenalty(p.getAgeInDays() - ps.getGrowthAges()[3]);

                    if (deathfloat < 1. / (deathodds * 1.)) {
                        pv.died();
                    }
                }
                // In debug mode, notification id 1002 shows the illness level, the death roll
                // against its odds, both averages and the age against the last growth age.
                if(sm[0].getBoolean(R.string.sm_debug_secret)) {
                    NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(mContext)
                            .setContentTitle("Vitals changed")
                            .setContentText("Status is " + pv.getIllnessLevel())
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText("Status is " + pv.getIllnessLevel()+", "
                                            + deathfloat + "/"+ deathodds+" Fit:"+updatedFit.average()+" Hap:"
                                            +happiness.average()+" age:"+p.getAgeInDays()
                                            +"/"+ps.getGrowthAges()[3]))
                            .setSmallIcon(R.drawable.ic_stat_ic_notification2);
                    mNotificationManager.notify(1002, builder.build());
                }
                // Mating needs at least eight happiness samples, an average over the range
                // starting at size−8 that lies strictly between the first two affection values,
                // and an age strictly between the second and third growth ages.
                if(happiness.size() >= 8
                        && happiness.getRange(happiness.size()-8).average() > ps.getAffectionLibidos()[0]
                        && happiness.getRange(happiness.size()-8).average() < ps.getAffectionLibidos()[1]
                        && p.getAgeInDays() > ps.getGrowthAges()[1]
                        && p.getAgeInDays() < ps.getGrowthAges()[2]) {
                    if(pv.wouldMate() && !p.isAsleep()) {
                        // The floating-point division gives a chance of 1 in the third affection
                        // value. For example, a value of 4 gives 0.25.
                        if (Math.random() < 1.0/ps.getAffectionLibidos()[2])
                            pv.mated();
                    }
                }
            } else {
                // The debug notice reuses id 1002, so it replaces any earlier vitals notice
                // instead of adding one.
                if(sm[0].getBoolean(R.string.sm_debug_secret)) {
                    NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(mContext)
                            .setContentTitle("Vitals didn't changed")
                            .setContentText("Status is " + pv.getIllnessLevel())
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText("Updated last " + pv.getCheckedTimeInHours() + " hours ago, " + new Date().getTime() + "; " + pv.getCheckedTime() + "--" + pv.shouldRefreshVitals()))
                            .setSmallIcon(R.drawable.ic_stat_ic_notification2);
                    mNotificationManager.notify(1002, builder.build());
                }
            }
        }
        //Write out the pet data
        GPG.writeSnapshot(mContext, gapi, new GPG.CloudSaveListener() {
            @Override
            public void onTaskComplete() {
                // This only logs. The snapshot write is started on every connection, whether or
                // not the vitals were refreshed.
                Log.d(TAG, "Writing out stepalarmreceiver");
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failed connection means onConnected never runs, so that broadcast produces no notices,
     * vitals changes or snapshot.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * sh doubles as the notification id, so a newer notice of the same kind replaces the older
     * one. Nothing is posted when the notifications preference is off (it defaults to on) or when
     * n is null.
     */
    public void sendNotification(int sh, Notification n) {
        if(sm[0].getBoolean(R.string.pref_key_notifications, true)) {
            if(n != null) {
                // For an existing hatched pet, notices go out only when the lamp flag is set or
                // the notice is NEEDS_WAKE. With no pet, or with an egg, they always go out.
                if(!sm[0].getBoolean(R.string.sm_pet_exists) || sm[0].getBoolean(R.string.sm_pet_isegg)
                        || sm[0].getBoolean(R.string.sm_lamp) || sh == NotificationUtils.NEEDS_WAKE) {
                    mNotificationManager.notify(sh, n);
                }
            }
        }
    }
}
