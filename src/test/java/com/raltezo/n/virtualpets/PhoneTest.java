/*
 * Walks the phone app's screens under Robolectric: the launcher's first run and buttons, the setup
 * wizard, the nursery in picking and browsing modes, the Visit screen's care, hatch, stats and
 * share flows, the guidebook, the settings screen and the sound test. State is arranged through
 * the Host helpers and settings(), and screens are built with Robolectric. Outcomes are read from
 * settings, views, dialogs and the shadow application's queues of started activities and services.
 * Those queues are consumed as they are read, so the order of clicks and nextActivity calls must
 * match.
 */
package com.raltezo.n.virtualpets;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.StandInState;
import com.google.android.gms.fitness.HistoryApi;
import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.MobileActivities.ApplicationSettings;
import com.raltezo.n.virtualpets.MobileActivities.Config;
import com.raltezo.n.virtualpets.MobileActivities.Guidebook;
import com.raltezo.n.virtualpets.MobileActivities.SoundTest;
import com.raltezo.n.virtualpets.MobileActivities.Stasis;
import com.raltezo.n.virtualpets.MobileActivities.Store;
import com.raltezo.n.virtualpets.MobileActivities.Visit;
import com.raltezo.n.virtualpets.Objects.CommaArray;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.Games.MoleWhack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static com.raltezo.n.virtualpets.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next started activity from the shadow queue, so each call consumes one entry; it
     * throws a NullPointerException if nothing was started.
     */
    private String nextActivity() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensSetupOnFirstRunAndEachScreen() {
        // On a fresh install sm_config is false, so the launcher first starts the setup wizard.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        run(300);
        // The Config entry is consumed first, so each button below is matched with the screen it
        // starts.
        assertEquals(Config.class.getName(), nextActivity());
        home.findViewById(R.id.home_visit).performClick();
        assertEquals(Visit.class.getName(), nextActivity());
        home.findViewById(R.id.home_store).performClick();
        assertEquals(Store.class.getName(), nextActivity());
        home.findViewById(R.id.home_guidebook).performClick();
        assertEquals(Guidebook.class.getName(), nextActivity());
        home.findViewById(R.id.home_settings).performClick();
        assertEquals(ApplicationSettings.class.getName(), nextActivity());
    }

    @Test
    public void launcherShowsThePetAndRestoresTheCloudSave() throws Exception {
        givePet(PetSpecies.PUPPY, "Rex");
        // A save in the cloud from another install names the pet Max.
        settings().setString(R.string.sm_pet_name, "Max");
        com.google.android.gms.common.api.GoogleApiClient games = new com.google.android.gms.common.api.GoogleApiClient.Builder(app)
                .addApi(com.google.android.gms.games.Games.API).build();
        games.connect();
        run(200);
        com.raltezo.n.virtualpets.Utils.GPG.writeSnapshot(app, games, null);
        // The local name is set back to Rex after the upload, so seeing Max after launch means it
        // came from the cloud save.
        runUntil(Host::cloudSaved);
        settings().setString(R.string.sm_pet_name, "Rex");

        // Launching with an existing pet restores the cloud save, arms an alarm and starts the
        // StepListener service.
        Robolectric.buildActivity(Home.class).setup();
        runUntil(() -> settings().getString(R.string.sm_pet_name).equals("Max"));
        assertTrue(shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
        assertEquals("com.raltezo.n.virtualpets.Services.StepListener", shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void setupWizardFinishes() {
        Config config = Robolectric.buildActivity(Config.class).setup().get();
        run(100);
        // The wizard opens on its welcome text and its next button already reads as finish, so one
        // click completes it.
        assertTrue(((TextView) config.findViewById(R.id.textView)).getText().toString().startsWith("Welcome"));
        View next = config.findViewById(org.priratra.wizardroid.R.id.wizard_next_button);
        assertEquals(app.getString(org.priratra.wizardroid.R.string.action_finish), ((TextView) next).getText());
        next.performClick();
        assertTrue(settings().getBoolean(R.string.sm_config));
        // Finishing records setup as done, sets sm_build to 1 and closes the wizard.
        assertEquals(1, settings().getInt(R.string.sm_build));
        assertTrue(config.isFinishing());
    }

    /** The nursery, opened from the launcher: picking mode by its "Pick an egg" button. */
    private RecyclerView nursery(boolean picking) {
        // Home's setup starts activities of its own; the empty-bodied loop drains them so that the
        // Stasis intent is next.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Button button = (Button) home.findViewById(picking ? R.id.home_pick_egg : R.id.home_nursery);
        assertEquals(picking ? "Pick an egg" : "Nursery", button.getText());
        button.performClick();
        // Stasis is built from the exact intent the button started, so it sees what the launcher
        // sent.
        Stasis stasis = Robolectric.buildActivity(Stasis.class, shadowOf(app).getNextStartedActivity()).setup().get();
        run(300);
        return (RecyclerView) stasis.findViewById(R.id.recycler);
    }

    @Test
    public void nurseryPicksAnEggToRaise() {
        // The rabbit's entry is in the egg-step form, which the nursery shows as a rabbit.
        settings().setString(R.string.sm_stasis, R.string.species_fish + "," + app.getString(R.string.sm_pet_egg_steps_curr));
        // Entry 0 is the Fish and entry 1 is the egg-step entry.
        RecyclerView eggs = nursery(true);
        assertEquals("Rabbit egg", ((TextView) eggs.getChildAt(1).findViewWithTag("pet")).getText());
        // The tap reaches the card's own onClick through the nursery's item listener.
        tap(eggs, eggs.getChildAt(1));
        confirm();
        // Picking makes the Rabbit egg the current pet and removes it from the nursery list,
        // leaving only the Fish.
        assertTrue(settings().getBoolean(R.string.sm_pet_isegg));
        assertEquals("Rabbit", settings().getString(R.string.sm_pet_species));
        assertEquals("" + R.string.species_fish, settings().getString(R.string.sm_stasis));
    }

    @Test
    public void nurseryDonatesAnEggOnALongPress() {
        // The Rabbit comes first and the Fish second.
        settings().setString(R.string.sm_stasis, R.string.species_rabbit + "," + R.string.species_fish);
        RecyclerView eggs = nursery(false);
        // A long press on the Rabbit card at position 0 asks whether to donate it.
        longPress(eggs, eggs.getChildAt(0));
        assertTrue(dialogText().startsWith("Donate egg?"));
        confirm();
        // Donating removes the Rabbit from sm_stasis.
        assertEquals("" + R.string.species_fish, settings().getString(R.string.sm_stasis));
        // The refreshed nursery asks once again.
        int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        longPress(eggs, eggs.getChildAt(0));
        assertEquals(shown + 1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void emptyNurseryOffersTheStore() {
        // Nothing is set in sm_stasis, so the nursery has no eggs and offers the Store instead.
        nursery(false);
        assertTrue(dialogText().startsWith("You have no eggs!"));
        confirm();
        assertEquals(Store.class.getName(), nextActivity());
    }

    @Test
    public void visitHatchesAndNamesAnEgg() {
        // The step alarm counted today's steps into the egg.
        giveEgg(PetSpecies.PUPPY).setCurrentSteps(8000);
        // The fitness history gets the same 8000 steps the egg holds, and the age label shows that
        // count.
        HistoryApi.recordSteps(app, 8000);
        Visit visit = Robolectric.buildActivity(Visit.class).setup().get();
        run(1000);
        assertEquals("8000 steps", ((TextView) visit.findViewById(R.id.pet_age)).getText());
        // Hatching is confirmed, then the naming dialog is filled and confirmed.
        visit.findViewById(R.id.button_hatch).performClick();
        confirm("Hatch egg");
        dialog("Name your pet").getInputEditText().setText("Biscuit");
        confirm("Name your pet");
        assertFalse(settings().getBoolean(R.string.sm_pet_isegg));
        assertEquals("Biscuit", new Pet(settings()).getName());
        // The new name is both stored and shown without rebuilding the screen.
        assertEquals("Biscuit", ((TextView) visit.findViewById(R.id.pet_name)).getText());
    }

    @Test
    public void visitCaresForThePet() {
        mediaFiles();
        givePet(PetSpecies.PUPPY, "Rex");
        Visit visit = Robolectric.buildActivity(Visit.class).setup().get();
        run(1000);
        assertEquals("Rex", ((TextView) visit.findViewById(R.id.pet_name)).getText());
        visit.findViewById(R.id.button_feed).performClick();
        // A confirmed feed records one entry in sm_pet_fed.
        confirm("Feed");
        assertEquals(1, new CommaArray(settings().getString(R.string.sm_pet_fed)).size());
        // Fed again at once, the pet refuses.
        visit.findViewById(R.id.button_feed).performClick();
        confirm("Feed");
        // dialog() looks up the refusal by its title; the feed list still holds one entry.
        dialog("Rex is full");
        assertEquals(1, new CommaArray(settings().getString(R.string.sm_pet_fed)).size());

        visit.findViewById(R.id.button_lamp).performClick();
        confirm("Lamp");
        // The first press turns the lamp off and records a sleep cycle; the second turns it on
        // again.
        assertFalse(settings().getBoolean(R.string.sm_lamp));
        assertEquals(1, new CommaArray(settings().getString(R.string.sm_pet_sleep_cycles)).size());
        visit.findViewById(R.id.button_lamp).performClick();
        confirm("Lamp");
        assertTrue(settings().getBoolean(R.string.sm_lamp));

        // The first game is introduced, then offered.
        visit.findViewById(R.id.button_play).performClick();
        confirm("Minigames");
        confirm("Play Mole Whack?");
        // After the intro dialog and the offer are confirmed, the MoleWhack game is started.
        assertEquals(MoleWhack.class.getName(), nextActivity());

        // Meals five and a half hours apart.
        long now = System.currentTimeMillis(), hour = 3600 * 1000L;
        // 13 * hour / 2 is six and a half hours, so the two meals fall 6.5 hours and 1 hour back.
        settings().setString(R.string.sm_pet_fed, (now - 13 * hour / 2) + "," + (now - hour));
        visit.findViewById(R.id.button_graphs).performClick();
        run(500);
        // The stats dialog fragment is found by its "hackz" tag; a long press on its fed line
        // opens the Hunger dialog, which dialog() finds by its title.
        android.support.v4.app.DialogFragment stats = (android.support.v4.app.DialogFragment) visit.getSupportFragmentManager().findFragmentByTag("hackz");
        stats.getDialog().findViewById(R.id.fed_txt).performLongClick();
        dialog(".: Hunger :.");

        // A name with a slash is shared too.
        settings().setString(R.string.sm_pet_name, "Rex/Max");
        // draw refreshes the screen with the new name before the screenshot is taken.
        visit.draw();
        visit.findViewById(R.id.button_screen).performClick();
        // The share starts asynchronously, so the test waits for a started activity before reading
        // it.
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity();
        // The chooser wraps the send intent, whose data is a png URI from the app's file provider
        // and is repeated as EXTRA_STREAM.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.raltezo.n.virtualpets.fileprovider", send.getData().getAuthority());
        assertEquals("image/png", send.getType());
        assertEquals(send.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void visitErasesAPetThatRanAway() {
        givePet(PetSpecies.RABBIT, "Hops");
        // The Visit screen treats these vitals as a pet that ran away; confirming its dialog
        // erases the pet.
        settings().setString(R.string.sm_pet_vitals, "0,0,0,-1,0,1");
        Visit visit = Robolectric.buildActivity(Visit.class).setup().get();
        run(1000);
        confirm("Where's your pet?");
        assertFalse(settings().getBoolean(R.string.sm_pet_exists));
    }

    @Test
    public void visitWakesAPetThatSleptWithoutLayingAnEgg() {
        givePet(PetSpecies.BIRD, "Tweety");
        long now = System.currentTimeMillis(), hour = 3600 * 1000L;
        settings().setBoolean(R.string.sm_lamp, false);
        // Three sleep-cycle times fall 30, 20 and 9 hours back, with the lamp off; turning the
        // lamp on wakes the bird.
        settings().setString(R.string.sm_pet_sleep_cycles, (now - 30 * hour) + "," + (now - 20 * hour) + "," + (now - 9 * hour));
        org.robolectric.android.controller.ActivityController<Visit> screen = Robolectric.buildActivity(Visit.class).setup();
        Visit visit = screen.get();
        run(1000);
        visit.findViewById(R.id.button_lamp).performClick();
        confirm("Lamp");
        assertTrue(settings().getBoolean(R.string.sm_lamp));
        // Waking must not lay an egg.
        assertFalse(new Pet(settings()).getVitals().eggIsLaid());
        // Leaving lets go of the screen's connection; coming back connects anew.
        com.google.android.gms.common.api.GoogleApiClient first = (com.google.android.gms.common.api.GoogleApiClient) field(visit, "mGoogleApiClient");
        screen.pause().stop();
        assertFalse(first.isConnected());
    }

    @Test
    public void guidebookShowsASpeciesTips() {
        Guidebook book = Robolectric.buildActivity(Guidebook.class).setup().get();
        run(100);
        RecyclerView species = (RecyclerView) book.findViewById(R.id.recycler);
        // Position 0 is the Puppy.
        View puppy = species.getChildAt(0);
        assertEquals("Puppy", ((TextView) puppy.findViewWithTag("pet")).getText());
        puppy.performClick();
        // The tips dialog's text begins with the species heading and the shared intro line.
        assertTrue(dialogText().startsWith("Raising a Puppy\n" + app.getString(R.string.guidebook_heres_tips)));
    }

    @Test
    public void settingsScreen() {
        ApplicationSettings settingsScreen = Robolectric.buildActivity(ApplicationSettings.class).setup().get();
        run(300);
        PreferenceFragment prefs = (PreferenceFragment) settingsScreen.getFragmentManager().findFragmentById(R.id.pref_fragment);
        // The first client is kept so it can be compared after the About taps.
        com.google.android.gms.common.api.GoogleApiClient first = (com.google.android.gms.common.api.GoogleApiClient) field(prefs, "gapi");
        android.preference.Preference about = prefs.findPreference(app.getString(R.string.pref_key_about));
        // The About summary shows the version and the build on two lines.
        assertEquals("Version 1.0\nBuild 1", about.getSummary());
        android.preference.Preference soundTest = prefs.findPreference(app.getString(R.string.sm_enabled_sound_test));
        // The sound test entry stays disabled until About has been tapped enough times.
        assertFalse(soundTest.isEnabled());
        // Eight taps on About turn the sound test on.
        for (int i = 0; i < 8; i++)
            about.getOnPreferenceClickListener().onPreferenceClick(about);
        assertTrue(settings().getBoolean(R.string.sm_enabled_sound_test));
        // The screen set up anew connects a new client in place of the first.
        assertFalse(first.isConnected());
        // The entry is looked up again because the screen was set up anew.
        soundTest = prefs.findPreference(app.getString(R.string.sm_enabled_sound_test));
        assertTrue(soundTest.isEnabled());
        soundTest.getOnPreferenceClickListener().onPreferenceClick(soundTest);
        assertEquals(SoundTest.class.getName(), nextActivity());

        // Credits opens a dialog listing backers, checked by the first name in credit_backers.
        android.preference.Preference credits = prefs.findPreference(app.getString(R.string.pref_key_credits));
        credits.getOnPreferenceClickListener().onPreferenceClick(credits);
        assertTrue(dialogText().contains(app.getResources().getStringArray(R.array.credit_backers)[0]));

        SwitchPreference notifications = (SwitchPreference) prefs.findPreference(app.getString(R.string.pref_key_notifications));
        notifications.setChecked(false);
        // The two-argument getBoolean is given true as its default, so false here can only come
        // from the switch having written it.
        assertFalse(settings().getBoolean(R.string.pref_key_notifications, true));

        run(300);
        // Logout is found before finish, while the fragment is still in place.
        android.preference.Preference logout = prefs.findPreference(app.getString(R.string.pref_key_logout));
        // Leaving writes the cloud save (before signing out).
        settingsScreen.finish();
        runUntil(Host::cloudSaved);
        // After the save, the logout entry signs the player out, which StandInState records.
        logout.getOnPreferenceClickListener().onPreferenceClick(logout);
        assertTrue(StandInState.of(app).getBoolean("signed_out", false));
        // Signed out, the About entry still answers.
        settingsScreen = Robolectric.buildActivity(ApplicationSettings.class).setup().get();
        prefs = (PreferenceFragment) settingsScreen.getFragmentManager().findFragmentById(R.id.pref_fragment);
        about = prefs.findPreference(app.getString(R.string.pref_key_about));
        // The sound test is still enabled in settings, so About answers with a toast instead.
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        assertEquals("Sound test already enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundTestSetsSoundAndPlaysASound() throws Exception {
        mediaFiles();
        SoundTest test = Robolectric.buildActivity(SoundTest.class).setup().get();
        run(300);
        test.findViewById(R.id.enable_sound).performClick();
        assertTrue(settings().getBoolean(R.string.sm_enable_sound));
        test.findViewById(R.id.enable_music).performClick();
        assertTrue(settings().getBoolean(R.string.sm_enable_music));
        RecyclerView sounds = (RecyclerView) test.findViewById(R.id.sound_list);
        tap(sounds, sounds.getChildAt(0));
        // Tapping the first sound starts the bgm player, read from its private field.
        assertTrue(((android.media.MediaPlayer) field(test, "bgm")).isPlaying());
    }
}
