/*
 * Checks the phone's background work under Robolectric: the boot receiver's repeating step alarm,
 * what StepAlarmReceiver does when that alarm fires for an egg or a hungry pet, the wearable
 * notification actions and message listener, GPGService's leaderboard and achievement handling,
 * the signed-out cloud save paths, and StepListener's restart. Work is triggered by sending the
 * PendingIntents and intents the system would send, then letting queued work run through Host's
 * run, runUntil and runStartedServices. Results are read from the shadow notification manager,
 * settings and StandInState.
 */
package com.raltezo.n.virtualpets.Services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.SignInActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.StandInState;
import com.google.android.gms.fitness.HistoryApi;
import com.google.android.gms.games.Games;
import com.google.android.gms.wearable.Wearable;
import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Home;
import com.raltezo.n.virtualpets.MobileActivities.Config;
import com.raltezo.n.virtualpets.Objects.CommaArray;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.ConnectionUtils;
import com.raltezo.n.virtualpets.Utils.GPG;
import com.raltezo.n.virtualpets.Utils.NotificationUtils;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.raltezo.n.virtualpets.Host;

import static com.raltezo.n.virtualpets.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Sends the earliest scheduled alarm's PendingIntent by hand, as the system would, then gives
     * the receiver's work time to run.
     */
    private void fireAlarm() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        run(1000);
    }

    @Test
    public void bootArmsTheRepeatingStepAlarm() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        run(100);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // 30 * 60 * 1000 ms is a 30-minute repeat.
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(StepAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmCountsAnEggsStepsAndSaysWhenItCanHatch() throws Exception {
        // A Fish egg with 6500 recorded steps; setAlarm arms the receiver and fireAlarm runs it
        // once.
        giveEgg(PetSpecies.FISH);
        HistoryApi.recordSteps(app, 6500);
        new StepAlarmReceiver().setAlarm(app);
        fireAlarm();
        runUntil(() -> shadowOf(notifications).getNotification(NotificationUtils.READY_TO_HATCH) != null);
        // The alarm copies today's 6500 steps into the egg's step list, enough for a Fish to
        // hatch.
        assertEquals("6500", settings().getString(R.string.sm_pet_egg_steps_list));
        Notification hatch = shadowOf(notifications).getNotification(NotificationUtils.READY_TO_HATCH);
        assertNotNull(hatch);
        assertEquals(app.getString(R.string.notification_egg_hatch), hatch.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void alarmRemindsOfAHungryPetAndRefreshesItsVitals() throws Exception {
        givePet(PetSpecies.PUPPY, "Rex");
        SettingsManager sm = settings();
        // The last meal is 80 hours back, and the reminder expected is the starving one, whose
        // title carries the pet's name.
        sm.setString(R.string.sm_pet_fed, "" + (System.currentTimeMillis() - 80 * 3600 * 1000L));
        new StepAlarmReceiver().setAlarm(app);
        fireAlarm();
        runUntil(() -> shadowOf(notifications).getNotification(NotificationUtils.NEEDS_FOOD_STARVING) != null);
        Notification starving = shadowOf(notifications).getNotification(NotificationUtils.NEEDS_FOOD_STARVING);
        assertEquals(String.format(app.getString(R.string.notification_hungry_starving), "Rex"),
                starving.extras.getString(Notification.EXTRA_TITLE));
        // Vitals were due: checked now, and with no medicine for hours the living pet got sicker;
        // one entry on each long-term list, and the cloud save.
        assertEquals(1, new com.raltezo.n.virtualpets.Objects.Pet(sm).getVitals().getIllnessLevel());
        assertTrue(Long.parseLong(new CommaArray(sm.getString(R.string.sm_pet_vitals)).get(0)) > System.currentTimeMillis() - 60000);
        assertEquals(1, new CommaArray(sm.getString(R.string.sm_pet_longterm_fitness)).size());
        assertEquals(1, new CommaArray(sm.getString(R.string.sm_pet_longterm_happiness)).size());
        runUntil(Host::cloudSaved);
    }

    @Test
    public void noReminderWhenNotificationsAreOff() throws Exception {
        givePet(PetSpecies.PUPPY, "Rex");
        settings().setString(R.string.sm_pet_fed, "" + (System.currentTimeMillis() - 80 * 3600 * 1000L));
        // This is the same starving setup as above, but with notifications off.
        settings().setBoolean(R.string.pref_key_notifications, false);
        new StepAlarmReceiver().setAlarm(app);
        fireAlarm();
        // The reminder would come from the alarm's step thread within this time.
        run(3000);
        // No notification of any kind may be posted.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void reminderWatchActionPushesAndTellsTheWatch() throws Exception {
        givePet(PetSpecies.PUPPY, "Rex");
        // needsFood returns the notification it built, so its wearable action can be fired
        // directly.
        Notification hungry = NotificationUtils.needsFood(app);
        new NotificationCompat.WearableExtender(hungry).getActions().get(0).actionIntent.send();
        // The action starts exactly one service, which is run here.
        assertEquals(1, runStartedServices());
        run(300);
        // The settings push and the action code both reach the app's listener on the node.
        boolean notified = false;
        Intent delivered;
        // The loop drains every started service and requires each to be the MessageListener; it
        // sets notified only for the "/notification" path whose bytes read as ACTION_FEED's
        // decimal text.
        while ((delivered = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(MessageListener.class.getName(), delivered.getComponent().getClassName());
            if ("/notification".equals(delivered.getStringExtra("com.google.android.gms.wearable.MESSAGE_PATH"))
                    && new String(delivered.getByteArrayExtra("com.google.android.gms.wearable.BYTES")).equals("" + NotificationActions.ACTION_FEED))
                notified = true;
        }
        assertTrue(notified);
    }

    @Test
    public void eachReminderKeepsItsOwnWatchAction() throws Exception {
        givePet(PetSpecies.PUPPY, "Rex");
        // The feed reminder is built before the clean one; PendingIntents that differ only in
        // extras match each other, so the clean action keeping ACTION_CLEAN shows that the two are
        // kept apart.
        settings().setString(R.string.sm_pet_fed, "" + (System.currentTimeMillis() - 4 * 3600 * 1000L));
        NotificationUtils.needsFood(app);
        Notification dirty = NotificationUtils.needsCleaning(app);
        new NotificationCompat.WearableExtender(dirty).getActions().get(0).actionIntent.send();
        assertEquals(NotificationActions.ACTION_CLEAN, shadowOf(app).getNextStartedService().getIntExtra(NotificationActions.ACTION_WATCH, 0));
    }

    @Test
    public void listenerWritesPulledDataAndSavesItToTheCloud() throws Exception {
        // The other side pushes its settings through the data layer.
        SettingsManager other = settings();
        other.setString(R.string.sm_pet_name, "FromWatch");
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.connect();
        run(200);
        other.setSyncableSettingsManager(client);
        other.pushData();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();

        // The push delivers one service start, and running it writes the pulled data back.
        assertEquals(1, runStartedServices());
        assertEquals("FromWatch", settings().getString(R.string.sm_pet_name));
        runUntil(Host::cloudSaved);
        // The preferences are cleared again, so loading the snapshot must bring FromWatch back
        // from the cloud.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        GoogleApiClient games = new GoogleApiClient.Builder(app).addApi(Games.API).build();
        games.connect();
        run(200);
        GPG.loadFromSnapshot(app, games, null);
        runUntil(() -> settings().getString(R.string.sm_pet_name).equals("FromWatch"));
    }

    @Test
    public void listenerOpensSetupAndPassesScoresOn() throws Exception {
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.connect();
        run(200);
        // The "config" message on CONFIGURATION_PATH makes the listener start the setup wizard.
        new ConnectionUtils.NodeManager(client, "phone", "/x").broadcast("config", MessageListener.CONFIGURATION_PATH);
        run(100);
        runStartedServices();
        assertEquals(Config.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The score travels as text; services are run in two rounds with waits between before the
        // mole leaderboard is read for 420.
        new ConnectionUtils.NodeManager(client, "phone", "/x").broadcast("420", MessageListener.GPG_MOLE_WHACK);
        run(100);
        runStartedServices();
        run(300);
        runStartedServices();
        run(300);
        assertEquals(420, StandInState.of(app).getLong("leaderboard_" + app.getString(R.string.gpg_leaderboard_mole), 0));
    }

    private void score(int leaderboard, int score) {
        // EXTRA_ACTION is given the EXTRA_LEADERBOARD_ID constant itself as its value, and the
        // score is sent as text.
        Intent i = new Intent(app, GPGService.class);
        i.putExtra(GPGService.EXTRA_SCORE, "" + score);
        i.putExtra(GPGService.EXTRA_ACTION, GPGService.EXTRA_LEADERBOARD_ID);
        i.putExtra(GPGService.EXTRA_LEADERBOARD_ID, app.getString(leaderboard));
        // handleIntent runs the IntentService's work directly on the test thread; run then lets
        // its client callbacks finish.
        GPGService service = Robolectric.buildIntentService(GPGService.class, i).create().handleIntent().get();
        run(300);
        // Done with its work, the service lets go of its connection.
        assertFalse(((GoogleApiClient) field(service, "mGoogleApiClient")).isConnected());
    }

    private boolean unlocked(int achievement) {
        return StandInState.of(app).getBoolean("achievement_unlocked_" + app.getString(achievement), false);
    }

    @Test
    public void scoresUnlockEachTierReached() {
        // 320 on the carrot board unlocks bronze and silver but not golden, and does not make a
        // game master.
        score(R.string.gpg_leaderboard_carrot, 320);
        assertEquals(320, StandInState.of(app).getLong("leaderboard_" + app.getString(R.string.gpg_leaderboard_carrot), 0));
        assertTrue(unlocked(R.string.gpg_achievement_bronze_carrot));
        assertTrue(unlocked(R.string.gpg_achievement_silver_carrot));
        assertFalse(unlocked(R.string.gpg_achievement_golden_carrot));
        assertFalse(settings().getBoolean(R.string.sm_game_master));

        // 1600 on the swimmer board reaches golden sushi and sets game master, while golden carrot
        // stays locked, so tiers are counted per leaderboard.
        score(R.string.gpg_leaderboard_swimmer, 1600);
        assertTrue(unlocked(R.string.gpg_achievement_golden_sushi));
        assertFalse(unlocked(R.string.gpg_achievement_golden_carrot));
        assertTrue(settings().getBoolean(R.string.sm_game_master));
    }

    @Test
    public void weSpyRanksLowerScoresHigher() {
        // 2000 on the wespy board unlocks bronze and silver but not golden.
        score(R.string.gpg_leaderboard_wespy, 2000);
        assertTrue(unlocked(R.string.gpg_achievement_bronze_soursop));
        assertTrue(unlocked(R.string.gpg_achievement_silver_soursop));
        assertFalse(unlocked(R.string.gpg_achievement_golden_soursop));
    }

    @Test
    public void signedOutCloudSaveAsksToSignInFromTheLauncher() throws Exception {
        // With notifications on and the player signed out, a cloud save attempt posts notification
        // 905, whose tap opens the launcher.
        settings().setBoolean(R.string.pref_key_notifications, true);
        GoogleApiClient games = new GoogleApiClient.Builder(app).addApi(Games.API).build();
        games.connect();
        run(200);
        Games.signOut(games);
        GPG.writeSnapshot(app, games, null);
        runUntil(() -> shadowOf(notifications).getNotification(905) != null);
        Notification signIn = shadowOf(notifications).getNotification(905);
        assertEquals(Home.class.getName(), shadowOf(signIn.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void signedOutPlayerScoresNothingUntilTheLauncherSignsThemIn() {
        // Rex is saved to the cloud while signed in; then the player signs out and the local name
        // becomes Max.
        givePet(PetSpecies.PUPPY, "Rex");
        GoogleApiClient games = new GoogleApiClient.Builder(app).addApi(Games.API).build();
        games.connect();
        run(200);
        GPG.writeSnapshot(app, games, null);
        runUntil(Host::cloudSaved);
        Games.signOut(games);
        settings().setString(R.string.sm_pet_name, "Max");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        run(500);
        // While signed out the score is dropped and no restore happens: the board stays at 0 and
        // the name stays Max.
        score(R.string.gpg_leaderboard_carrot, 320);
        assertEquals("Max", settings().getString(R.string.sm_pet_name));
        assertEquals(0, StandInState.of(app).getLong("leaderboard_" + app.getString(R.string.gpg_leaderboard_carrot), 0));
        // The launcher asked for sign-in; the sign-in screen's result is fed back to it, after
        // which the cloud save restores Rex.
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity signedIn = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
        shadowOf(home).receiveResult(signIn, shadowOf(signedIn).getResultCode(), null);
        run(500);
        assertEquals("Rex", settings().getString(R.string.sm_pet_name));
    }

    @Test
    public void stepListenerRequestsUpdatesAndComesBack() {
        // startCommand(0, 1) passes no flags and a start id of 1.
        org.robolectric.android.controller.ServiceController<StepListener> listener =
                Robolectric.buildService(StepListener.class).create().startCommand(0, 1);
        run(300);
        // The listener asks for activity updates every 1000 ms.
        assertEquals(1000, StandInState.of(app).getLong("activity_updates_interval", 0));
        listener.destroy();
        run(100);
        // Destroying the listener starts it again.
        assertEquals(StepListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
